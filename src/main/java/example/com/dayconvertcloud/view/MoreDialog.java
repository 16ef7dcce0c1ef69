package example.com.dayconvertcloud.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener2;

/**
 * Two-item menu (e.g. camera / gallery) plus cancel: MoreDialog2 with the third item hidden. Item
 * one calls doPositive, item two doNegative; both then dismiss.
 */
public class MoreDialog extends MoreDialog2 {

    public MoreDialog(Context context, int themeStyle, String one, String two,
                      final OnCustomDialogListener listener, int flag) {
        super(context, themeStyle, one, two, "", new OnCustomDialogListener2() {
            @Override
            public void doOneItem() {
                listener.doPositive();
            }

            @Override
            public void doTwoItem() {
                listener.doNegative();
            }

            @Override
            public void doThreeItem() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.item_three).setVisibility(View.GONE);
    }
}
