/*
 * Shows one job posting and lets the user send their resume to it. onCreate reads the job id and a
 * mode flag from the intent, sets up the shared HTTP client and the WebView, and requests the job
 * detail. On success, mData is replaced and setData fills the labels and renders the HTML
 * description. Submitting runs a two-step chain: getMyResume fetches the user's resume id, then
 * sendResume posts it with the company and HR ids taken from mData. The submitted state (is_send)
 * lives in mData and decides whether a later click asks for confirmation first.
 */
package example.com.dayconvertcloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIListener;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetJobDetailData;
import example.com.dayconvertcloud.json.GetPersonalResume;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;

public class JobDetailActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_company_logo)
    ImageView imgCompanyLogo;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.tv_job_city)
    TextView tvJobCity;
    @BindView(R.id.tv_job_name)
    TextView tvJobName;
    @BindView(R.id.tv_job_type)
    TextView tvJobType;
    @BindView(R.id.tv_job_edu)
    TextView tvJobEdu;
    @BindView(R.id.tv_job_year)
    TextView tvJobYear;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.rl_company)
    RelativeLayout rlCompany;
    @BindView(R.id.llMain)
    LinearLayout llMain;
    /**
     * Job id from the "id" extra. It goes to the detail request as id and to sendResume as job_id.
     */
    private int id;
    /**
     * Mode from the "type" extra. 0 shows the submit button; any other value hides it in setData.
     */
    private int type;
    private OkHttpCommonClient mClient;
    private Dialog alertLog;
    /**
     * Starts as an empty bean, so reads of it before the detail response arrives do not hit null.
     * It is replaced on a successful detail load, and its is_send is set to 1 after a successful
     * submission.
     */
    private GetJobDetailData.DataBean mData=new GetJobDetailData.DataBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        ButterKnife.bind(this);
        // Missing extras both fall back to 0, so a bare intent requests job 0 in submit mode.
        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);
        init();
    }

    /**
     * The client is configured before any request. initWebView runs before getJobDetail so the
     * WebView settings are in place before setData loads HTML into it.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        initWebView();
        getJobDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // When is_send is 0 the resume chain starts at once. Any other value first shows a
                // confirmation dialog whose positive button starts the same chain.
                if (mData.getIs_send()==0) {
                    getMyResume();
                }else{
                    showAlertDialog("是否再次投递", "确定", "取消");
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_company:
                Intent intent = new Intent(getApplicationContext(), EnterpriseIndexActivity.class);
                // The company id is passed as a String extra, built by concatenating it with an
                // empty string.
                intent.putExtra("id",""+mData.getCompany_id());
                startActivity(intent);
                break;

        }
    }

    /**
     * 警告窗口
     */
    private void showAlertDialog(String msg, String confirm, String cancel) {
        // The returned dialog is kept in alertLog. The positive callback runs getMyResume; the
        // negative one does nothing, so cancelling just closes the dialog.
        alertLog = DialogUIUtils.showAlert(JobDetailActivity.this, "提示", msg, "", "", confirm, cancel, false, true, false,
                new DialogUIListener() {
                    @Override
                    public void onPositive() {
                        getMyResume();
                    }

                    @Override
                    public void onNegative() {
                    }
                }).show();
    }

    /**
     * Parameters are sent as strings. The body is parsed first as ReturnData only to read its
     * code, and parsed again as GetJobDetailData only when the code is 200. Any other code leaves
     * the views unfilled with no message.
     */
    private void getJobDetail() {
        mClient.getBuilder().url("https://app.jobcloud.example/index.php/api/Job/detail")
                .putParams("id", "" + id)
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getJobDetail", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetJobDetailData data = gson.fromJson(response, GetJobDetailData.class);
                    // mData must be replaced before setData, which reads only from it.
                    mData = data.getData();
                    setData();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
                CINAPP.toastMsg("网络请求失败，请稍后重试");

            }
        });
    }

    /**
     * Example: with type 0 and is_send 1 the button reads "已投递"; with is_send 0 it reads "投递简历";
     * with type 2 it is hidden. The label text is set here, but the grey background is applied
     * only in sendResume.
     */
    private void setData() {
        if (type == 0) {
            if(mData.getIs_send()==1){
                tvCommit.setText("已投递");
            }else{
                tvCommit.setText("投递简历");
            }

        } else {
            tvCommit.setVisibility(View.GONE);
        }
        tvJobName.setText(mData.getJob_name());
        tvJobType.setText(mData.getJob_type());
        tvJobEdu.setText(mData.getJob_edu());
        tvJobYear.setText(mData.getJob_year());
        tvCompanyName.setText(mData.getName());
        tvJobCity.setText(mData.getJob_city());
        GlideUtils.loadImageViewRound(this, mData.getLogo(), imgCompanyLogo);
        // A null base URL renders the description as an HTML fragment, so relative links in it
        // have no site to resolve against.
        webView.loadDataWithBaseURL(null, mData.getJob_detail(), "text/html", "UTF-8", null);
    }

    /**
     * Mixed content is allowed only from API 21, and text autosizing is used only from API 19,
     * with older devices falling back to NORMAL. JavaScript stays off, so the description renders
     * as static markup.
     */
    public void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false); //水平不显示
        webView.setHorizontalScrollbarOverlay(false);
        webView.getSettings().setJavaScriptEnabled(false);
        // Returning true after loadUrl keeps tapped links inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // llMain becomes visible here, after a page finishes loading in the WebView.
                llMain.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.loadUrl("");
            }
        });

    }

    /**
     * Posts user_id and token. On code 200 it takes the resume id from the response and calls
     * sendResume. Any other code shows the server's message, while a network failure is only
     * logged.
     */
    private void getMyResume() {
        mClient.postBuilder().url("https://app.jobcloud.example/index.php/api/Resume/getMyResume")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("token", CINAPP.getInstance().getToken())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getMyResume", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetPersonalResume data = gson.fromJson(response, GetPersonalResume.class);
                    sendResume(data.getData().getId());
                } else {
                    CINAPP.toastMsg(returnData.getMsg());
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());

            }
        });
    }

    /**
     * Sends the resume id together with company_id and hr_uid from mData and the job id. The
     * server message is shown whatever the code.
     */
    private void sendResume(int resume_id) {
        mClient.postBuilder().url("https://app.jobcloud.example/index.php/api/Resume/send_resume")
                .putParams("user_id", "" + CINAPP.getInstance().getUId())
                .putParams("resume_id", "" + resume_id)
                .putParams("company_id", "" + mData.getCompany_id())
                .putParams("hr_uid", "" + mData.getHr_uid())
                .putParams("job_id", "" + id)
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getJobDetail", response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response, ReturnData.class);
                CINAPP.toastMsg(returnData.getMsg());
                if (returnData.getCode() == 200) {
                    // On success is_send becomes 1, so the next click on the button asks for
                    // confirmation. The button also switches to the sent label and the grey
                    // background.
                    mData.setIs_send(1);
                    tvCommit.setText("已投递");
                    tvCommit.setBackground(getResources().getDrawable(R.drawable.login_bg_grey));
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());

            }
        });
    }
}
