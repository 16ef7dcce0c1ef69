/*
 * Helper tied to one Activity that blurs ImageViews and hides popup windows by handing the work to
 * the UtilBox instance returned by getBox. One method blurs an existing image at a level the
 * caller picks. Another fills a background view from the bitmap returned by getDrawing and blurs
 * it, and uses a flat color when that is not possible. The last one hides a popup and its
 * background view through UtilBox's anim helper.
 */
package example.com.dayconvertcloud.utils.bamboy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import example.com.dayconvertcloud.R;

public class BlurUtil {
    /**
     * Public, so callers can reach the same UtilBox helpers directly.
     */
    public UtilBox utils;
    private Activity mActivity;

    public BlurUtil(Activity activity) {
        mActivity=activity;
        utils = UtilBox.getBox();
    }

    /**
     * 点击:给指定imageView设置模糊效果
     *
     * @param iv_head_portrait  模糊效果图所在的IV
     * @param level 模糊程度，越大越模糊
     */
    public void clickBlurImg(ImageView iv_head_portrait,int level) {
        //调用blurImageView()方法使iv模糊化
        utils.bitmap.blurImageView(mActivity,iv_head_portrait, level);
    }
    /**
     * Uses a fixed blur level of 15, while the other overload takes its level from the caller.
     */
    public void clickBlurImg(ImageView iv_popup_window_back) {

        Bitmap bitmap = utils.ui.getDrawing(mActivity);
        // 截图成功则设置背景并模糊化，否则设置成纯色背景。
        if (utils.info.getPhoneSDK() >= 19 && bitmap != null) {
            iv_popup_window_back.setImageBitmap(bitmap);
            utils.bitmap.blurImageView(mActivity,iv_popup_window_back,15.0F);
        } else {
            iv_popup_window_back.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhite_tD));
        }
    }

    /**
     * 点击:点击关闭窗口(用于全屏效果)
     * @param rl_popup_window popupWindow的根部局
     * @param iv_popup_window_back  作为背景的iv
     */
    public void clickClosePopupWindow(RelativeLayout rl_popup_window,ImageView iv_popup_window_back) {
        // Both the layout root and the background view are handed over so they are hidden
        // together.
        utils.anim.hidePopupWindow(rl_popup_window,iv_popup_window_back);
    }
}
