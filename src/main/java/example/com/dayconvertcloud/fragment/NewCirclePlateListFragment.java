/*
 * Shows community plates: a header with the plates the user follows in a nested list, above the
 * full list of all plates. Loading is a chain: getMyFocus fills the header and then calls
 * getAllTags, which fills the outer list and, on a 200 reply, stops the refresh indicator. The
 * chain starts from init, pull-to-refresh, a "CirclePlateFocus" or "login_ing" event, and each
 * successful set_focus reply. Tapping a plate in either list opens its content list with the
 * plate's title and id. Tapping its img_focus view posts to set_focus.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.leelay.freshlayout.verticalre.VRefreshLayout;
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

/**
 * 社区板块
 */

public class NewCirclePlateListFragment extends Fragment implements VRefreshLayout.OnRefreshListener {
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.mRefreshLayout)
    VRefreshLayout mRefreshLayout;

    /**
     * Replaced by a new list on each 200 reply. The click handlers read the field at tap time, so
     * they index the latest list.
     */
    private List<GetTagsData.DataBean> focusData = new ArrayList<>();
    private List<GetAllTagsData.DataBean.AllBean> allData = new ArrayList<>();
    private NewCommunityFocusAdapter focusAdapter;
    private NewCommunityAllAdapter allAdapter;
    /**
     * Nested list inside headView that shows followed plates. It is hidden when the user follows
     * none, and tv_prompt is shown instead.
     */
    private RecyclerView rv_myfocus;
    private Intent intent;
    private View headView;
    private TextView tv_focus_size,tv_all_size,tv_prompt;
    private LinearLayoutManager linearLayoutManager;
    private OkHttpCommonClient mClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_circle_platelist, null);
        ButterKnife.bind(this,view);
        // onCreateView can run more than once on one instance, and EventBus throws on a second
        // register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init();
        return view;
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        mRefreshLayout.addOnRefreshListener(this);
        linearLayoutManager=new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(linearLayoutManager);

        // Inflated against rvList's parent only to get layout params (attachToRoot false). The
        // adapter adds it as a header below.
        headView = getActivity().getLayoutInflater().inflate(R.layout.new_community_head, (ViewGroup) rvList.getParent(), false);
        tv_focus_size = (TextView) headView.findViewById(R.id.tv_focus_size);
        tv_all_size = (TextView) headView.findViewById(R.id.tv_all_size);
        tv_prompt = (TextView) headView.findViewById(R.id.tv_prompt);
        rv_myfocus = (RecyclerView) headView.findViewById(R.id.rv_myfocus);

        rv_myfocus.setLayoutManager(new LinearLayoutManager(getActivity()));
        focusAdapter = new NewCommunityFocusAdapter(focusData);
        focusAdapter.setIsFocus(1);
        // Keeps the nested list from taking focus inside the outer list.
        rv_myfocus.setFocusable(false);
        rv_myfocus.setAdapter(focusAdapter);
        rv_myfocus.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), CircleContntListActivity.class);
                intent.putExtra("title", focusData.get(position).getTag());
                intent.putExtra("tag_id", focusData.get(position).getId());
                startActivity(intent);
            }
        });
        // img_focus taps in both lists go to the same setfocus call with the plate's id. The
        // server's reply reports the outcome.
        focusAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_focus:
                        setfocus(focusData.get(position).getId());
                        break;
                }
            }
        });

        allAdapter = new NewCommunityAllAdapter(allData);
        // headView sits above the plate rows in the outer list, so the followed plates scroll
        // together with the full list.
        allAdapter.addHeaderView(headView);
        rvList.setAdapter(allAdapter);
        // Reads allData at tap time, so it indexes whatever list the last getAllTags reply stored.
        rvList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(getActivity(), CircleContntListActivity.class);
                intent.putExtra("title", allData.get(position).getTag());
                intent.putExtra("tag_id", allData.get(position).getId());
                startActivity(intent);
            }
        });
        allAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.img_focus:
                        setfocus(allData.get(position).getId());
                        break;
                }
            }
        });
        // Loading starts with the followed plates; getAllTags runs after that call gets code 200
        // or fails.
        getMyFocus();
    }

    @Override
    public void onRefresh() {
        // Re-runs the whole chain. The indicator stops only when getAllTags gets a 200 reply.
        getMyFocus();
    }

    private void getMyFocus() {
        mClient.getBuilder()
                .url("https://app.cloudhost.example/index.php/question/tag/get_my_focus")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getMyFocus", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetTagsData data = gson.fromJson(response, GetTagsData.class);
                            // focusData is reassigned here rather than refilled, and setNewData
                            // gives the adapter the new list. If the reply is empty, the adapter
                            // keeps its old rows, but rv_myfocus is hidden so they can't be
                            // tapped.
                            focusData = data.getData();
                            if (data.getData().size() > 0) {
                                tv_prompt.setVisibility(View.GONE);
                                rv_myfocus.setVisibility(View.VISIBLE);
                                focusAdapter.setNewData(focusData);
                            } else {
                                tv_prompt.setVisibility(View.VISIBLE);
                                rv_myfocus.setVisibility(View.GONE);
                            }

                            getAllTags();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                        // A failed followed-plates request still loads the full list and leaves
                        // the header as it was.
                        getAllTags();
                    }
                });

    }

    private void getAllTags() {

        mClient.getBuilder()
                .url("https://app.cloudhost.example/index.php/question/question/get_tag_list")
                .putParams("type", "0")
                .putParams("uid", CINAPP.getInstance().getUId() + "")
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("getAllTags", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        if (returnData.getCode() == 200) {
                            GetAllTagsData getList = gson.fromJson(response, GetAllTagsData.class);
                            // getData().getAll() picks the full-list part of the reply. It
                            // replaces both allData and the adapter's rows.
                            allData = getList.getData().getAll();
                            allAdapter.setNewData(allData);
                            // This is the only call in this file that stops the refresh indicator,
                            // so a refresh ends only when this request returns 200.
                            mRefreshLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }


    /**
     * Posts the follow change for one plate. It shows the server's msg as a toast whatever the
     * code is, then reloads both lists through getMyFocus so they reflect the new state.
     */
    private void setfocus(int tag_id) {
        mClient.postBuilder()
                .url("https://app.cloudhost.example/index.php/question/tag/set_focus")
                .putParams("uid", "" + CINAPP.getInstance().getUId())
                .putParams("tag_id", "" + tag_id)
                .builder()
                .enqueue(new StringResponse() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("setfocus", response);
                        Gson gson = new Gson();
                        ReturnData returnData = gson.fromJson(response, ReturnData.class);
                        CINAPP.toastMsg(returnData.getMsg());
                        getMyFocus();
                    }

                    @Override
                    public void onFailure(Object errorObj) {
                        Log.e("aaa", errorObj.toString());
                    }
                });
    }

    /**
     * Sticky, so the last posted FirstEvent also reaches this fragment when it registers. It runs
     * on the posting thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEventPost(FirstEvent event) {
        // 更新界面
        if (event.getMsg().equals("CirclePlateFocus")||event.getMsg().equals("login_ing")) {
            getMyFocus();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView. Events keep arriving until the fragment itself
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
