/*
 * Binds a list of picture urls to grid cells. Each cell reuses or inflates the grid item layout,
 * hides its delete control, can force a fixed pixel size on the picture, and loads the url with
 * Glide. A null list shows an empty grid.
 */
package example.com.dayconvertcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import example.com.dayconvertcloud.R;

/**
 * Display-only picture grid: one cell of item_image_grid_layout per url, sized width x height px.
 */
public class ImageGridGeneralAdapter extends BaseAdapter {
    /**
     * Protected so a subclass can reuse the context and the url list, as the clickable grid does
     * when it opens the viewer.
     */
    protected Context context;
    protected List<String> imgPath;
    private int imgWidth;
    private int imgHeight;

    public ImageGridGeneralAdapter(Context context, List<String> imgPath, int imgWidth, int imgHeight) {
        this.context = context;
        this.imgPath = imgPath;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
    }

    @Override
    public int getCount() {
        return imgPath == null ? 0 : imgPath.size();
    }

    @Override
    public Object getItem(int position) {
        return imgPath.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid_layout, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.img_main);
        // This grid never offers deletion, so the delete control from the shared item layout is
        // hidden on every bind.
        convertView.findViewById(R.id.item_grida_del).setVisibility(View.GONE);
        // The size is applied only when both values are positive; otherwise the picture keeps the
        // size from the layout. The cast needs img_main to sit inside a FrameLayout.
        if (imgWidth > 0 && imgHeight > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
            lp.width = imgWidth;
            lp.height = imgHeight;
            image.setLayoutParams(lp);
        }
        Glide.with(context).load(imgPath.get(position)).into(image);
        return convertView;
    }
}
