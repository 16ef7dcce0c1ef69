/*
 * Spins its view one full turn about the vertical axis through its centre, taking 800 ms at
 * constant speed. initialize records the centre from the view's size. Each frame,
 * applyTransformation rotates a Camera and moves the pivot from the origin to that centre.
 */
package example.com.dayconvertcloud.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Turns a view around its vertical axis (3-D flip).
 */
public class YAnimation extends Animation {
    private final Camera mCamera = new Camera();
    private int mCenterX;
    private int mCenterY;

    public YAnimation() {
        setDuration(800);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2;
        mCenterY = height / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // save and restore leave the shared Camera unrotated between frames, so each frame's angle
        // is absolute rather than added to the last one.
        mCamera.save();
        // interpolatedTime 0..1 maps to 0..360 degrees; at 0.25 the view is turned 90 degrees and
        // seen edge-on.
        mCamera.rotateY(360 * interpolatedTime);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Moving the centre to the origin before the rotation and back after it makes the turn
        // pivot about the centre rather than the top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
