/*
 * Reads a barcode from a single image picked in the gallery and hands its text back. The picker
 * runs under request 188, and onActivityResult decodes the chosen file with decode. onResult then
 * either returns the text to the caller with result code 990 and extra result when type is 1, or
 * posts a FirstEvent2 carrying codelogin otherwise, and finishes.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent2;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫描二维码（从相册图片识别）。type==1（直播间PPT）时以990返回结果，否则发出"codelogin"事件。
 */
public class CaptureActivity extends SlidingActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_album)
    TextView tvAlbum;

    /**
     * Intent extra type, 0 when absent; it selects how onResult delivers the text.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ButterKnife.bind(this);
        tvTitle.setText("扫一扫");
        type = getIntent().getIntExtra("type", 0);
        // The gallery opens by itself only on a fresh start, not when the activity is recreated
        // from saved state; tv_album opens it again.
        if (savedInstanceState == null) {
            openAlbum();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_album:
                openAlbum();
                break;
        }
    }

    private void openAlbum() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(false)
                .compress(false)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data does nothing; an empty selection or an image with no
        // readable code shows the not-recognised toast.
        if (requestCode == 188 && resultCode == RESULT_OK && data != null) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            String text = selectList.isEmpty() ? null : decode(selectList.get(0).getPath());
            if (text == null) {
                CINAPP.toastMsg("未识别到二维码");
            } else {
                onResult(text);
            }
        }
    }

    private void onResult(String text) {
        if (type == 1) {
            setResult(990, new Intent().putExtra("result", text));
        } else {
            EventBus.getDefault().post(new FirstEvent2("codelogin", text));
        }
        finish();
    }

    /** 图片中的二维码内容，无法识别时为null */
    static String decode(String path) {
        // This first pass only reads the image size, so the loop below can choose a sample size
        // before any pixels are loaded.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o.inSampleSize = 1;
        // Doubles the sample size while the longer side over twice the sample is at least 1024, so
        // the decoded side stays under 2048, e.g. 4000 px: 4000 / 2 = 2000 raises it to 2, then
        // 4000 / 4 = 1000 stops, decoding about 2000 px; 1500 px stays at 1.
        while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= 1024) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        // A file BitmapFactory cannot read yields null here, and no barcode decode is attempted.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search the image more thoroughly, and the text is read as
        // UTF-8.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
