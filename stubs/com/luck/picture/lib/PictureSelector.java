// Stands in for PictureSelector's entry point: opens Android's picker/camera and turns the result Intent into LocalMedia files.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike PictureSelector, which opens its own gallery and crop screens, this stub hands the
 * request to the system picker or camera and then compresses and crops in code. Each picked Uri is
 * copied into the app cache. Images are decoded at a power-of-two sample size until the longer
 * side is under 2560 (a 4000-pixel side gives sample 2, so 2000), turned upright from EXIF,
 * centre-cropped when cropping, and saved as JPEG at quality 80.
 */
public final class PictureSelector {
    private static final int MAX_SIDE = 1280;
    static Context app;
    static PictureSelectionModel last;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        app = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /** Files of the picker's result: data Uri, clip data, or the camera's picture extra. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> list = new ArrayList<>();
        if (data == null) {
            return list;
        }
        PictureSelectionModel m = last != null ? last
                : new PictureSelectionModel(null, PictureMimeType.ofImage(), false).compress(true);
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = m.selectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, m.maxSelectNum);
        if (uris.isEmpty()) {
            Object shot = data.getExtras() != null ? data.getExtras().get("data") : null;
            if (shot instanceof Bitmap && app != null) {
                File f = newFile("IMG", "jpg");
                if (write((Bitmap) shot, f)) {
                    list.add(new LocalMedia(f.getPath(), compressed(f.getPath(), m)));
                }
            }
            return list;
        }
        for (int i = 0; i < uris.size() && list.size() < max; i++) {
            String path = toPath(uris.get(i), m.isVideo());
            boolean video = m.isVideo() || path.endsWith(".mp4");
            list.add(new LocalMedia(path, video ? path : compressed(path, m)));
        }
        return list;
    }

    private static String toPath(Uri uri, boolean video) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (app == null) {
            return uri.toString();
        }
        ContentResolver cr = app.getContentResolver();
        String type = cr.getType(uri);
        String ext = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
        if (ext == null) ext = video ? "mp4" : "jpg";
        File f = newFile(video ? "VID" : "IMG", ext);
        try (InputStream in = cr.openInputStream(uri); OutputStream out = new FileOutputStream(f)) {
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return f.getPath();
        } catch (Exception e) {
            return uri.toString();
        }
    }

    /** Scaled-down, upright JPEG copy (centre-cropped to the aspect ratio when cropping); the original path if it is missing or cannot be decoded. */
    private static String compressed(String path, PictureSelectionModel m) {
        if ((!m.compress && !m.crop) || app == null || !new File(path).isFile()) {
            return path;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) {
            return path;
        }
        int deg = 0;
        try {
            int or = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            deg = or == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : or == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : or == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception ignored) {
        }
        Matrix rotate = new Matrix();
        rotate.postRotate(deg);
        int x = 0, y = 0, w = b.getWidth(), h = b.getHeight();
        if (m.crop) {
            int ax = m.aspectX > 0 ? m.aspectX : 1, ay = m.aspectY > 0 ? m.aspectY : 1;
            if (deg % 180 != 0) { int t = ax; ax = ay; ay = t; }
            if (w * ay > h * ax) {
                int nw = h * ax / ay;
                x = (w - nw) / 2;
                w = nw;
            } else {
                int nh = w * ay / ax;
                y = (h - nh) / 2;
                h = nh;
            }
        }
        Bitmap out = Bitmap.createBitmap(b, x, y, Math.max(1, w), Math.max(1, h), rotate, true);
        File f = newFile("CMP", "jpg");
        return write(out, f) ? f.getPath() : path;
    }

    private static File newFile(String prefix, String ext) {
        File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + "." + ext);
    }

    private static boolean write(Bitmap b, File f) {
        try (OutputStream out = new FileOutputStream(f)) {
            return b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return false;
        }
    }
}
