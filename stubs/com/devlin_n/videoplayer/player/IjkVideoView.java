// Stand-in for DKVideoPlayer's IjkVideoView: a FrameLayout holding Android's VideoView, with the controller on top.
package com.devlin_n.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.devlin_n.videoplayer.controller.StandardVideoController;

public class IjkVideoView extends FrameLayout {
    private final VideoView mVideo;
    private StandardVideoController mController;
    private String mUrl;
    private boolean mStarted;
    private MediaController mMediaController;
    private boolean mPausedByHost;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Android's VideoView does the playback here, where the library's player decodes through
        // ijkplayer.
        mVideo = new VideoView(context);
        addView(mVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        });
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                refresh();
            }
        });
    }

    public IjkVideoView setUrl(String url) {
        mUrl = url;
        return this;
    }

    public IjkVideoView setTitle(String title) {
        // The title is dropped in this stub; the library's player hands it to the controller to
        // show.
        return this;
    }

    public IjkVideoView setVideoController(StandardVideoController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            refresh();
        }
        return this;
    }

    public void start() {
        if (mUrl == null || mUrl.length() == 0) {
            return;
        }
        if (!mStarted) {
            mStarted = true;
            if (mController != null && !mController.isLive()) {
                mMediaController = new MediaController(getContext());
                mMediaController.setAnchorView(this);
                mVideo.setMediaController(mMediaController);
            }
            mVideo.setVideoURI(Uri.parse(mUrl));
        }
        mVideo.start();
        refresh();
    }

    public void pause() {
        mPausedByHost = mVideo.isPlaying();
        mVideo.pause();
        refresh();
    }

    public void resume() {
        if (mPausedByHost) {
            mPausedByHost = false;
            mVideo.start();
            refresh();
        }
    }

    public void release() {
        mVideo.stopPlayback();
        mStarted = false;
    }

    public void onControllerClick() {
        if (!mVideo.isPlaying()) {
            start();
        } else if (mMediaController != null) {
            mMediaController.show();
        } else {
            pause();
        }
    }

    public boolean onBackPressed() {
        // Always false here; the library's player returns true after leaving fullscreen.
        return false;
    }

    /**
     * Empty here; the library's version closes its floating window.
     */
    public void stopFloatWindow() {
    }

    private void refresh() {
        if (mController != null) {
            mController.updateState(mVideo.isPlaying());
        }
    }
}
