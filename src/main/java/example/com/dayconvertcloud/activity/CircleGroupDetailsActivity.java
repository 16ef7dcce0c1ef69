/*
 * Shows one discussion group's profile, member preview and activity statistics, and lets the
 * viewer apply to join or quit it, or, as owner, edit or dissolve it. onCreate reads the group id
 * and the caller's join status from the intent. init then builds a header view holding the profile
 * and member list, and starts two asynchronous requests: one fills the member list, the other
 * fills the profile, the statistics and the RecyclerView rows. Which actions appear depends on
 * whether the group's owner uid equals the logged-in uid, and on join_status, which the info
 * response overwrites for non-owners. Dissolving or quitting posts a refresh event over EventBus
 * and closes the screen; the same event, when received here, reloads the group info.
 */
package example.com.dayconvertcloud.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import example.com.dayconvertcloud.adapter.CircleGroupPeopleListAdapter;
import example.com.dayconvertcloud.adapter.GroupDataStatisticsAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.CollectBean;
import example.com.dayconvertcloud.json.GetGroupInfoData;
import example.com.dayconvertcloud.json.GetGroupMemberData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群组详情
 */
public class CircleGroupDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.rl_head_title)
    RelativeLayout rlHeadTitle;
    /**
     * Shared HTTP client singleton; init points it at the app-wide OkHttpClient before any request
     * is built.
     */
    private OkHttpCommonClient mClient;
    /**
     * Reused by every navigation branch, each of which assigns a fresh Intent before starting it.
     */
    private Intent intent;
    private ImageView img_logo;
    private TextView tv_name, tv_summary, tv_members, tv_people_more, tv_operation;
    private TextView tv_entry_num, tv_avag_entry_num, tv_reply_num, tv_avag_reply_num, tv_line_time, tv_avag_time;
    private ListViewForScrollView nso_list;
    private CircleGroupPeopleListAdapter circleGroupPeopleListAdapter;
    private GroupDataStatisticsAdapter groupDataStatisticsAdapter;
    /**
     * Header row of the statistics RecyclerView, holding the profile views and the member list
     * found in init.
     */
    private View headView;
    /**
     * 0 not joined, 1 joined, 2 pending review, going by the branches below; starts from the
     * intent and is replaced by the server value for non-owners in setData.
     */
    private int join_status ;
    private int gid ;
    /**
     * Empty placeholder until getGroupInfo succeeds, so owner checks made before then compare
     * against its default uid.
     */
    private GetGroupInfoData.DataBean groupData = new GetGroupInfoData.DataBean();
    /**
     * Same list object is handed to the member adapter and indexed by onItemClick, so it is only
     * ever refilled in place.
     */
    private List<GetGroupMemberData.DataBean> peopleData = new ArrayList<>();//群成员列表
    private List<CollectBean> mData = new ArrayList<>();
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_receive)
    TextView tvReceive;
    /**
     * Join confirmation panel; tv_operation or tv_oneItem show it when join_status is 0, and
     * tv_cancel or tv_receive hide it.
     */
    @BindView(R.id.ll_pop)
    LinearLayout llPop;

    /**
     * Rebuilt by morePop whenever it is null or not showing, and dismissed by both of its item
     * handlers.
     */
    private PopupWindow morePop = null;

    private TextView tv_oneItem;
    private TextView tv_twoItem;
    private TextView pop_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_group_details);
        ButterKnife.bind(this);
        // Registered before any request starts; onDestroy performs the matching unregister.
        EventBus.getDefault().register(this);
        // A missing extra defaults to 0, so the screen acts as not joined until the info response
        // arrives.
        join_status =  getIntent().getIntExtra("join_status",0);
        gid =  getIntent().getIntExtra("gid",0);
        init();
    }

    private void init() {

        // Must run before getGroupMember and getGroupInfo, which both build on mClient.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        tvTitle.setText("群组详情");
        imgRight.setImageDrawable(getResources().getDrawable(R.mipmap.ic_tiele_more));
        imgRight.setVisibility(View.VISIBLE);

        String hintText = "1、你加入群组后需要保证媒体在线<font color='#307FFC'>30分钟</font>以上";
        // Html.fromHtml renders the font tag so the duration is shown in a different colour from
        // the rest of the hint.
        tvHint.setText(Html.fromHtml(hintText));

        rvList.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView's parent supplies layout params, but the view is not attached; the
        // statistics adapter adds it as its header instead.
        headView = getLayoutInflater().inflate(R.layout.circle_group_details_head, (ViewGroup) rvList.getParent(), false);

        img_logo = (ImageView) headView.findViewById(R.id.img_logo);
        tv_name = (TextView) headView.findViewById(R.id.tv_name);
        tv_summary = (TextView) headView.findViewById(R.id.tv_summary);
        tv_members = (TextView) headView.findViewById(R.id.tv_members);
        tv_people_more = (TextView) headView.findViewById(R.id.tv_people_more);
        tv_people_more.setOnClickListener(this);
        tv_operation = (TextView) headView.findViewById(R.id.tv_operation);
        tv_operation.setOnClickListener(this);
        tv_entry_num = (TextView) headView.findViewById(R.id.tv_entry_num);
        tv_avag_entry_num = (TextView) headView.findViewById(R.id.tv_avag_entry_num);
        tv_reply_num = (TextView) headView.findViewById(R.id.tv_reply_num);
        tv_avag_reply_num = (TextView) headView.findViewById(R.id.tv_avag_reply_num);
        tv_line_time = (TextView) headView.findViewById(R.id.tv_line_time);
        tv_avag_time = (TextView) headView.findViewById(R.id.tv_avag_time);

        nso_list = (ListViewForScrollView) headView.findViewById(R.id.nso_list);
        circleGroupPeopleListAdapter = new CircleGroupPeopleListAdapter(CircleGroupDetailsActivity.this, peopleData);
        // Keeps the nested list from taking focus away from the outer RecyclerView.
        nso_list.setFocusable(false);
        nso_list.setAdapter(circleGroupPeopleListAdapter);
        nso_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // check_type follows the viewer's role: 2 for the owner, 1 when joined, 0 when not
                // joined or pending. For example, a pending viewer (join_status 2) opens a member
                // with check_type 0, and any other join_status value adds no check_type.
                intent = new Intent(getApplicationContext(), GroupPersonageDetailsActivity.class);
                intent.putExtra("gid",gid);
                intent.putExtra("buid",peopleData.get(position).getUid());
                if (CINAPP.getInstance().getUId() == groupData.getUid()) { //群主
                    intent.putExtra("check_type",2);
                }
                else if (join_status ==1 ){//已加入
                    intent.putExtra("check_type",1);
                }
                else if (join_status ==0 || join_status ==2 ){//未加入
                    intent.putExtra("check_type",0);
                }
                startActivity(intent);
            }
        });

        // Started before the statistics adapter exists; its callback only touches
        // circleGroupPeopleListAdapter, which is already created.
        getGroupMember();

        groupDataStatisticsAdapter = new GroupDataStatisticsAdapter(mData);
        groupDataStatisticsAdapter.addHeaderView(headView);
        rvList.setAdapter(groupDataStatisticsAdapter);

        // Started after rvList has its adapter, because the response handler calls setData, which
        // feeds groupDataStatisticsAdapter.
        getGroupInfo();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_back:// 返回
                CircleGroupDetailsActivity.this.finish();
                break;
            case R.id.img_right:// 更多

                morePop();

                break;
            case R.id.tv_cancel:// 取消

                // Only closes the confirmation panel; nothing is sent.
                llPop.setVisibility(View.GONE);
                break;
            case R.id.tv_receive:// 确认申请

                llPop.setVisibility(View.GONE);
                // Hides the panel and opens the application screen; join_status is left unchanged
                // until group info is reloaded.
                intent = new Intent(getApplicationContext(), ApplyJoinGroupActivity.class);
                intent.putExtra("gid",gid);
                startActivity(intent);
                break;
            case R.id.tv_operation:
                // The owner gets the dissolve dialog (type 1), status 0 opens the join panel,
                // status 1 the quit dialog (type 2), and status 2 does nothing because the button
                // already reads as pending.
                if (groupData.getUid() == CINAPP.getInstance().getUId()){
                    showAlertDialog("是否确认解散该群",  "确认", "取消", 1);
                }
                else if (join_status == 0){
                    llPop.setVisibility(View.VISIBLE);
                }
                else if (join_status == 1){
                    showAlertDialog("是否确认退出该群",  "退出", "取消", 2);
                }

                break;
            case R.id.tv_people_more:// 群成员更多

                // Uses the same check_type rule as tapping a member in the header list.
                intent = new Intent(getApplicationContext(), CircleGroupMemberListActivity.class);
                intent.putExtra("gid",gid);
                if (CINAPP.getInstance().getUId() == groupData.getUid()) { //群主
                    intent.putExtra("check_type",2);
                }
                else if (join_status ==1 ){//已加入
                    intent.putExtra("check_type",1);
                }
                else if (join_status ==0 || join_status ==2 ){//未加入
                    intent.putExtra("check_type",0);
                }
                startActivity(intent);
                break;

            case R.id.tv_oneItem: //一项

                // The owner sees this item as the edit entry, and the group's tag is passed as a
                // string. For non-owners the label was set from join_status when the popup was
                // last opened.
                if (groupData.getUid() == CINAPP.getInstance().getUId()){ //群主
                    intent = new Intent(getApplicationContext(), CreateCircleGroupActivity.class);
                    intent.putExtra("gid",gid);
                    intent.putExtra("tag_id",""+groupData.getTag());
                    intent.putExtra("groupData",groupData);
                    startActivity(intent);
                }
                else if (join_status == 0){
                    llPop.setVisibility(View.VISIBLE);
                }
                else if (join_status == 1){
                    showAlertDialog("是否确认退出该群",  "退出", "取消", 2);
                }
                else if (join_status == 2){
                    CINAPP.toastMsg("审核中...");
                }

                // Runs after every branch, including the owner's navigation; morePop is non-null
                // here because these items exist only inside the popup.
                morePop.dismiss();
                break;
            case R.id.tv_twoItem: //二项

                // Only the owner can reach this item, since morePop hides it for everyone else.
                showAlertDialog("是否确认解散该群",  "确认", "取消", 1);
                morePop.dismiss();
                break;
        }
    }

    /**
     * 更多弹框
     */
    @SuppressLint("NewApi")
    private void morePop() {
        // The popup is rebuilt whenever it is opened, so its labels reflect the owner check and
        // join_status at that moment.
        if (morePop == null || !morePop.isShowing()) {
            morePop = new PopupWindow(this);

            // Inflated without a parent because the PopupWindow supplies the container.
            View contentView = LayoutInflater.from(this).inflate(R.layout.group_more_pop_view, null);

            tv_oneItem = (TextView) contentView.findViewById(R.id.tv_oneItem);
            tv_oneItem.setOnClickListener(this);
            tv_twoItem = (TextView) contentView.findViewById(R.id.tv_twoItem);
            tv_twoItem.setOnClickListener(this);
            pop_line = (TextView) contentView.findViewById(R.id.pop_line);

            // Non-owners lose the second item and its divider, and the first item reads apply for
            // status 0 or 2, quit for status 1. With status 2 it therefore reads apply, but
            // tapping it only shows the under-review toast. The owner keeps the layout's default
            // labels.
            if (groupData.getUid() != CINAPP.getInstance().getUId()){ //非群主
                pop_line.setVisibility(View.GONE);
                tv_twoItem.setVisibility(View.GONE);
                if (join_status == 0 ||join_status == 2 ){
                    tv_oneItem.setText("申请加入");
                }
                else if (join_status == 1){
                    tv_oneItem.setText("退出群组");
                }
            }

            // 创建PopupWindow对象
            morePop = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            morePop.setBackgroundDrawable(new ColorDrawable(0x40000000));
        }
        // Anchored directly under the title bar with zero offsets; the four-argument overload with
        // a gravity needs API 19, which the NewApi suppression above covers.
        if (!morePop.isShowing()) {
            morePop.showAsDropDown(rlHeadTitle, 0, 0, 5);
        }
    }

    //获取群成员
    private void  getGroupMember() {
        // Only page 1 is requested, so the header shows the first page of members; the full list
        // is on CircleGroupMemberListActivity.
        mClient.getBuilder()
                .url("https://app.service.example/index.php/question/question_group/get_group_member_list")
                .putParams("page","1")
                .putParams("gid", "" + gid)
                .putParams("uid",""+CINAPP.getInstance().getUId())
                .putParams("token",""+CINAPP.getInstance().getToken())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getGroupMember", response);
                        Gson gson = new Gson();
                        // The body is parsed twice: first as the common envelope to read the code,
                        // then, only on 200, as the typed member payload. Any other code leaves
                        // the list untouched.
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200){  //返回200 为成功

                            GetGroupMemberData getList = gson.fromJson(response, GetGroupMemberData.class);
                            // Clearing and refilling in place keeps peopleData the list that
                            // onItemClick indexes by position.
                            peopleData.clear();
                            peopleData.addAll(getList.getData());

                            circleGroupPeopleListAdapter.updata(peopleData);
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        // Failures are only logged; the list keeps whatever it showed before.
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    //获取群信息和数据统计
    private void  getGroupInfo() {
        mClient.getBuilder()
                .url("https://app.service.example/index.php/question/question_group/get_group_info")
                .putParams("gid", "" + gid)
                .putParams("uid",""+CINAPP.getInstance().getUId())
                .putParams("token",""+CINAPP.getInstance().getToken())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getGroupInfo", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200){  //返回200 为成功

                            GetGroupInfoData getList = gson.fromJson(response, GetGroupInfoData.class);
                            // Stored before setData so later owner checks in onClick and morePop
                            // use the loaded uid rather than the placeholder.
                            groupData = getList.getData();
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
     * Fills the header from one info payload and swaps in its collect list as the RecyclerView
     * rows. It is called on each successful getGroupInfo, including reloads triggered by the
     * refresh event.
     */
    public  void setData(GetGroupInfoData.DataBean data){

        GlideUtils.loadImageViewRound(this, data.getLogo(), img_logo);
        tv_name.setText(data.getName());
        tv_summary.setText(data.getSummary());
        tv_members.setText("成员："+data.getMembers());

        // For the owner only the button label changes; join_status is not read from the payload
        // and the more icon stays visible.
        if (data.getUid() == CINAPP.getInstance().getUId()){
            tv_operation.setText("解散该群");
        }
        else {
            // Status 0 or 2 hides the more icon, leaving tv_operation as the only action; status 2
            // also swaps the button background. For example, a returned 2 shows the pending label,
            // and tapping it then does nothing.
            join_status = data.getJoin_status();
            if (join_status == 0){
                tv_operation.setText("申请加入");
                tv_operation.setVisibility(View.VISIBLE);
                imgRight.setVisibility(View.GONE);
            }
            else if (join_status == 1){
                tv_operation.setText("退出该群");
            }
            else if (join_status == 2){
                tv_operation.setText("正在审核");
                tv_operation.setBackground(getResources().getDrawable(R.drawable.group_button_bg2));
                tv_operation.setVisibility(View.VISIBLE);
                imgRight.setVisibility(View.GONE);
            }
        }
        // Concatenating with an empty string picks the CharSequence overload of setText; passing
        // an int would be treated as a string resource id.
        tv_entry_num.setText(""+data.getEntry_num());
        tv_reply_num.setText(""+data.getReply_num());
        tv_line_time.setText(""+data.getTime());

        tv_avag_entry_num.setText(""+data.getAvag_entry_num());
        tv_avag_reply_num.setText(""+data.getAvag_reply_num());
        tv_avag_time.setText(""+data.getAvag_time());

        // The field now refers to the payload's own list, and setNewData hands that list to the
        // adapter.
        mData = data.getCollect();
        groupDataStatisticsAdapter.setNewData(mData);

    }

    // 提示框
    private void showAlertDialog(String msg, String positive, String negative, final int type) {

        // type chooses what the positive button does: 1 dissolves the group, 2 quits it. The
        // negative button only closes the dialog.
        DialogUIUtils.showAlert(this, "提示", msg, "", "", positive, negative, false, true, false, new DialogUIListener() {
            @Override
            public void onPositive() {
                switch (type) {
                    case 1: //解散这个群
                        releaseGroup();

                        break;
                    case 2: //退出这个群
                        outGroup();

                        break;
                }
            }

            @Override
            public void onNegative() {

            }
        }).show();
    }

    //解散这个群
    private void  releaseGroup() {
        // Sent as POST. Any parsed response shows the server's message as a toast, and only code
        // 200 posts the refresh event and closes the screen.
        mClient.postBuilder()
                .url("https://app.service.example/index.php/question/question_group/release_group")
                .putParams("gid", "" + gid)
                .putParams("uid",""+CINAPP.getInstance().getUId())
                .putParams("token",""+CINAPP.getInstance().getToken())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getGroupInfo", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg( returnData.getMsg());
                        if (returnData.getCode() == 200){  //返回200 为成功
                            // This activity's own POSTING subscriber receives the event within
                            // this post call, so getGroupInfo is requested just before finish
                            // runs.
                            EventBus.getDefault().post(new FirstEvent("CircleGroupRefresh"));
                            CircleGroupDetailsActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // A transport failure shows a generic retry toast and keeps the screen
                        // open.
                        CINAPP.toastMsg("操作失败，请稍后重试");
                    }
                });
    }

    //退出这个群
    private void  outGroup() {
        // Same contract as releaseGroup, sent to the quit endpoint.
        mClient.postBuilder()
                .url("https://app.service.example/index.php/question/question_group/out_group")
                .putParams("gid", "" + gid)
                .putParams("uid",""+CINAPP.getInstance().getUId())
                .putParams("token",""+CINAPP.getInstance().getToken())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getGroupInfo", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg( returnData.getMsg());
                        if (returnData.getCode() == 200){  //返回200 为成功
                            EventBus.getDefault().post(new FirstEvent("CircleGroupRefresh"));
                            CircleGroupDetailsActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        CINAPP.toastMsg("操作失败，请稍后重试");
                    }
                });
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        // Messages other than the refresh string are ignored; the reload runs on whichever thread
        // posted the event.
        if (event.getMsg().equals("CircleGroupRefresh")){
            getGroupInfo();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so events stop reaching this destroyed
        // activity.
        EventBus.getDefault().unregister(this);

    }
}
