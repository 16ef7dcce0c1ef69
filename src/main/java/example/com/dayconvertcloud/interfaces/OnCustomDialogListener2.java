/*
 * Three separate no-argument callbacks that an implementer supplies together.
 */
package example.com.dayconvertcloud.interfaces;

public interface OnCustomDialogListener2 {
    void doOneItem();

    void doTwoItem();

    void doThreeItem();
}
