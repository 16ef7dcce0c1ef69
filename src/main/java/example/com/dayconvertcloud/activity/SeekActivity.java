/*
 * Search entry screen that keeps a keyword history in ACache under the key "recordData". init
 * loads the saved list, draws it as tappable tags in a FlowLayout, and listens for Enter on the
 * keyword field. A search opens SeekContentActivity with the keyword and the passed-through
 * "type", then posts a message to handler, which hides the keyboard and records the keyword.
 * setRecord moves the keyword to the front without duplicates, saves the list and redraws it; the
 * delete button asks for confirmation before clearing the whole history.
 */
package example.com.dayconvertcloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zhl.cbdialog.CBDialogBuilder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.asimplecache.ACache;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */

public class SeekActivity extends SlidingActivity implements View.OnClickListener{

    @BindView(R.id.img_right)
    TextView imgRight;
    @BindView(R.id.et_keyword)
    EditText etKeyword;
    @BindView(R.id.ll_record)
    LinearLayout llRecord;
    @BindView(R.id.img_delete)
    ImageView imgDelete;
    /**
     * Replaced in init by the cached value, which is null when nothing has been saved yet;
     * setRecord and setFlow both handle that null.
     */
    private List<String> recordData = new ArrayList<>();
    @BindView(R.id.flowlayout)
    FlowLayout flowlayout;
    private ACache mCache;
    private Intent intent;
    /**
     * Passed through unchanged to the results screen, where it picks the starting tab; it defaults
     * to 0.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek);
        ButterKnife.bind(this);

        type = getIntent().getIntExtra("type",0);
        init();

    }

    private void init() {

        mCache = ACache.get(this);

        // The unchecked cast assumes that only a list of strings is ever stored under this key,
        // which is what setRecord and showDialog write.
        recordData = (List<String>) mCache.getAsObject("recordData");

        setFlow(recordData);

        //edittext监听键盘的“搜索”事件
        etKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checking for ACTION_UP means one press of Enter starts one search, instead of
                // firing on both the down and the up events.
                if (!TextUtils.isEmpty(etKeyword.getText().toString()) && (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    intent = new Intent(getApplicationContext(), SeekContentActivity.class);
                    intent.putExtra("keyword",etKeyword.getText().toString());
                    intent.putExtra("type",type);
                    startActivity(intent);
                    //隐藏键盘
                    handler.sendEmptyMessage(1);
                    return true;
                }
                return false;
            }
        });


    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
                // The keyword is read from the field again at this point, so it is the text still
                // shown after the results screen was launched.
                setRecord(etKeyword.getText().toString());
            }

        }
    };
    /**
     * Keeps the newest keyword first with no duplicates and no size limit. For example, with [b,
     * a] and the keyword a, a is removed to give [b], then put at index 0 to give [a, b]; a new
     * keyword c then gives [c, a, b].
     */
    private void setRecord( String keyword){
        if (recordData == null){
            recordData = new ArrayList<>();
            recordData.add(keyword);
        }else {
            if (recordData.size()==0){
                recordData.add(keyword);
            }else {

                if (recordData.contains(keyword)){
                    Log.e("aaa","有保存记录,不再保存");
                    recordData.remove(keyword);
                }
                recordData.add(0,keyword);
            }
        }

        // The list is saved after every change, so the history survives restarts.
        mCache.put("recordData", (Serializable) recordData);
        setFlow(recordData);
    }


    /**
     * Rebuilds every tag from scratch on each call; removeAllViews prevents old tags from being
     * shown twice. A null or empty list hides the whole history section instead.
     */
    private void setFlow(List<String> recordData) {
        if (recordData != null && recordData.size()!=0) {
            llRecord.setVisibility(View.VISIBLE);
            flowlayout.removeAllViews();

            for (int i = 0; i < recordData.size(); i++) {
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.search_label_tv, flowlayout, false);
                TextView tv = (TextView) view.findViewById(R.id.tv_tag);
                // The tag stores the position, and the click handler reads it back to find the
                // keyword. This stays correct because every change to the list is followed by a
                // full redraw.
                tv.setTag(i);
                tv.setText(recordData.get(i));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int j = (int) v.getTag();
                        intent = new Intent(getApplicationContext(), SeekContentActivity.class);
                        intent.putExtra("keyword",recordData.get(j));
                        intent.putExtra("type",type);
                        startActivity(intent);

                    }
                });
                flowlayout.addView(view);
            }
        } else {
            llRecord.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_right:
                finish();
                break;
            case R.id.img_delete:
                showDialog();
                break;

        }
    }
    /**
     * Confirm-before-clear dialog. Only button index 0, the confirm button, acts; cancel or
     * touching outside just dismisses it.
     */
    public void showDialog(){
        CBDialogBuilder cbDialogBuilder = new CBDialogBuilder(this);
        cbDialogBuilder
                .setTouchOutSideCancelable(true)
                .showCancelButton(true)
                .showIcon(false)
                .setTitle("提示")
                .setMessage("确定删除全部历史记录?")
                .setConfirmButtonText("确认")
                .setCancelButtonText("取消")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL)
                .setDialoglocation(10)
                .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                        switch (whichBtn) {
                            // confirm button
                            case 0:
                                // Clears the list in place, saves the empty list, and redraws,
                                // which hides the history section.
                                recordData.clear();
                                mCache.put("recordData", (Serializable) recordData);
                                setFlow(recordData);
                                break;
                        }
                    }
                })
                .create()
                .show();
    }
}
