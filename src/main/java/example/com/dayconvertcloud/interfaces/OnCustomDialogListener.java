package example.com.dayconvertcloud.interfaces;

/**
 * Dialog callbacks for a two-item menu.
 */
public interface OnCustomDialogListener {
    void doPositive();

    void doNegative();
}
