// Stand-in for DKVideoPlayer's StandardVideoController: cover image plus a play/pause button over the player.
package com.devlin_n.videoplayer.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devlin_n.videoplayer.player.IjkVideoView;

/**
 * Only a cover image and a play icon in this stub; DKVideoPlayer's controller also carries a
 * progress bar, time labels, a title and a fullscreen button.
 */
public class StandardVideoController extends FrameLayout {
    private final ImageView mThumb;
    private final ImageView mPlay;
    private IjkVideoView mPlayer;
    private boolean mLive;

    public StandardVideoController(Context context) {
        super(context);
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlay = new ImageView(context);
        mPlay.setImageResource(android.R.drawable.ic_media_play);
        addView(mPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.onControllerClick();
                }
            }
        });
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public ImageView getThumb() {
        return mThumb;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setMediaPlayer(IjkVideoView player) {
        mPlayer = player;
    }

    public void updateState(boolean playing) {
        mPlay.setVisibility(playing ? GONE : VISIBLE);
        if (playing) {
            mThumb.setVisibility(GONE);
        }
    }
}
