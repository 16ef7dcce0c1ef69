// Stands in for CBDialog's CBDialogBuilder: confirm or progress dialog built on android.app.AlertDialog / ProgressDialog.
package com.zhl.cbdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class CBDialogBuilder {
    private static final int DIALOG_STYLE_NORMAL = 0;
    public static final int DIALOG_STYLE_PROGRESS = 1;
    public static final int DIALOG_ANIM_NORMAL = 0;
    public static final int DIALOG_ANIM_SLID_BOTTOM = 1;

    public interface onDialogbtnClickListener {
        void onDialogbtnClick(Context context, Dialog dialog, int whichBtn);
    }

    private final Context context;
    private final int style;
    private boolean outsideCancelable = true;
    private boolean showCancel;
    private boolean showIcon;
    private String title;
    private String message;
    private String confirmText = "确定";
    private String cancelText = "取消";
    private int anim = DIALOG_ANIM_NORMAL;
    private boolean autoDismiss = true;
    private onDialogbtnClickListener listener;

    public CBDialogBuilder(Context context) {
        this(context, DIALOG_STYLE_NORMAL);
    }

    public CBDialogBuilder(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    public CBDialogBuilder setTouchOutSideCancelable(boolean cancelable) {
        outsideCancelable = cancelable;
        return this;
    }

    public CBDialogBuilder showCancelButton(boolean show) {
        showCancel = show;
        return this;
    }

    public CBDialogBuilder showIcon(boolean show) {
        showIcon = show;
        return this;
    }

    public CBDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CBDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public CBDialogBuilder setConfirmButtonText(String text) {
        confirmText = text;
        return this;
    }

    public CBDialogBuilder setCancelButtonText(String text) {
        cancelText = text;
        return this;
    }

    public CBDialogBuilder setDialogAnimation(int anim) {
        this.anim = anim;
        return this;
    }

    /** Dialogs are centred, the only location the callers ask for (10). */
    public CBDialogBuilder setDialoglocation(int location) {
        return this;
    }

    /** whichBtn: 0 confirm, 1 cancel; autoDismiss closes the dialog after the callback. */
    public CBDialogBuilder setButtonClickListener(boolean autoDismiss, onDialogbtnClickListener listener) {
        this.autoDismiss = autoDismiss;
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        final AlertDialog d;
        if (style == DIALOG_STYLE_PROGRESS) {
            ProgressDialog p = new ProgressDialog(context);
            p.setIndeterminate(true);
            d = p;
        } else {
            d = new AlertDialog.Builder(context).create();
            d.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, (DialogInterface.OnClickListener) null);
        }
        if (title != null) d.setTitle(title);
        d.setMessage(message);
        if (showIcon) d.setIcon(context.getApplicationInfo().icon);
        if (showCancel) d.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (DialogInterface.OnClickListener) null);
        d.setCanceledOnTouchOutside(outsideCancelable);
        if (anim == DIALOG_ANIM_SLID_BOTTOM && d.getWindow() != null) {
            d.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                bind(d, DialogInterface.BUTTON_POSITIVE, 0);
                bind(d, DialogInterface.BUTTON_NEGATIVE, 1);
            }
        });
        return d;
    }

    private void bind(final AlertDialog d, int button, final int which) {
        View b = d.getButton(button);
        if (b == null) return;
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDialogbtnClick(context, d, which);
                if (autoDismiss) d.dismiss();
            }
        });
    }
}
