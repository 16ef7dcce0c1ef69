/*
 * Shows search results for one keyword on four ViewPager pages. Each page is a SeekContentFragment
 * that receives its page index as "type" together with the keyword. The incoming "type" extra
 * picks the starting page. Tab clicks and swipes both go through ClearColour, which resets all
 * four tabs and highlights the selected one, so the header follows the current page. Tapping the
 * keyword field or the right-hand button closes this screen.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.fragment.SeekContentFragment;

/**
 * 搜索内容页面
 */

public class SeekContentActivity extends SlidingActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

    @BindView(R.id.img_right)
    TextView imgRight;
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
    private int type;
    private String keyword;
    @BindView(R.id.et_keyword)
    TextView etKeyword;
    @BindView(R.id.tv_ask)
    TextView tvAsk;
    @BindView(R.id.img_ask)
    TextView imgAsk;
    @BindView(R.id.ll_ask)
    LinearLayout llAsk;
    @BindView(R.id.tv_product)
    TextView tvProduct;
    @BindView(R.id.img_product)
    TextView imgProduct;
    @BindView(R.id.ll_product)
    LinearLayout llProduct;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_content);
        ButterKnife.bind(this);
        // Indexes run 0 to 3 for article, live, ask and product, and must match the adapter's page
        // positions.
        type = getIntent().getIntExtra("type",0);
        keyword = getIntent().getStringExtra("keyword");
        init();
    }

    private void init() {
        etKeyword.setText(keyword);

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(this);
        // Called directly because setCurrentItem to the page already shown does not fire
        // onPageSelected, so with type 0 no tab would be highlighted.
        ClearColour(type);
        viewpager.setCurrentItem(type);
        // With four pages, a limit of 3 on each side keeps every page alive, so switching tabs
        // never recreates a fragment or reloads its results.
        viewpager.setOffscreenPageLimit(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_right:
                finish();
                break;
            case R.id.ll_ask:
                ClearColour(2);
                viewpager.setCurrentItem(2);
                break;
            case R.id.ll_article:
                ClearColour(0);
                viewpager.setCurrentItem(0);
                break;
            case R.id.ll_live:
                ClearColour(1);
                viewpager.setCurrentItem(1);
                break;
            // Tapping the shown keyword closes this screen, the same as the right-hand button.
            case R.id.et_keyword:
                finish();
                break;
            case R.id.ll_product:
                ClearColour(3);
                viewpager.setCurrentItem(3);
                break;

        }
    }

    @Override  //viewPager的3个方法
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Swipes update the tab highlight here; tab clicks call ClearColour themselves as well.
     */
    @Override
    public void onPageSelected(int position) {
        ClearColour(position);
    }
    /**
     * Resets all four tabs to the normal text colour with a transparent indicator, then highlights
     * only the tab for the given index. Any value outside 0 to 3 leaves every tab plain.
     */
    public void ClearColour(int type){
        tvArticle.setTextColor(getResources().getColor(R.color.tv_main));
        imgArticle.setBackground(getResources().getDrawable(R.color.transparent));
        tvLive.setTextColor(getResources().getColor(R.color.tv_main));
        imgLive.setBackground(getResources().getDrawable(R.color.transparent));
        tvAsk.setTextColor(getResources().getColor(R.color.tv_main));
        imgAsk.setBackground(getResources().getDrawable(R.color.transparent));
        tvProduct.setTextColor(getResources().getColor(R.color.tv_main));
        imgProduct.setBackground(getResources().getDrawable(R.color.transparent));

        if (type==0){
            tvArticle.setTextColor(getResources().getColor(R.color.main_color));
            imgArticle.setBackground(getResources().getDrawable(R.color.main_color));
        }else if (type==1){
            tvLive.setTextColor(getResources().getColor(R.color.main_color));
            imgLive.setBackground(getResources().getDrawable(R.color.main_color));
        }else if (type==2){
            tvAsk.setTextColor(getResources().getColor(R.color.main_color));
            imgAsk.setBackground(getResources().getDrawable(R.color.main_color));
        }else if (type==3){
            tvProduct.setTextColor(getResources().getColor(R.color.main_color));
            imgProduct.setBackground(getResources().getDrawable(R.color.main_color));
        }
    }

    /**
     * getItem runs only when the fragment manager has no fragment for a position yet. The position
     * becomes the fragment's "type", so page and tab share one numbering.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            SeekContentFragment fragment = new SeekContentFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", position);
            bundle.putString("keyword", keyword);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the four tabs handled in ClearColour and onClick.
            return 4;
        }
    }
}
