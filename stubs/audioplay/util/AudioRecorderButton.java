// Stand-in for the local audio module's AudioRecorderButton: hold to record (MediaRecorder, AAC into the cache dir), slide up to cancel.
package audioplay.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class AudioRecorderButton extends Button {
    private static final String NORMAL = "按住 说话";
    private static final String RECORDING = "松开 结束";
    private static final String WANT_CANCEL = "松开手指，取消发送";

    private AudioListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStart;
    private boolean mCancel;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(NORMAL);
    }

    public void setAudioListener(AudioListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    mCancel = event.getY() < -getHeight();
                    setText(mCancel ? WANT_CANCEL : RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                finishRecording(mCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                finishRecording(true);
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (getContext() instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) getContext(),
                        new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
            return;
        }
        mFile = new File(getContext().getCacheDir(), System.currentTimeMillis() + ".m4a");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            mRecorder.release();
            mRecorder = null;
            mFile.delete();
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mStart = SystemClock.elapsedRealtime();
        mCancel = false;
        setText(RECORDING);
        if (mListener != null) {
            mListener.wellPrepared();
        }
    }

    private void finishRecording(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        float seconds = (SystemClock.elapsedRealtime() - mStart) / 1000f;
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        mRecorder.release();
        mRecorder = null;
        setText(NORMAL);
        if (cancel || !ok) {
            mFile.delete();
            if (!ok && !cancel) {
                Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
            }
        } else if (mListener != null) {
            mListener.onFinish(seconds, mFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        finishRecording(true);
        super.onDetachedFromWindow();
    }
}
