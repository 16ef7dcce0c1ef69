/*
 * Builds a tabbed pager whose tabs come from a tag list fetched when the view is created, with a
 * search button and three header entries above it. init attaches this fragment as the click
 * listener for those four views, then calls getTags. On a code 200 reply, getTags replaces
 * tagsList and setData builds one AskingFragment page per tag. Search opens for anyone; the other
 * three entries require a non-zero uid and otherwise open LoginActivity.
 */
package example.com.dayconvertcloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.activity.AddSeminarActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.MyFocusQuestionActivity;
import example.com.dayconvertcloud.activity.MyQuestionActivity;
import example.com.dayconvertcloud.activity.SeekActivity;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.json.ReturnData;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends Fragment implements View.OnClickListener{

    @BindView(R.id.tabLayout)
    SmartTabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.ll_me)
    LinearLayout llMe;
    @BindView(R.id.ll_focus)
    LinearLayout llFocus;
    @BindView(R.id.ll_do)
    LinearLayout llDo;
    @BindView(R.id.img_right)
    ImageView imgRight;

    /**
     * Its order sets the tab order, and its size sets the page count and the offscreen limit.
     */
    private List<GetTagsData.DataBean> tagsList = new ArrayList<>();
    private FragmentPagerItems pages;
    private FragmentPagerItemAdapter adapter;

    private OkHttpCommonClient mClient;

    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, null);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Must run after ButterKnife.bind, because it uses the bound views.
     */
    private void init() {
        mClient = OkHttpCommonClient.getInstance();  //初始化 OkHttp网络请求
        mClient.setOkhttpClient(CINAPP.okHttpClient);

        imgRight.setOnClickListener(this);
        llMe.setOnClickListener(this);
        llFocus.setOnClickListener(this);
        llDo.setOnClickListener(this);

        getTags();
    }

    @Override
    public void onClick(View v) {
        // For the three header entries, a uid of 0 opens LoginActivity and returns early, so the
        // target screen is not started.
        switch (v.getId()){
            case R.id.img_right:
                startActivity(new Intent(getActivity(), SeekActivity.class));
                break;
            case R.id.ll_me:
                if(CINAPP.getInstance().getUId() == 0){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    return;
                }
                intent = new Intent(getActivity(), MyQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_focus:
                if(CINAPP.getInstance().getUId() == 0){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    return;
                }
                intent = new Intent(getActivity(), MyFocusQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_do:
                if(CINAPP.getInstance().getUId() == 0){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    return;
                }
                intent = new Intent(getActivity(), AddSeminarActivity.class);
                startActivity(intent);
                break;
        }
    }

    //获取标签
    private void getTags(){
        // Sent without parameters, once for each onCreateView.
        mClient.getBuilder().url("https://app.service.example/index.php/question/question/get_tags")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String response) {
                Log.e("getTags",response);

                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(response,ReturnData.class);
                // A failure or a code other than 200 never calls setData, so no pager adapter or
                // tabs are created.
                if(returnData.getCode() == 200){
                    GetTagsData getList = gson.fromJson(response,GetTagsData.class);
                    // Replaces any earlier tags. setData builds one tab per entry.
                    tagsList.clear();
                    tagsList.addAll(getList.getData());
                    setData();
                }
            }

            @Override
            public void onFailure(Object errorObj) {
                Log.e("aaa",errorObj.toString());
            }
        });
    }

    private void setData(){
        // Each call builds a fresh item list and a fresh adapter. getChildFragmentManager is used
        // because the pages are fragments nested inside this fragment.
        pages = new FragmentPagerItems(getActivity());
        for (int i = 0; i < tagsList.size(); i++) {
            // For example, a tag with id 7 and tag text "X" becomes a tab titled "X" whose
            // AskingFragment receives tag_id 7 in its arguments.
            pages.add(FragmentPagerItem.of(tagsList.get(i).getTag(), AskingFragment.class, new Bundler().putInt("tag_id", tagsList.get(i).getId()).get()));
        }

        adapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        // Attached after the adapter is set, so the tab strip can read the page titles.
        tabLayout.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(tagsList.size());  //保留所有标签页
    }
}
