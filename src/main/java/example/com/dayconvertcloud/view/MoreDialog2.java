/*
 * A three-choice menu dialog. The constructor stores three labels and an OnCustomDialogListener2,
 * and onCreate, which runs when the dialog is first created, puts the labels into the layout's
 * item views. Tapping an item calls the listener's matching doOneItem, doTwoItem or doThreeItem
 * and then dismisses. Tapping the cancel item or the surrounding parent layout only dismisses. Two
 * handlers split these roles: clickListener handles the items, and the dialog itself handles
 * cancel and background.
 */
package example.com.dayconvertcloud.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.interfaces.OnCustomDialogListener2;

public class MoreDialog2 extends Dialog implements View.OnClickListener {
	private OnCustomDialogListener2 customDialogListener;
	private RelativeLayout parent;
	private TextView item_one;
	private TextView item_two;
	private TextView item_three;
	private TextView item_cancel;

	/**
	 * 六个传入参数:
	 * Context
	 * Style
	 * 菜单item1
	 * 菜单item2
	 * 菜单item3
	 * 点击事件监听器
	 */
	public MoreDialog2(Context context, int themeStyle, String one, String two,
			String three, OnCustomDialogListener2 OnCustomDialogListener) {
		super(context,themeStyle);
		strOne=one;
		strTwo=two;
		strThree=three;
		customDialogListener = OnCustomDialogListener;
	}
	/**
	 * As a field initializer this runs before the constructor body, so the listener object already
	 * exists when onCreate attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_one:
				// The callback runs before dismiss, so the listener is invoked while the dialog is
				// still showing.
				customDialogListener.doOneItem(); //回调接口
				dismiss();
				break;
			case R.id.item_two:
				customDialogListener.doTwoItem();
				dismiss();
				break;
			case R.id.item_three:
				customDialogListener.doThreeItem();
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	private String strOne;
	private String strTwo;
	private String strThree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dialog);
		parent = (RelativeLayout) findViewById(R.id.parent);
		parent.setOnClickListener(this);
		item_one = (TextView) findViewById(R.id.item_one);
		item_one.setText(strOne);
		item_one.setOnClickListener(clickListener);
		// 赋值后再监听
		item_two = (TextView) findViewById(R.id.item_two);
		item_two.setText(strTwo);
		item_two.setOnClickListener(clickListener);
		item_three = (TextView) findViewById(R.id.item_three);
		// The third item is made visible here whatever its visibility is in the layout.
		item_three.setVisibility(View.VISIBLE);
		item_three.setText(strThree);
		item_three.setOnClickListener(clickListener);
		item_cancel = (TextView) findViewById(R.id.item_cancel);
		item_cancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parent:
			dismiss();
			break;
		case R.id.item_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}


}
