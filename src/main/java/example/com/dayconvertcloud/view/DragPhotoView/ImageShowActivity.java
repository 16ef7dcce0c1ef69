/*
 * Started through startImageActivity with a URL list and a start index, this screen builds its
 * views in code. They are a black full-screen frame holding a ViewPager and a page-counter text
 * near the bottom. The adapter creates an ImageView per page, loads its URL with Glide and
 * finishes the activity on tap. Both page changes and the initial position go through showIndex,
 * which writes text such as "2/5".
 */
package example.com.dayconvertcloud.view.DragPhotoView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen pictures: swipe between the urls, tap to close. The start position is clamped to
 * the list (chat screens pass 1 for a one-picture list).
 */
public class ImageShowActivity extends AppCompatActivity {
    /**
     * Extra keys shared by startImageActivity and onCreate; both must use the same names.
     */
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";

    private ArrayList<String> urls;
    private TextView tvIndex;

    /**
     * A null list is allowed: the extra then reads back as null, and onCreate turns it into an
     * empty list.
     */
    public static void startImageActivity(Activity activity, ArrayList<String> urls, int position) {
        Intent intent = new Intent(activity, ImageShowActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // A missing extra becomes an empty list, so getCount and showIndex never see null.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        // Clamped to [0, size−1]: a one-picture list with position 1 gives 0, and an empty list
        // gives max(0, min(p, −1)) = 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), urls.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvIndex = new TextView(this);
        tvIndex.setTextColor(Color.WHITE);
        tvIndex.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 24dp converted to pixels by density, which gives 72 px at density 3.
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(tvIndex, lp);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own key object, because instantiateItem returns the ImageView
                // it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView is made each time the pager asks, and destroyItem removes it
                // again, so only pages near the current one stay in the container.
                ImageView image = new ImageView(ImageShowActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Glide is bound to this activity, so its loads stop when the activity is
                // destroyed.
                Glide.with(ImageShowActivity.this).load(urls.get(position)).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // A start at 0 equals the pager's current item and fires no onPageSelected, so the counter
        // is also set directly; for other positions showIndex simply runs twice.
        pager.setCurrentItem(position);
        showIndex(position);
    }

    private void showIndex(int position) {
        // An empty list shows nothing rather than "1/0"; otherwise the 0-based position 2 of 5
        // shows "3/5".
        tvIndex.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }
}
