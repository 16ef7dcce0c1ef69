// Stands in for DialogUI's DialogUIListener: the two-button callbacks of DialogUIUtils.showAlert.
package com.dou361.dialogui.listener;

public abstract class DialogUIListener {
    public abstract void onPositive();

    public abstract void onNegative();
}
