package example.com.dayconvertcloud.interfaces;

import android.view.View;

/**
 * 弹窗监听事件
 */
public interface DialogListener {
    /**
     * 确定按钮点击事件监听
     *
     * @param reason 输入的原因
     * @param view   该事件所在view
     */
    void doPositive(String reason, View view);
}
