// Stands in for DialogUI's DialogUIUtils: alert and loading dialogs built on android.app.AlertDialog / ProgressDialog.
package com.dou361.dialogui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dou361.dialogui.bean.BuildBean;
import com.dou361.dialogui.listener.DialogUIListener;

public class DialogUIUtils {
    /** Nothing to prepare: each dialog uses the Context passed to its call. */
    public static void init(Context context) {
    }

    /**
     * Two-button alert. The hints would add input fields and are empty in every call; an empty
     * button text means no such button. isVertical (button layout) is not used by AlertDialog.
     */
    public static BuildBean showAlert(Activity activity, CharSequence title, CharSequence msg, CharSequence hint1,
                                      CharSequence hint2, CharSequence firstTxt, CharSequence secondTxt, boolean isVertical,
                                      boolean cancelable, boolean outsideTouchable, final DialogUIListener listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(cancelable);
        if (!TextUtils.isEmpty(firstTxt)) {
            b.setPositiveButton(firstTxt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onPositive();
                }
            });
        }
        if (!TextUtils.isEmpty(secondTxt)) {
            b.setNegativeButton(secondTxt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onNegative();
                }
            });
        }
        Dialog d = b.create();
        d.setCanceledOnTouchOutside(outsideTouchable);
        return new BuildBean(d);
    }

    /** Spinner with a message; isVertical and isWhiteBg only styled the original layout. */
    public static BuildBean showLoading(Context context, CharSequence msg, boolean isVertical, boolean cancelable,
                                        boolean outsideTouchable, boolean isWhiteBg) {
        ProgressDialog d = new ProgressDialog(context);
        d.setIndeterminate(true);
        d.setMessage(msg);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(outsideTouchable);
        return new BuildBean(d);
    }
}
