/*
 * Shows one group member's profile and statistics and, for viewers allowed to, lets them remove
 * that member from the group. onCreate reads the gid, check_type and buid extras. init wraps a
 * statistics list with a header holding the profile fields and an optional footer holding the
 * remove button, then requests the member info. A 200 response is rendered by setData, which fills
 * the header and replaces the list. The remove button opens a confirmation popup whose confirm
 * button calls cleanOutGroup; a 200 reply there posts a refresh event on EventBus and closes the
 * screen.
 */
package example.com.dayconvertcloud.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.PersonnelDataStatisticsAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.CollectBean;
import example.com.dayconvertcloud.json.GetGroupMemberInfo;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupPersonageDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    private OkHttpCommonClient mClient;
    private View tailView;
    private View headView;
    /**
     * Group id from the intent, 0 when the extra is absent; it is sent with both the info request
     * and the removal request.
     */
    private int gid;
    /**
     * Viewer's permission level from the intent. 0 masks the member's mobile and company, 2 also
     * adds the remove button, and any other value only shows the contact fields.
     */
    private int check_type;
    /**
     * Id of the member being viewed, sent alongside the signed-in user's own uid.
     */
    private int buid;
    private TextView tv_empty_name;
    private TextView tv_uname;
    private TextView tv_job;
    private TextView tv_empty_proff;
    private TextView tv_proff;
    private TextView tv_empty_year;
    private TextView tv_year;
    private TextView tv_mobile;
    private TextView tv_company;
    private TextView tv_can_live;
    private TextView tv_reason;
    private TextView tv_entry_num;
    private TextView tv_reply_num;
    private TextView tv_line_time;
    private ImageView img_empty_head;
    private ImageView img_uhead;
    private TextView tv_please;
    /**
     * Latest member data from a successful info request; it starts as an empty bean, so it is not
     * null before the response arrives.
     */
    private GetGroupMemberInfo.DataBean infoData = new GetGroupMemberInfo.DataBean();
    /**
     * Built on first use in showReminderPop and reused on later calls.
     */
    private PopupWindow reminderPop;
    private TextView tv_cancel;
    private TextView tv_receive;
    private LinearLayout llEmpty;
    private LinearLayout ll_have;
    private PersonnelDataStatisticsAdapter personnelDataStatisticsAdapter;
    /**
     * Rows shown below the header; setData replaces the list with the collect list.
     */
    private List<CollectBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_personage_details);
        ButterKnife.bind(this);
        // Missing extras default to 0.
        gid = getIntent().getIntExtra("gid", 0);
        check_type = getIntent().getIntExtra("check_type", 0);
        buid = getIntent().getIntExtra("buid", 0);
        init();

    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("个人详情");
        rvList.setLayoutManager(new LinearLayoutManager(this));
        headView = getLayoutInflater().inflate(R.layout.group_personage_details_head, (ViewGroup) rvList.getParent(), false);

        llEmpty = headView.findViewById(R.id.ll_empty);
        ll_have = headView.findViewById(R.id.ll_have);
        // Only the filled layout is shown, but setData still fills the empty variant's views, so
        // both stay in step.
        llEmpty.setVisibility(View.GONE);
        ll_have.setVisibility(View.VISIBLE);
        img_empty_head = headView.findViewById(R.id.img_empty_head);
        img_uhead = headView.findViewById(R.id.img_uhead);

        tv_empty_name = headView.findViewById(R.id.tv_empty_name);
        tv_uname = headView.findViewById(R.id.tv_uname);
        tv_job = headView.findViewById(R.id.tv_job);

        tv_empty_proff = headView.findViewById(R.id.tv_empty_proff);
        tv_proff = headView.findViewById(R.id.tv_proff);

        tv_empty_year = headView.findViewById(R.id.tv_empty_year);
        tv_year = headView.findViewById(R.id.tv_year);

        tv_mobile = headView.findViewById(R.id.tv_mobile);
        tv_company = headView.findViewById(R.id.tv_company);
        tv_can_live = headView.findViewById(R.id.tv_can_live);
        tv_reason = headView.findViewById(R.id.tv_reason);
        tv_entry_num = headView.findViewById(R.id.tv_entry_num);
        tv_reply_num = headView.findViewById(R.id.tv_reply_num);
        tv_line_time = headView.findViewById(R.id.tv_line_time);

        // Inflated in every case, though it only appears when the check below adds it as a footer.
        tailView = getLayoutInflater().inflate(R.layout.group_personage_details_tail, (ViewGroup) rvList.getParent(), false);
        tv_please = tailView.findViewById(R.id.tv_please);
        tv_please.setOnClickListener(this);


        personnelDataStatisticsAdapter = new PersonnelDataStatisticsAdapter(mData);
        personnelDataStatisticsAdapter.addHeaderView(headView);
        // For example, with check_type 2 and buid 15, a viewer with uid 7 gets the remove footer,
        // while uid 15, viewing their own details, does not.
        if (check_type == 2) {//check_type为2且查看的不是自己时显示移出按钮
            if (buid != CINAPP.getInstance().getUId()) {
                personnelDataStatisticsAdapter.addFooterView(tailView);
            }

        }
        // The adapter is attached before the request, so the header shows at once and setData only
        // has to refresh its contents.
        rvList.setAdapter(personnelDataStatisticsAdapter);

        getGroupMemberInfo();


    }


    @Override
    public void onClick(View v) {
        // One listener serves the back button, the tail's remove button and both popup buttons.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Cancel only closes the popup; confirm closes it first and then sends the removal
            // request.
            case R.id.tv_cancel:
                reminderPop.dismiss();
                break;
            case R.id.tv_receive:
                reminderPop.dismiss();
                cleanOutGroup();
                break;
            case R.id.tv_please:
                showReminderPop();
                break;
        }
    }


    /**
     * 弹出移出小组确认框
     */
    private void showReminderPop() {
        // The popup is built once, so its content view and the two button listeners carry over to
        // later calls.
        if (reminderPop == null) {
            reminderPop = new PopupWindow(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.reminder_pop_view, null);
            tv_cancel = contentView.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(this);
            tv_receive = contentView.findViewById(R.id.tv_receive);
            tv_receive.setOnClickListener(this);
            // The window fills the screen and is focusable, and the translucent background dims
            // the screen behind it.
            reminderPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            //点击外部消失
            reminderPop.setBackgroundDrawable(new ColorDrawable(0x40000000));
        }
        // Keeps the same window from being shown twice when the remove button is tapped again.
        if (!reminderPop.isShowing()) {
            reminderPop.showAtLocation(rvList,
                    Gravity.CENTER,0,0);
        }
    }


    /**
     * 获取个人详情接口
     */
    private void getGroupMemberInfo() {
        mClient.getBuilder()
                .url("https://api.service.example/index.php/question/question_group/get_group_member_info")
                .putParams("gid", gid + "")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .putParams("buid", buid + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getGroupMemberInfo", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // Non-200 codes and transport failures are only logged, leaving the header
                        // views unfilled and the list empty.
                        if (returnData.getCode() == 200) {
                            GetGroupMemberInfo getList = gson.fromJson(response, GetGroupMemberInfo.class);
                            infoData = getList.getData();
                            setData(getList.getData());
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }


    /**
     * Fills both header variants from the same bean, formats the counters and labels, and swaps
     * the statistics list in the adapter.
     */
    public void setData(GetGroupMemberInfo.DataBean data) {
        GlideUtils.loadImageViewRound(this, data.getAvatar(), img_empty_head);
        GlideUtils.loadImageViewRound(this, data.getAvatar(), img_uhead);
        tv_empty_name.setText(data.getRealname());
        tv_uname.setText(data.getRealname());
        tv_job.setText(data.getJob());
        tv_proff.setText(data.getProff());
        tv_empty_proff.setText(data.getProff());
        // The year is shown with a 年 suffix, so 5 becomes "5年".
        tv_year.setText(data.getYear() + "年");
        tv_empty_year.setText(data.getYear() + "年");

        // Only check_type 0 masks the contact fields with a members-only notice.
        if (check_type == 0) {
            tv_mobile.setText("技术组成员可见");
            tv_company.setText("技术组成员可见");
        } else {
            tv_mobile.setText(data.getMobile());
            tv_company.setText(data.getCompany());
        }

        // A can_live value of 1 reads as yes; any other value, including 0, reads as no.
        if (data.getCan_live() == 1) {
            tv_can_live.setText("是");
        } else {
            tv_can_live.setText("否");
        }
        tv_reason.setText("备注" + data.getRemark());
        tv_entry_num.setText(data.getEntry_num() + "");
        tv_reply_num.setText(data.getReply_num() + "");
        tv_line_time.setText(data.getTime() + "");

        // mData is replaced by the bean's collect list rather than refilled, and the adapter is
        // pointed at the new list.
        mData = data.getCollect();
        personnelDataStatisticsAdapter.setNewData(mData);
    }


    /**
     * 把成员移出小组
     */
    private void cleanOutGroup() {
        mClient.postBuilder()
                .url("https://api.service.example/index.php/question/question_group/clean_out_group")
                .putParams("gid", gid + "")
                .putParams("buid", buid + "")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .putParams("token", CINAPP.getInstance().getToken() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("cleanOutGroup", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        // The server message is toasted whatever the code, so rejections are shown
                        // to the user as well.
                        CINAPP.toastMsg(returnData.getMsg());
                        if (returnData.getCode() == 200) {
                            // Posted before finish, so a screen listening for this event can
                            // reload its member list; a non-200 reply leaves this screen open.
                            EventBus.getDefault().post(new FirstEvent("GroupMemberRefresh"));//刷新成员列表
                            finish();

                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // A failed removal request is only logged; the popup is already closed and
                        // the screen stays.
                        Log.e("aaa", errorObj.toString());
                    }
                });

    }

}
