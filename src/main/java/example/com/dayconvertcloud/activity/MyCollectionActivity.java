/*
 * Shows the user's collections as three swipeable pages, each a CollectionFragment told its page
 * index as "type". The "type" intent extra picks the opening page. The tab headers, their click
 * handler and page swipes all go through ClearColour, so the highlighted header follows the
 * current page.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.fragment.CollectionFragment;

public class MyCollectionActivity extends SlidingActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_article)
    TextView tvArticle;
    @BindView(R.id.img_article)
    TextView imgArticle;
    @BindView(R.id.ll_article)
    LinearLayout llArticle;
    @BindView(R.id.tv_live)
    TextView tvLive;
    @BindView(R.id.img_live)
    TextView imgLive;
    @BindView(R.id.ll_live)
    LinearLayout llLive;
    @BindView(R.id.tv_asking)
    TextView tvAsking;
    @BindView(R.id.img_asking)
    TextView imgAsking;
    @BindView(R.id.ll_asking)
    LinearLayout llAsking;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Index of the opening page, taken from the intent extra and defaulting to 0 when absent.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        ButterKnife.bind(this);
        type = getIntent().getIntExtra("type", 0);
        init();
    }

    private void init() {
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);
        // Values 0 to 2 highlight and select that page; any other value leaves no header
        // highlighted and the pager on its first page.
        if (type == 0) {
            // ClearColour is called directly because selecting the page the pager already shows,
            // such as page 0 at start, does not trigger onPageSelected.
            ClearColour(0);
            viewpager.setCurrentItem(0);
        } else if (type == 1) {
            ClearColour(1);
            viewpager.setCurrentItem(1);
        } else if (type == 2) {
            ClearColour(2);
            viewpager.setCurrentItem(2);
        }
    }

    /**
     * The back view finishes the activity. Each header layout highlights its own tab and moves the
     * pager to the matching page: article 0, live 1, asking 2.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_article:
                ClearColour(0);
                viewpager.setCurrentItem(0);
                break;
            case R.id.ll_live:
                ClearColour(1);
                viewpager.setCurrentItem(1);
                break;
            case R.id.ll_asking:
                ClearColour(2);
                viewpager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ClearColour(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Resets all three labels to tv_main and their indicator backgrounds to transparent, then
     * paints the one at the given index in main_color. An index outside 0 to 2 leaves all three
     * reset. The parameter shadows the type field.
     */
    public void ClearColour(int type) {
        tvArticle.setTextColor(getResources().getColor(R.color.tv_main));
        imgArticle.setBackground(getResources().getDrawable(R.color.transparent));

        tvLive.setTextColor(getResources().getColor(R.color.tv_main));
        imgLive.setBackground(getResources().getDrawable(R.color.transparent));

        tvAsking.setTextColor(getResources().getColor(R.color.tv_main));
        imgAsking.setBackground(getResources().getDrawable(R.color.transparent));

        if (type == 0) {
            tvArticle.setTextColor(getResources().getColor(R.color.main_color));
            imgArticle.setBackground(getResources().getDrawable(R.color.main_color));
        } else if (type == 1) {
            tvLive.setTextColor(getResources().getColor(R.color.main_color));
            imgLive.setBackground(getResources().getDrawable(R.color.main_color));
        } else if (type == 2) {
            tvAsking.setTextColor(getResources().getColor(R.color.main_color));
            imgAsking.setBackground(getResources().getDrawable(R.color.main_color));
        }
    }

    /**
     * Fixed three-page adapter. Each call to getItem builds a new CollectionFragment whose "type"
     * argument equals its position, so page 1 gets type 1.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CollectionFragment collectionFragment = new CollectionFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", position);
            collectionFragment.setArguments(bundle);
            return collectionFragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
