/*
 * Shows another user's profile page, identified by the "uid" extra. The header is filled at once
 * from the intent's name and avatar extras. init then fetches the full user record; on a 200
 * reply, setData builds the tag chips, the follow button state, the tab pages and the send
 * button's visibility from that record. The follow button posts to a single endpoint, and the
 * reply's message text, not a flag, decides how the button is redrawn. userData starts as an empty
 * bean, so actions taken before the reply read default values.
 */
package example.com.dayconvertcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.builder.PostBuilder;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.adapter.PersonalHomePagerAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.fragment.LiveHistoryFragment;
import example.com.dayconvertcloud.fragment.RecruitmentFragment;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.json.UserInfo;
import example.com.dayconvertcloud.utils.GlideUtils;
import example.com.dayconvertcloud.view.FlowLayout;

//个人首页
public class PersonalHomePageActivity extends AppCompatActivity implements View.OnClickListener{

    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.rel)
    RelativeLayout rel;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_focus)
    TextView tvFocus;
    @BindView(R.id.flowlayout)
    FlowLayout flowlayout;
    @BindView(R.id.tabLayout)
    XTabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    /**
     * Id of the profile being viewed; it is 0 when the extra is missing. It is sent as user_id
     * when loading and as buid when following, and it is passed to every tab fragment.
     */
    private int uid;
    private String head_url;
    private String user_name;
    private OkHttpCommonClient mClient;
    /**
     * Starts as an empty bean, so a tap on tv_send before userInfo returns reads default values
     * rather than a null. A successful reply replaces the whole object.
     */
    private UserInfo.DataBean userData = new UserInfo.DataBean();
    private PersonalHomePagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_home_page);
        ButterKnife.bind(this);
        uid = getIntent().getIntExtra("uid", 0);
        head_url = getIntent().getStringExtra("head_url");
        user_name = getIntent().getStringExtra("user_name");
        init();
    }

    private void init() {
        // The shared client must be given the app-wide OkHttpClient before userInfo or addFocus
        // enqueue any request.
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        // The avatar and name come from the extras, so they appear before the network reply;
        // setData never rewrites them.
        GlideUtils.loadImageViewRound(this,head_url,imgHead);
        tvName.setText(user_name);
        userInfo();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_send:
                intent = new Intent(getApplicationContext(),SubscribeTrainChatActivity.class);
                // setData hides this button when teacher_id is 0, so a visible button means a
                // loaded record with a nonzero teacher id.
                intent.putExtra("teacherId",userData.getTeacher_id());
                intent.putExtra("u_name",userData.getUsername());
                intent.putExtra("refer_log","0");
                startActivity(intent);
                break;
            case R.id.tv_focus:
                addFocus();
                break;
        }
    }

    /**
     * Loads the full profile for uid using the current session token. Only a code of 200 goes on
     * to setData. Any other code, or a failure, is just logged, and the page keeps the header
     * taken from the extras.
     */
    private void userInfo(){
        mClient.getBuilder().url("https://app.sample-host.example/index.php/api/User/userInfo")
                .putParams("user_id",""+uid)
                .putParams("token",""+CINAPP.getInstance().getToken())
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("userInfo",response);
                Gson gson = new Gson();
                // The reply is parsed twice: first as ReturnData to read the code, then as
                // UserInfo for the payload.
                ReturnData returnData = gson.fromJson(response,ReturnData.class);
                if (returnData.getCode()==200){
                    UserInfo data = gson.fromJson(response,UserInfo.class);
                    userData=data.getData();
                    setData();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }
    private void setData(){
        setFlow();
        // Only the followed style is applied here. When is_focus is not 1, the button keeps
        // whatever its layout defines.
        if (userData.getIs_focus()==1){
            tvFocus.setText("已关注");
            tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
            tvFocus.setTextColor(getResources().getColor(R.color.white));
        }
        // userInfo is called only from init, so the adapter and tabs are built once per page. Each
        // tab is added to the adapter and to the tab layout in the same order.
        viewPagerAdapter = new PersonalHomePagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(LiveHistoryFragment.newInstance(),"直播历史",uid);
        tabLayout.addTab(tabLayout.newTab().setText("直播历史"));
        // Group 4 is the only case that adds a second page. For example, group 4 gives the
        // live-history and recruitment tabs, while any other group gives only live history.
        if (userData.getGroup()==4){//4 我是企业vip功能
            viewPagerAdapter.addFragment(RecruitmentFragment.newInstance(),"企业招聘",uid);
            tabLayout.addTab(tabLayout.newTab().setText("企业招聘"));
        }
        viewpager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewpager);
        if (userData.getTeacher_id()==0){
            tvSend.setVisibility(View.GONE);
        }else {
            tvSend.setVisibility(View.VISIBLE);
        }
    }
    private void setFlow(){
        // Existing chips are cleared first so that a repeated call does not duplicate the tags.
        flowlayout.removeAllViews();
        for (int i=0;i<userData.getTag().size();i++){
            View view = getLayoutInflater().inflate(R.layout.personal_tags_view,flowlayout,false);
            TextView tv = (TextView) view.findViewById(R.id.tv_tag);
            tv.setText(userData.getTag().get(i));
            flowlayout.addView(view);
        }
    }
    /**
     * The same request both follows and unfollows. uid is the logged-in user and buid is the
     * viewed profile. The desired state is not sent, so the outcome is read back from the reply
     * message.
     */
    private void addFocus(){

        ((PostBuilder)((PostBuilder)mClient.postBuilder().url("https://app.sample-host.example/index.php/api/user_focus/add_focus")
                .putParams("uid",""+ CINAPP.getInstance().getUId()))
                .putParams("token",""+CINAPP.getInstance().getToken()))
                .putParams("buid",uid+"")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("addFocus",response);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response,ReturnData.class);
                // The message text is compared against the exact strings for "followed" and
                // "unfollowed", and is_focus is mirrored locally. Any other message leaves the
                // button unchanged but is still shown as a toast.
                if (returnData.getMsg().equals("关注成功")){
                    tvFocus.setText("已关注");
                    tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg));
                    tvFocus.setTextColor(getResources().getColor(R.color.white));
                    userData.setIs_focus(1);
                }else if (returnData.getMsg().equals("取消关注成功")){
                    tvFocus.setText("关注");
                    tvFocus.setBackground(getResources().getDrawable(R.drawable.host_live_focus_bg2));
                    tvFocus.setTextColor(getResources().getColor(R.color.focus_red));
                    userData.setIs_focus(0);
                }
                Toast.makeText(getApplicationContext(), returnData.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa", errorObj.toString());
            }
        });
    }
}
