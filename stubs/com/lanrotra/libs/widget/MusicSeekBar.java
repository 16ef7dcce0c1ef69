// Stand-in for the local "seekbarlibrary" module's MusicSeekBar: a SeekBar with colour setters and a time popup while dragging.
package com.lanrotra.libs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrotra.libs.seekbarlibrary.R;

public class MusicSeekBar extends SeekBar {

    public interface OnMusicListener {
        String getTimeText();

        String getLrcText();

        void onProgressChanged(MusicSeekBar musicSeekBar);

        void onTrackingTouchFinish(MusicSeekBar musicSeekBar);
    }

    private OnMusicListener mListener;
    private PopupWindow mPopup;
    private TextView mPopupText;
    private final GradientDrawable mPopupBg = new GradientDrawable();

    public MusicSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopupBg.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.pop_Padding));
        mPopupBg.setColor(Color.argb(200, 0, 0, 0));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(MusicSeekBar.this);
                }
                if (fromUser) {
                    showPopup();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPopup();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPopup != null) {
                    mPopup.dismiss();
                }
                if (mListener != null) {
                    mListener.onTrackingTouchFinish(MusicSeekBar.this);
                }
            }
        });
    }

    public void setOnMusicListener(OnMusicListener listener) {
        mListener = listener;
    }

    public void setBackgroundPaintColor(int color) {
        tintLayer(android.R.id.background, color);
    }

    public void setProgressColor(int color) {
        tintLayer(android.R.id.progress, color);
    }

    public void setSecondProgressColor(int color) {
        tintLayer(android.R.id.secondaryProgress, color);
    }

    public void setThumbColor(int color) {
        Drawable thumb = getThumb();
        if (thumb != null) {
            thumb.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setTimePopupWindowViewColor(int color) {
        mPopupBg.setColor(color);
    }

    private void tintLayer(int id, int color) {
        Drawable d = getProgressDrawable();
        if (d instanceof LayerDrawable) {
            Drawable layer = ((LayerDrawable) d.mutate()).findDrawableByLayerId(id);
            if (layer != null) {
                layer.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        invalidate();
    }

    private void showPopup() {
        if (mListener == null || getWindowToken() == null) {
            return;
        }
        String text = mListener.getTimeText();
        String lrc = mListener.getLrcText();
        if (lrc != null && lrc.length() > 0) {
            text = text + "  " + lrc;
        }
        int height = getResources().getDimensionPixelSize(R.dimen.pop_height);
        if (mPopup == null) {
            int pad = getResources().getDimensionPixelSize(R.dimen.pop_Padding);
            mPopupText = new TextView(getContext());
            mPopupText.setTextColor(Color.WHITE);
            mPopupText.setGravity(Gravity.CENTER);
            mPopupText.setPadding(pad, 0, pad, 0);
            mPopup = new PopupWindow(mPopupText, ViewGroup.LayoutParams.WRAP_CONTENT, height);
        }
        mPopupText.setBackgroundDrawable(mPopupBg);
        mPopupText.setText(text);
        mPopupText.measure(0, 0);
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        int thumbX = getPaddingLeft() + (getMax() > 0 ? (int) ((long) track * getProgress() / getMax()) : 0);
        int x = loc[0] + thumbX - mPopupText.getMeasuredWidth() / 2;
        int y = loc[1] - height;
        if (mPopup.isShowing()) {
            mPopup.update(x, y, mPopupText.getMeasuredWidth(), height);
        } else {
            mPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
