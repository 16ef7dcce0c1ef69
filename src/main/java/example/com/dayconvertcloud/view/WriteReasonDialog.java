/*
 * A dialog for entering a reason. Save passes the non-empty text and its EditText to a
 * DialogListener and then closes. The cancel button or a tap on the outer frame closes it with no
 * callback. The listener is set only by the one-argument constructor, and the empty one leaves it
 * null, so in that case saving just dismisses. onCreate applies the theme before onCreateView
 * inflates the layout, makes the window background transparent and wires the three click handlers
 * in initView.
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
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.interfaces.DialogListener;

@SuppressLint("ValidFragment")
public class WriteReasonDialog extends DialogFragment {

	private TextView iv_cancel_popup;
	private EditText et_comment_popup;
	private TextView iv_write_popup;
	private FrameLayout fl_main;
	private DialogListener dialogListener;

	public WriteReasonDialog() {
	}

	public WriteReasonDialog(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is applied in onCreate, before the dialog exists, so the theme is in place
		// when the window is built.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_DialogWhenLarge_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_write_reason, null);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		fl_main = (FrameLayout) view.findViewById(R.id.fl_main);
		fl_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		et_comment_popup = (EditText) view.findViewById(R.id.et_comment);
		iv_write_popup = (TextView) view.findViewById(R.id.dialog_save);
		iv_write_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text shows a toast and keeps the dialog open. Any non-empty text, even
				// just spaces, is passed on.
				if (TextUtils.isEmpty(et_comment_popup.getText().toString())){
					Toast.makeText(getActivity(), "说点什么吧", Toast.LENGTH_SHORT).show();
				}else {
					if (dialogListener != null) {
						dialogListener.doPositive(et_comment_popup.getText().toString(), et_comment_popup);
					}
					dismiss();
				}
			}
		});
		iv_cancel_popup = (TextView) view.findViewById(R.id.dialog_cancel);
		iv_cancel_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
