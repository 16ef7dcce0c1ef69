/*
 * Help screen that shows the support phone number and the app version, and links to feedback and
 * to inviting friends. The number comes from the kefu extra or falls back to a built-in one.
 * Tapping the phone row opens a dialog whose confirm button calls that number. Feedback and invite
 * send signed-out users, those with uid 0, to login instead.
 */
package example.com.dayconvertcloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zhl.cbdialog.CBDialogBuilder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.utils.VersionUtils;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_feedback)
    TextView tvFeedback;
    @BindView(R.id.tv_inviteFriends)
    TextView tvInviteFriends;
    @BindView(R.id.tv_kefu)
    TextView tvKefu;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.ll_PhoneNumber)
    LinearLayout llPhoneNumber;
    private Intent intent;
    /**
     * Support number used in the text view, in the dialog message and in the call URI; it is set
     * from the intent and, if that is empty, from the fallback in init.
     */
    private String kefu = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
        kefu = getIntent().getStringExtra("kefu");
        init();
    }

    private void init() {
        tvTitle.setText("帮助");
        // isEmpty covers both a missing extra, which yields null, and an empty string.
        if (TextUtils.isEmpty(kefu)) {
            kefu = "000-12345678";
        }
        tvKefu.setText(kefu);
        tvVersion.setText(VersionUtils.getVerName(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_feedback:
                // A uid of 0 counts as signed out, so login opens instead of the requested screen;
                // the same check guards invite.
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));//登录页面
                } else {
                    startActivity(new Intent(getApplicationContext(), SuggestionActivity.class));
                }

                break;
            case R.id.tv_inviteFriends:
                if (CINAPP.getInstance().getUId() == 0) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));//登录页面
                } else {
                    intent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.ll_PhoneNumber:
                showCallDialog();
                break;
        }
    }


    /**
     * Builds a new dialog on each call and shows the number as its message.
     */
    public void showCallDialog() {
        CBDialogBuilder cbDialogBuilder = new CBDialogBuilder(this);
        cbDialogBuilder.setTouchOutSideCancelable(true)
                .showCancelButton(true)
                .showIcon(false)
                .setTitle("提示")
                .setMessage(kefu)
                .setConfirmButtonText("呼叫")
                .setCancelButtonText("取消")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_NORMAL)
                .setDialoglocation(10)
                .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                        // Only button index 0, the call button, has an action here; other indices
                        // do nothing in this listener.
                        switch (whichBtn) {
                            //呼叫
                            case 0:
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, and Android allows this only when the CALL_PHONE
                                // permission has been granted.
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + kefu)));
                                break;
                        }
                    }
                })
                .create().show();
    }


}
