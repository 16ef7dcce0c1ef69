/*
 * Shows a pull-to-refresh list of circle tags, either the user's focused tags or all tags, chosen
 * by the int 'type' argument. init builds the adapter for that mode and starts the first load.
 * Tapping a tag opens CircleContntListActivity, and tapping its focus icon toggles focus through
 * setfocus. setfocus posts a 'CircleFocus' event, which makes each registered instance of this
 * fragment and the post list fragment reload.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.CircleContntListActivity;
import example.com.dayconvertcloud.adapter.NewCommunityAllAdapter;
import example.com.dayconvertcloud.adapter.NewCommunityFocusAdapter;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetAllTagsData;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * 0 selects the focused-tags list and 1 the all-tags list. Any other value sets no adapter,
     * and refreshes and events then do nothing.
     */
    private int type;
    private OkHttpCommonClient mClient;
    private NewCommunityFocusAdapter focusAdapter;
    private NewCommunityAllAdapter allAdapter;
    /**
     * Reassigned by each successful response; the click handlers read these fields, so they stay
     * aligned with what the adapter was last given.
     */
    private List<GetTagsData.DataBean> focusData = new ArrayList<>();
    private List<GetAllTagsData.DataBean.AllBean> allData = new ArrayList<>();
    private Intent intent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_list,null);
        ButterKnife.bind(this,view);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The fragment must be created with an arguments Bundle; a missing 'type' key reads as 0,
        // which selects the focused list.
        type = getArguments().getInt("type");
        Log.e("aaa",type+"---------");
        init(view);
        return view;
    }

    private void init(View view) {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        refreshLayout.setOnRefreshListener(this);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Each branch wires its own adapter and data list, starts its first load and attaches a
        // child-click handler for the focus icon.
        if (type==0){
            focusAdapter = new NewCommunityFocusAdapter(focusData);
            focusAdapter.setIsFocus(1);
            rvList.setAdapter(focusAdapter);
            getMyFocus();
            focusAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.img_focus:
                            // Toggles focus on the tapped tag by id; the list is reloaded through
                            // the resulting CircleFocus event, not here.
                            setfocus(focusData.get(position).getId());
                            break;
                        default:
                            break;
                    }
                }
            });
        }else if (type==1){
            allAdapter = new NewCommunityAllAdapter(allData);
            rvList.setAdapter(allAdapter);
            getAllTags();
            allAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    switch (view.getId()) {
                        case R.id.img_focus:
                            setfocus(allData.get(position).getId());
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        // One click handler serves both modes and picks the list by type; the title and tag_id
        // extras identify the tag whose content list opens.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(),CircleContntListActivity.class);
                if (type==0){
                    intent.putExtra("title",focusData.get(position).getTag());
                    intent.putExtra("tag_id",focusData.get(position).getId());
                    startActivity(intent);
                }else if (type==1){
                    intent.putExtra("title",allData.get(position).getTag());
                    intent.putExtra("tag_id",allData.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (type==0){
            getMyFocus();
        }else if (type==1){
            getAllTags();
        }
    }

    //获取关注的标签
    private void getMyFocus(){
        mClient.getBuilder()
                .url("https://api.circleapp.example/index.php/question/tag/get_my_focus")
                .putParams("uid",""+CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyFocus",response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response,ReturnData.class);
                        // A non-200 code keeps the previous list on screen.
                        if (returnData.getCode()==200){
                            GetTagsData data = gson.fromJson(response,GetTagsData.class);
                            focusData = data.getData();
                            focusAdapter.setNewData(focusData);
                        }
                        // The spinner is stopped whatever the code is, and on failure too.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa",errorObj.toString());
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    //全部标签
    private void getAllTags(){
        // Requests the tag list with type fixed at "0" plus the user's uid, and keeps only the
        // 'all' part of the response.
        mClient.getBuilder()
                .url("https://api.circleapp.example/index.php/question/question/get_tag_list")
                .putParams("type","0")
                .putParams("uid",""+CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getAllTags",response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response,ReturnData.class);
                        if (returnData.getCode()==200){
                            GetAllTagsData getList = gson.fromJson(response,GetAllTagsData.class);
                            allData = getList.getData().getAll();
                            allAdapter.setNewData(allData);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa",errorObj.toString());
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    //关注/取消标签
    private void setfocus(int tag_id){
        // Sends a POST. The server's message is toasted whatever its code, and CircleFocus is
        // posted after any parsed response, so both tag lists and the post list reload. Network
        // failures are only logged.
        mClient.postBuilder()
                .url("https://api.circleapp.example/index.php/question/tag/set_focus")
                .putParams("uid",""+CINAPP.getInstance().getUId())
                .putParams("tag_id",""+tag_id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("setfocus",response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response,ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        EventBus.getDefault().post(new FirstEvent("CircleFocus"));
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa",errorObj.toString());
                    }
                });
    }

    /**
     * Reloads this instance's list when focus changes; sticky delivery also runs it on register if
     * a sticky CircleFocus was posted earlier.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event){
        if (event.getMsg().equals("CircleFocus")){
            if (type==0){
                getMyFocus();
            }else if (type==1){
                getAllTags();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
