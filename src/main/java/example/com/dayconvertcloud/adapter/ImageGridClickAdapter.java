/*
 * Adds tap handling to the display-only picture grid. Tapping a cell opens the full-screen viewer
 * on the same url list at the tapped index. Inflating, sizing and loading the cell stay in the
 * parent's getView.
 */
package example.com.dayconvertcloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import example.com.dayconvertcloud.view.DragPhotoView.ImageShowActivity;

/**
 * The picture grid of ImageGridGeneralAdapter where tapping a cell opens the pictures full screen
 * at that position.
 */
public class ImageGridClickAdapter extends ImageGridGeneralAdapter {

    public ImageGridClickAdapter(Context context, List<String> imgPath, int imgWidth, int imgHeight) {
        super(context, imgPath, imgWidth, imgHeight);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs context to be an Activity. The viewer gets a new ArrayList copy
                // of the urls, so later changes to imgPath don't reach it. position is the one
                // captured when this cell was last bound.
                ImageShowActivity.startImageActivity((Activity) context, new ArrayList<>(imgPath), position);
            }
        });
        return view;
    }
}
