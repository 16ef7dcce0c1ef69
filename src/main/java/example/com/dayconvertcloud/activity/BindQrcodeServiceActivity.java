/*
 * Shows whether the logged-in account is bound to an external service account and lets the user
 * bind or unbind it. Each onResume fetches the user info, and setData then shows one of two
 * panels. With an empty openid it shows the bind panel and requests a QR image; otherwise it shows
 * the unbind panel. Saving downloads the QR image into external storage, asks the media scanner to
 * index it and then launches an external app by a fixed component. Unbinding goes through a
 * confirm dialog and a clear request; on code 200 it fetches the user info again, so the panels
 * switch over.
 */
package example.com.dayconvertcloud.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.FileResponse;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetBindQrcode;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.io.File;

public class BindQrcodeServiceActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_hint2)
    TextView tvHint2;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.rl_bind)
    RelativeLayout rlBind;
    @BindView(R.id.rl_remove_bind)
    RelativeLayout rlRemoveBind;
    @BindView(R.id.img_code)
    ImageView imgCode;
    @BindView(R.id.tv_remove)
    TextView tvRemove;
    private OkHttpCommonClient mClient;
    private Intent intent;
    /**
     * Stays empty until getBindQrcode succeeds; SaveCode uses it both as the download URL and as
     * the FileResponse argument.
     */
    private String codeUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_qrcode_service);

        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("开通服务号");
        String str = "1 保存二维码 → 2 用微信<font color='#FF0000'>从相册选图扫码</font> → 3 点击关注";
        // The hint contains a font tag, so it goes through Html.fromHtml to show part of it in
        // red.
        tvHint2.setText(Html.fromHtml(str));
    }

    @Override
    protected void onResume() {
        super.onResume();
        userInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_save:
                SaveCode();
                break;
            case R.id.tv_remove:
                showAlertDialog("是否确认解除绑定", "确认", "取消");
                break;
        }
    }

    private void userInfo() {
        mClient.getBuilder()
                .url("https://app.sample-cloud.example/index.php/api/User/userInfo")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("Login", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // The reply is parsed twice: once as ReturnData to check the code, then as
                        // UserInfo only on 200. Other codes leave the panels as they were, with no
                        // message.
                        if (returnData.getCode() == 200) {
                            UserInfo data = gson.fromJson(response, UserInfo.class);
                            setData(data.getData().getOpenid());
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        CINAPP.toastMsg("网络错误,请重试");
                    }
                });
    }

    public void setData(String openid) {
        // isEmpty is true for both null and "", so a missing openid counts as unbound.
        if (TextUtils.isEmpty(openid)) {
            rlBind.setVisibility(View.VISIBLE);
            rlRemoveBind.setVisibility(View.GONE);
            // The QR code is requested only in the unbound case, which is the only case that shows
            // it.
            getBindQrcode();
        } else {
            rlBind.setVisibility(View.GONE);
            rlRemoveBind.setVisibility(View.VISIBLE);
        }
    }

    private void getBindQrcode() {
        mClient.postBuilder()
                .url("https://app.sample-cloud.example/index.php/wechat/user_bind/get_bind_qrcode")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getBindQrcode", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetBindQrcode data = gson.fromJson(response, GetBindQrcode.class);
                            // Kept for SaveCode and loaded into the image view through Glide.
                            codeUrl = data.getData().getQrcode();
                            GlideUtils.loadImageView(BindQrcodeServiceActivity.this, codeUrl, imgCode);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    private void showAlertDialog(String msg, String confirm, String cancel) {
        // Only the positive button acts, by calling clearBind; the negative button just dismisses.
        DialogUIUtils.showAlert(this, "提示", msg, "", "", confirm, cancel, false, true, false, new DialogUIListener() {
            @Override
            public void onPositive() {
                clearBind();
            }

            @Override
            public void onNegative() {

            }
        }).show();
    }

    private void clearBind() {
        mClient.postBuilder()
                .url("https://app.sample-cloud.example/index.php/wechat/user_bind/clear_openid")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("clearBind", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // The server message is shown for any code; only 200 triggers the refresh.
                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200) {
                            // Fetches the user info again so that setData sees the cleared openid
                            // and switches to the bind panel.
                            userInfo();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    private void SaveCode() {
        // The image is saved to the root of external storage.
        String path = Environment.getExternalStorageDirectory().getPath();
        mClient.getBuilder()
                .url(codeUrl)
                .builder()
                .enqueue(new FileResponse(codeUrl, path) {
                    @Override
                    public void onProgress(int progress) {

                    }

                    // response is the saved file's path, which is turned into a file Uri for the
                    // scan broadcast.
                    @Override
                    public void onSuccess(String response) {
                        CINAPP.toastMsg("已保存图片到相册");
                        Log.e("aaa", response);
                        File file = new File(response);
                        Uri uri = Uri.fromFile(file);
                        // The media scanner broadcast makes the saved image show up in the
                        // gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        // Opens the external app after each successful save, so the user can scan
                        // the image from the album.
                        toWeiXin();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        CINAPP.toastMsg("下载失败,请重新下载");
                    }
                });

    }

    private void toWeiXin() {
        try {
            // Launches the app through an explicit package and launcher component. NEW_TASK starts
            // it in its own task, and ActivityNotFoundException is thrown when the app is not
            // installed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CINAPP.toastMsg("检查到您手机没有安装微信");
        }
    }
}
