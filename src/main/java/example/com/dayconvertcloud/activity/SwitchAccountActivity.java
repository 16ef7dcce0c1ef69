/*
 * Lets the user pick among accounts cached on the device, delete cached entries, or go to login to
 * add another account. The list is read from the ACache key "userData" and written back there
 * after each swipe-delete. Choosing another account asks for confirmation. Then exit clears the
 * CINAPP session fields and posts a message to handler, which either opens LoginActivity or calls
 * userInfo. userInfo fetches the chosen user by the user_id field, and setData stores the result,
 * runs the live login and registers the push alias through setJPush and addinfo.
 */
package example.com.dayconvertcloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.zhl.cbdialog.CBDialogBuilder;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.UserAccountAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.asimplecache.ACache;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SwitchAccountActivity extends SlidingActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    SwipeMenuRecyclerView rvList;

    private OkHttpCommonClient mClient;
    private View footView;
    private ACache mCache;
    /**
     * Backing list shared by the adapter and both click listeners. init replaces it with the
     * cached list, so positions reported by the RecyclerView index straight into it.
     */
    private List<UserInfo.DataBean> userList = new ArrayList<>();
    private SwipeMenuCreator mSwipeMenuCreator;
    private UserAccountAdapter userAccountAdapter;
    /**
     * Progress dialog created by showDialog during a switch. setData dismisses it on success and
     * handler dismisses it on failure, so showDialog must run before either of them.
     */
    private Dialog dialog;
    /**
     * Id of the account tapped in the list. It is set before the confirm dialog opens and read
     * later by userInfo as its request parameter, so the tap must precede exit(2).
     */
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_account);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mCache = ACache.get(this);
        tvTitle.setText("切换账号");
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        // The cache stores a serialized List of DataBean. A missing entry yields null, which is
        // replaced below by an empty list so the adapter and listeners never see null.
        userList = (List<UserInfo.DataBean>) mCache.getAsObject("userData");
        if (userList == null) {
            userList = new ArrayList<>();
        }
        rvList.setLayoutManager(new LinearLayoutManager(this));
        // Each row gets one right-side delete action, as wide as the margin_80 dimension and as
        // tall as the row. Taps on it are handled by the SwipeMenuItemClickListener below.
        mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                int width = getResources().getDimensionPixelSize(R.dimen.margin_80);
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                SwipeMenuItem deleteItem = new SwipeMenuItem(SwitchAccountActivity.this)
                        .setBackground(R.drawable.item_bg)
                        .setWidth(width)
                        .setHeight(height).setText("删除")
                        .setTextSize(16)
                        .setTextColor(Color.WHITE);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        };
        // The list's parent is passed only so the footer gets layout params (attach is false). The
        // adapter shows it after the rows, and tapping it takes the add-account path, exit(1).
        footView = getLayoutInflater().inflate(R.layout.foot_account_view, (ViewGroup) rvList.getParent(), false);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转登录
                exit(1);
            }
        });
        userAccountAdapter = new UserAccountAdapter(userList);
        rvList.setSwipeMenuCreator(mSwipeMenuCreator);
        userAccountAdapter.addFooterView(footView);
        // Tapping the account that is already logged in does nothing. Any other row stores its id
        // in user_id and asks for confirmation.
        rvList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                user_id = userList.get(position).getId();
                if (user_id!= CINAPP.getInstance().getUId()){
                    showAccoutDialog();
                }
            }
        });
        rvList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // The menu is closed before the list is rebuilt so the row is not left open.
                menuBridge.closeMenu();
                int position = menuBridge.getAdapterPosition();
                // The active session's account cannot be removed. Any other account is dropped
                // from the list and the shortened list is written back to the cache, so it stays
                // gone on the next launch.
                if (CINAPP.getInstance().getUId() == userList.get(position).getId()) {
                    Toast.makeText(getApplicationContext(), "不可删除当前登录用户", Toast.LENGTH_SHORT).show();
                } else {
                    userList.remove(position);
                    mCache.put("userData", (Serializable) userList);
                    userAccountAdapter.setNewData(userList);
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rvList.setAdapter(userAccountAdapter);

    }

    @Override
    public void onClick(View v) {
        // Only the back image's id is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Button 0 (confirm) starts the switch path through exit(2). Button 1 (cancel) leaves the
     * session untouched.
     */
    public void showAccoutDialog() {
        CBDialogBuilder cbDialog = new CBDialogBuilder(this);
        cbDialog.setTouchOutSideCancelable(true)
                .showCancelButton(true).showIcon(false).setTitle("提示")
                .setMessage("是否切换账号?")
                .setConfirmButtonText("确认")
                .setCancelButtonText("取消").setDialogAnimation(
                CBDialogBuilder.DIALOG_ANIM_NORMAL).setDialoglocation(10)
                .setButtonClickListener(true, new CBDialogBuilder.onDialogbtnClickListener() {
                    @Override
                    public void onDialogbtnClick(Context context, Dialog dialog, int whichBtn) {
                        switch (whichBtn) {
                            case 0:
                                exit(2);
                                break; // 确定按钮
                            case 1:
                                break; // 取消按钮
                        }
                    }
                }).create().show();
    }

    /**
     * Outside touches do not close this progress dialog. It is kept in the dialog field so handler
     * or setData can dismiss it when the switch ends.
     */
    public void showDialog() {
        dialog = new CBDialogBuilder(this, CBDialogBuilder.DIALOG_STYLE_PROGRESS)
                .setTouchOutSideCancelable(false).showCancelButton(true).setMessage("正在切换请稍后...")
                .setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).create();
        dialog.show();
    }

    /**
     * Shows progress, then resets the session fields listed here to 0 or empty before either path,
     * so nothing of the previous account is left in them. A type of 1 routes to login, and any
     * other value routes to fetching the chosen account.
     */
    private void exit(final int type) {
        showDialog();
        CINAPP.getInstance().setUId(0);
        CINAPP.getInstance().setBindCompany(0);
        CINAPP.getInstance().setGroup(0);
        CINAPP.getInstance().setMobile("");
        CINAPP.getInstance().setUserName("");
        CINAPP.getInstance().setHeadImg("");
        CINAPP.getInstance().setToken("");
        CINAPP.getInstance().setAlias(0);
        CINAPP.getInstance().setSig("");
        if (type == 1) {
            handler.sendEmptyMessage(1);
        }else {
            //切换
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Created together with the activity, so messages run on that thread's looper. A what of 1
     * opens login and closes this screen, and 2 starts the account fetch. Any other value (3,
     * posted by the network callbacks) dismisses the progress dialog and shows a failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            } else if (msg.what==2){
                userInfo();
            }else {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "切换失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Fetches the account selected by user_id. A body whose code is 200 is applied through
     * setData. Any other code, or a transport failure, posts message 3 so handler ends the
     * progress state.
     */
    private void userInfo() {
        mClient.getBuilder().url("https://app.cloudservice.example/index.php/api/User/userInfo").putParams("user_id", "" + user_id).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                // the response carries the token and user signature, so it is not logged
                Log.e("codeLogin", "userInfo response received");
                Gson gson = new Gson();
                // The body is parsed twice: first into ReturnData only to read the status code,
                // then into UserInfo for the payload.
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    UserInfo data = gson.fromJson(response, UserInfo.class);
                    setData(data.getData());
                } else {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Copies the fetched account into the CINAPP session, teacher id and signature included. It
     * then runs the live login and push alias setup before dismissing progress and finishing.
     * alias is reset to 0 here so that setJPush registers the new user.
     */
    private void setData(UserInfo.DataBean data) {
        CINAPP.getInstance().setUId(data.getId());
        CINAPP.getInstance().setBindCompany(data.getBind_company());
        CINAPP.getInstance().setGroup(data.getGroup());
        CINAPP.getInstance().setMobile(data.getMobile());
        CINAPP.getInstance().setUserName(data.getUsername());
        CINAPP.getInstance().setHeadImg(data.getAvatar());
        CINAPP.getInstance().setToken(data.getToken());
        CINAPP.getInstance().setTeacherId(data.getTeacher_id());
        CINAPP.getInstance().setAlias(0);
        CINAPP.getInstance().setSig(data.getUserSig());

        LoginActivity.liveLogin(data);
        setJPush();
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), "切换成功", Toast.LENGTH_SHORT).show();
        finish();

    }

    /**
     * 极光推送
     */
    public void setJPush() {
        // Runs only when the user id is not -1 and no alias is registered yet (0). Right after
        // setData both conditions hold for the new account.
        if (CINAPP.getInstance().getUId() != -1 && CINAPP.getInstance().getAlias() == 0) {
            JPushInterface.setAlias(this, "" + CINAPP.getInstance().getUId(), new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    // Result 0 means the alias was set. The flag becomes 1 so registration is not
                    // repeated, and the device's registration id is reported to the server.
                    if (i == 0) {
                        CINAPP.getInstance().setAlias(1);
                        String id = JPushInterface.getRegistrationID(SwitchAccountActivity.this);
                        addinfo(id);
                    }
                }
            });
        }
    }

    /**
     * Sends the current user id as both user_id and alias, together with the push registration id.
     * Either outcome is only logged.
     */
    private void addinfo(String id) {
        mClient.postBuilder().url("https://app.cloudservice.example/index.php/api/user/addinfo")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("alias", "" + CINAPP.getInstance().getUId())
                .putParams("registrationId", id).builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addinfo", response);
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }
}
