/*
 * Reports its full content height and passes touch-up events that hit no cell to an optional
 * listener. onMeasure replaces the height spec with AT_MOST Integer.MAX_VALUE >> 2, a bound that
 * fits the size field of a MeasureSpec, so the grid sizes itself to all its rows.
 */
package example.com.dayconvertcloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView at full height for use inside scrolling lists. A tap that lands on no cell is reported
 * once per gesture (on ACTION_UP) to the OnTouchInvalidPositionListener.
 */
public class NoScrollGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int motionEvent, View view);
    }

    private OnTouchInvalidPositionListener touchInvalidPositionListener;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.touchInvalidPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only an ACTION_UP outside every cell goes to the listener; super still runs first so the
        // grid's own touch handling finishes the gesture, and the listener's answer becomes the
        // return value.
        if (touchInvalidPositionListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
            super.onTouchEvent(ev);
            return touchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked(), this);
        }
        return super.onTouchEvent(ev);
    }
}
