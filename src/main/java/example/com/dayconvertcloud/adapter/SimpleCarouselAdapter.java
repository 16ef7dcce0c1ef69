/*
 * Supplies pages for a CarouselViewPager from a list of image URLs. Each page is inflated from
 * simple_item, its image is loaded with GlideUtils, and the page is attached to the container and
 * returned. A tap on a page reports that page's index to an optional OnCardItemClickListener. The
 * listener field is read at click time, so it may be set before or after pages exist.
 */
package example.com.dayconvertcloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xpleemoon.view.CarouselPagerAdapter;
import com.xpleemoon.view.CarouselViewPager;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.interfaces.OnCardItemClickListener;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.List;

public class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {

    private List<String> imgList;
    private OnCardItemClickListener cardItemClickListener;
    public SimpleCarouselAdapter(CarouselViewPager viewPager,List<String> img) {
        super(viewPager);
        this.imgList=img;
    }

    @Override
    public int getCountOfVisual() {
        // A null list counts as zero pages instead of throwing.
        return imgList!=null?imgList.size():0;
    }

    public void setCardItemClickListener(OnCardItemClickListener cardItemClickListener) {
        this.cardItemClickListener = cardItemClickListener;
    }

    @Override
    public Object instantiateRealItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false, so the explicit addView below attaches the page
        // exactly once.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.simple_item, container, false);
        ImageView iv = (ImageView) view.findViewById(R.id.item_iv);
        GlideUtils.loadImageView(container.getContext(),imgList.get(position),iv);
        container.addView(view);
        // position is final and captured, so a tap on this page reports the index it was built
        // with.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(cardItemClickListener!=null){
                  cardItemClickListener.onItemClick(position);
              }
            }
        });
        return view;
    }
}
