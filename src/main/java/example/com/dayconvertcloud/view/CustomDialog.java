/*
 * A comment dialog. The user types text and taps save, which passes the text and its EditText to a
 * DialogListener and then closes the dialog. Tapping the background layout closes it with no
 * callback. The listener comes only from the one-argument constructor, so an instance built with
 * the empty constructor, including one the framework recreates, closes on save without notifying
 * anyone. onCreate sets the theme, then onCreateView inflates the layout, clears the window
 * background and wires both click handlers in initView.
 */
package example.com.dayconvertcloud.view;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.interfaces.DialogListener;

@SuppressLint("ValidFragment")
public class CustomDialog extends DialogFragment {

    private EditText et_comment_popup;
    private TextView iv_write_popup;
    private LinearLayout ll_background_dialog;
    private boolean isCommenting = false;
    private DialogListener dialogListener;

    /**
     * The framework re-instantiates the fragment through this no-argument constructor, which
     * leaves dialogListener null.
     */
    public CustomDialog() {
    }

    public CustomDialog(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created, for the style and theme to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_comment, null);
        // Color 0 is fully transparent, so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView(view);
        return view;
    }

    private void initView(View view) {
        et_comment_popup = (EditText) view.findViewById(R.id.et_e_c_name);
        iv_write_popup = (TextView) view.findViewById(R.id.dialog_save);
        iv_write_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast and keeps the dialog open. Whitespace-only text counts
                // as non-empty and is accepted.
                if (TextUtils.isEmpty(et_comment_popup.getText().toString())) {
                    Toast.makeText(getActivity(), "说点什么吧", Toast.LENGTH_SHORT).show();
                } else {
                    if (dialogListener != null) {
                        dialogListener.doPositive(et_comment_popup.getText().toString(), et_comment_popup);
                    }
                    dismiss();
                }
            }
        });
        ll_background_dialog = (LinearLayout) view.findViewById(R.id.ll_background_dialog);
        ll_background_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


}
