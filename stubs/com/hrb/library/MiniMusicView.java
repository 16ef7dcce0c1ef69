// Stand-in for the MiniMusicView library: a small audio player view on Android's MediaPlayer with state callbacks.
package com.hrb.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MiniMusicView extends FrameLayout {

    public interface OnMusicStateListener {
        void onPrepared(int duration);

        void onError(int what, int extra);

        void onInfo(int what, int extra);

        void onMusicPlayComplete();

        void onSeekComplete();

        void onProgressUpdate(int duration, int currentPos);

        void onHeadsetPullOut();
    }

    private OnMusicStateListener mListener;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private TextView mTitle;
    private boolean mReceiverOn;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                if (mListener != null) {
                    mListener.onProgressUpdate(mPlayer.getDuration(), mPlayer.getCurrentPosition());
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver mNoisy = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onHeadsetPullOut();
            }
        }
    };

    public MiniMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initDefaultView() {
        if (mTitle == null) {
            mTitle = new TextView(getContext());
            mTitle.setGravity(Gravity.CENTER_VERTICAL);
            addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
    }

    public void setTitleText(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setOnMusicStateListener(OnMusicStateListener listener) {
        mListener = listener;
    }

    public void startPlayMusic(String url) {
        stopPlayMusic();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mp.start();
                if (mListener != null) {
                    mListener.onPrepared(mp.getDuration());
                }
                tick();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mTick);
                if (mListener != null) {
                    mListener.onMusicPlayComplete();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayMusic();
                if (mListener != null) {
                    mListener.onError(what, extra);
                }
                return true;
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mListener != null) {
                    mListener.onInfo(what, extra);
                }
                return false;
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onSeekComplete();
                }
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            stopPlayMusic();
            if (mListener != null) {
                mListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        getContext().registerReceiver(mNoisy, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        mReceiverOn = true;
    }

    public void pausePlayMusic() {
        if (isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mTick);
        }
    }

    public void resumePlayMusic() {
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
            tick();
        }
    }

    public void seekToMusic(int position) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public int getMusicDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : 0;
    }

    public void stopPlayMusic() {
        mHandler.removeCallbacks(mTick);
        if (mReceiverOn) {
            getContext().unregisterReceiver(mNoisy);
            mReceiverOn = false;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    private void tick() {
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlayMusic();
        super.onDetachedFromWindow();
    }
}
