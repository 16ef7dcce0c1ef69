// Stand-in for the Tencent iLive SDK video root view: a plain FrameLayout showing no media.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layout setters have empty bodies, and the listener runs once on the next message loop pass
 * with no sub-view made, unlike the SDK view, which lays out and creates video sub-views.
 */
public class AVRootView extends FrameLayout {

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    public AVRootView(Context context) {
        super(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoOrientation(boolean auto) {
    }

    public void setGravity(int gravity) {
    }

    public void setSubMarginX(int margin) {
    }

    public void setSubMarginY(int margin) {
    }

    public void setSubPadding(int padding) {
    }

    public void setSubWidth(int width) {
    }

    public void setSubHeight(int height) {
    }

    public void setSubCreatedListener(final onSubViewCreatedListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSubViewCreated();
                }
            });
        }
    }
}
