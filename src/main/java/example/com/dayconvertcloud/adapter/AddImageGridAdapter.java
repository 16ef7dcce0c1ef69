/*
 * Grid adapter for a picked-image list. An entry holding an empty string shows as an add-image
 * tile, and every other entry is loaded from its path with Glide and gets a delete badge. The
 * owner supplies the list, can replace it with update() and can force a square tile size with
 * setImgWidth(). Taps on a delete badge reach an OnCardItemClickListener as the row position.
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

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.interfaces.OnCardItemClickListener;

import java.util.List;

public class AddImageGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> imgPath;
    private OnCardItemClickListener cardItemClickListener;
    /**
     * Tile side in pixels; 0, the default, keeps the size from the item layout.
     */
    private int imgWidth;

    public AddImageGridAdapter(Context context, List<String> imgPath) {
        this.context = context;
        this.imgPath = imgPath;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    /**
     * Stores the given list reference and asks the grid to redraw from it.
     */
    public void update(List<String> imgPath) {
        this.imgPath = imgPath;
        notifyDataSetChanged();
    }

    public void setCardItemClickListener(OnCardItemClickListener cardItemClickListener) {
        this.cardItemClickListener = cardItemClickListener;
    }

    @Override
    public int getCount() {
        // Both branches yield the list size, so nine paths give nine tiles.
        return imgPath.size() == 9 ? 9 : imgPath.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public synchronized View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is not reused, so each
        // tile's state is set from scratch.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid_layout, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.img_main);
        holder.item_grida_del = (ImageView) convertView.findViewById(R.id.item_grida_del);

        if (imgWidth != 0) {
            // Copies the image's existing margins into new FrameLayout params so that only the
            // size changes. For example, setImgWidth(240) gives a 240x240 tile.
            ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(holder.image.getLayoutParams());
            FrameLayout.LayoutParams layoutParams9 = new FrameLayout.LayoutParams(margin9);
            layoutParams9.height = imgWidth;
            layoutParams9.width = imgWidth;
            holder.image.setLayoutParams(layoutParams9);
        }

        if (position >= 9) {
            holder.image.setVisibility(View.GONE);
        }
        // An empty path means the add tile, which shows the add icon and hides the delete badge.
        if (!imgPath.get(position).equals("")) {
            try {
                // Exceptions thrown while starting the load are only printed, so the row is still
                // returned.
                Glide.with(context).load(imgPath.get(position)).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.item_grida_del.setVisibility(View.VISIBLE);
        } else {
            holder.image.setImageResource(R.mipmap.ic_add_image);
            holder.item_grida_del.setVisibility(View.GONE);
        }
        // The badge reports the position captured for this row; with no listener set, the tap does
        // nothing.
        holder.item_grida_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardItemClickListener != null) {
                    cardItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }


    public class ViewHolder {
        public ImageView image;
        public ImageView item_grida_del;
    }
}
