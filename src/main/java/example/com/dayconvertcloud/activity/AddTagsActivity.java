/*
 * Lets the user pick tags for a question and then submit it. Server tags and the user's own cached
 * tags appear as two flow layouts of toggleable chips. The title, pics and preselected tag_id come
 * from the launching Intent. init loads the cached personal tags and clears their selection, then
 * requests the server list asynchronously. Selection is held in each DataBean's is_up value (1
 * means selected), and every toggle rebuilds its whole layout from the list. A successful post
 * sends a FirstEvent on EventBus and closes the screen.
 */
package example.com.dayconvertcloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rachel.okhttplib.OkHttpCommonClient;
import com.rachel.okhttplib.callback.StringResponse;

import example.com.dayconvertcloud.R;
import example.com.dayconvertcloud.application.CINAPP;
import example.com.dayconvertcloud.asimplecache.ACache;
import example.com.dayconvertcloud.base.SlidingActivity;
import example.com.dayconvertcloud.interfaces.FirstEvent;
import example.com.dayconvertcloud.json.GetTagsData;
import example.com.dayconvertcloud.json.ReturnData;
import example.com.dayconvertcloud.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 给提问添加标签
 */
public class AddTagsActivity extends SlidingActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ed_tag)
    EditText edTag;
    @BindView(R.id.tv_add)
    TextView tvAdd;
    @BindView(R.id.flowlayout)
    FlowLayout flowlayout;
    private OkHttpCommonClient mClient;
    /**
     * title and pics come from the Intent extras; tags is rebuilt on each submit as the
     * comma-joined names of the selected tags.
     */
    private String title, pics, tags;
    /**
     * Id of the server tag to preselect when the list arrives; 0 when the extra is absent.
     */
    private int tag_id;
    /**
     * Server tags, filled only by a successful getTags response.
     */
    private List<GetTagsData.DataBean> tagsList = new ArrayList<>();
    @BindView(R.id.ll_my_tag)
    LinearLayout llMyTag;
    @BindView(R.id.my_flowlayout)
    FlowLayout myFlowlayout;
    private ACache mCache;
    /**
     * The user's own tags; init replaces this with the cached list, which can be null, so every
     * use checks for null.
     */
    private List<GetTagsData.DataBean> myTags=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tags);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra("title");
        pics = getIntent().getStringExtra("pics");
        tag_id = getIntent().getIntExtra("tag_id", 0);
        init();
    }

    private void init() {
        mClient = OkHttpCommonClient.getInstance();
        mClient.setOkhttpClient(CINAPP.okHttpClient);
        tvTitle.setText("说几句");
        tvRight.setText("提交");
        tvRight.setVisibility(View.VISIBLE);
        mCache=ACache.get(this);
        // The cast relies on the cache entry being the List of DataBean that setRecord stores
        // under the same key.
        myTags= (List<GetTagsData.DataBean>) mCache.getAsObject("myTags");
        // Cached tags keep whatever is_up they were saved with, so all are cleared to start
        // unselected.
        if(myTags!=null&&myTags.size()>0){
            for (int i = 0; i <myTags.size() ; i++) {
                myTags.get(i).setIs_up(0);
            }
        }
        // getTags is asynchronous, so setMyFlow draws the cached tags before the server tags
        // appear.
        getTags();
        setMyFlow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_right:
                // Disabled to block a second submit; it is re-enabled on an empty selection, a
                // non-200 reply or a failed request.
                tvRight.setEnabled(false);
                tags="";
                // Server and personal tags are merged so a selection in either layout counts.
                List<GetTagsData.DataBean> list = new ArrayList<>();
                list.addAll(tagsList);
                if(myTags!=null&&myTags.size()>0){
                    list.addAll(myTags);
                }
                if (list.isEmpty()) {
                    Toast.makeText(AddTagsActivity.this.getApplicationContext(), "请选择最少一个标签", Toast.LENGTH_SHORT).show();
                    tvRight.setEnabled(true);
                }
                // Each selected name is appended with a trailing comma, so selecting "a" and "b"
                // gives "a,b,". Only at the last index is the result checked, so addQuestion runs
                // at most once. An empty list skips the loop, and the toast above covers that
                // case.
                for (int i = 0; i <list.size() ; i++) {
                    if(list.get(i).getIs_up()==1){
                        tags=tags+list.get(i).getTag()+",";
                    }
                    if (i==list.size()-1){
                        if (TextUtils.isEmpty(tags)) {
                            Toast.makeText(AddTagsActivity.this.getApplicationContext(), "请选择最少一个标签", Toast.LENGTH_SHORT).show();
                            tvRight.setEnabled(true);
                        }else{
                            addQuestion();
                        }
                    }

                }
                break;
            case R.id.tv_add:
                if (TextUtils.isEmpty(edTag.getText().toString())) {
                    Toast.makeText(AddTagsActivity.this.getApplicationContext(), "请填写标签", Toast.LENGTH_SHORT).show();
                } else {
                    // A typed tag becomes a new bean holding only its name.
                    GetTagsData.DataBean tag=new GetTagsData.DataBean();
                    tag.setTag(edTag.getText().toString());
                    edTag.setText("");
                    setRecord(tag);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Fetches the tag list. The body is parsed first as ReturnData to read the code, and again as
     * GetTagsData only when the code is 200. Other codes and failures only log, which leaves the
     * server layout empty.
     */
    private void getTags() {
        mClient.getBuilder().url("https://app.cloudservice.example/index.php/question/question/get_tags")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {
                Log.e("getTags",body);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(body, ReturnData.class);
                if (returnData.getCode() == 200) {
                    GetTagsData getList = gson.fromJson(body, GetTagsData.class);
                    // addAll appends, so a second getTags call would duplicate the chips.
                    tagsList.addAll(getList.getData());
                    setFlow();
                }
            }
            @Override
            public void onFailure(Object obj) {
                Log.e("aaa", obj.toString());
            }
        });
    }
    /**
     * Rebuilds every server chip from tagsList; selected chips get the highlight background and
     * white text.
     */
    private void setFlow() {
        flowlayout.removeAllViews();
        for (int i = 0; i < tagsList.size(); i++) {
            // This runs on every rebuild, so the chip whose id equals tag_id is set back to
            // selected even after a tap set it to 0.
            if(tagsList.get(i).getId()==tag_id){
                tagsList.get(i).setIs_up(1);
            }
            View view = getLayoutInflater().inflate(R.layout.ask_tags_view, flowlayout, false);
            TextView tv =  view.findViewById(R.id.tv_tag);
            tv.setText(tagsList.get(i).getTag());
            if (tagsList.get(i).getIs_up()==1){
                tv.setBackground(getResources().getDrawable(R.drawable.search_label_bg2));
                tv.setTextColor(getResources().getColor(R.color.white));
            }
            // The position is stored as the view tag so the click handler can find its bean;
            // indices stay valid because the whole layout is rebuilt after each change.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int j= (int) v.getTag();
                    if(tagsList.get(j).getIs_up()==0){
                        tagsList.get(j).setIs_up(1);
                    }else{
                        tagsList.get(j).setIs_up(0);
                    }
                    setFlow();
                }
            });
            flowlayout.addView(view);
        }
    }

    /**
     * Adds a typed tag to myTags and writes the list to the cache unless a tag with an equal name
     * already exists. A null or empty list takes the bean directly. The personal layout is redrawn
     * in every case.
     */
    private void setRecord(GetTagsData.DataBean tag){
        int type=0;
        if (myTags == null) {
            myTags = new ArrayList<>();
            myTags.add(tag);
            mCache.put("myTags",(Serializable) myTags);
        }else if(myTags.size()==0){
            myTags.add(tag);
            mCache.put("myTags",(Serializable) myTags);
        }else{
            // The whole list is scanned and type becomes 1 on any name match; the decision is made
            // once, at the last index.
            for (int i = 0; i <myTags.size() ; i++) {
                if(tag.getTag().equals(myTags.get(i).getTag())){
                    type=1;
                }
                if(i==myTags.size()-1){
                    if(type==1){
                        Log.e("aaa","有保存记录,不再保存");
                    }else{
                        myTags.add(tag);
                        mCache.put("myTags",(Serializable) myTags);
                    }
                }
            }

        }
        setMyFlow();
    }

    /**
     * Hides the personal section when there are no cached tags, otherwise rebuilds it. Selected
     * chips get only the highlight background here, not the white text used in setFlow.
     */
    private void setMyFlow() {
        if(myTags==null){
            llMyTag.setVisibility(View.GONE);
        }else if(myTags.size()==0){
            llMyTag.setVisibility(View.GONE);
        }else{
            llMyTag.setVisibility(View.VISIBLE);
            myFlowlayout.removeAllViews();
            for (int i = 0; i < myTags.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.ask_tags_view, myFlowlayout, false);
                TextView tv =  view.findViewById(R.id.tv_tag);
                tv.setText(myTags.get(i).getTag());
                if (myTags.get(i).getIs_up()==1){
                    tv.setBackground(getResources().getDrawable(R.drawable.search_label_bg2));
                }
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int j= (int) v.getTag();
                        if(myTags.get(j).getIs_up()==0){
                            myTags.get(j).setIs_up(1);
                        }else{
                            myTags.get(j).setIs_up(0);
                        }
                        setMyFlow();
                    }
                });
                myFlowlayout.addView(view);
            }
        }
    }

    /**
     * Posts the question with the selected tags. Null title or pics become the text "null" through
     * string concatenation. A 200 reply notifies listeners and finishes; any other reply
     * re-enables submit and shows the server message.
     */
    private void addQuestion() {
        Log.e("aaa",tags+"=====tags");
        mClient.postBuilder().url("https://app.cloudservice.example/index.php/question/Question/add_question")
                .putParams("title", title + "")
                .putParams("user_id", CINAPP.getInstance().getUId() + "")
                .putParams("pics", pics + "")
                .putParams("tags", tags + "")
                .builder().enqueue(new StringResponse() {
            @Override
            public void onSuccess(String body) {
                Log.e("addQuestion",body);
                Gson gson = new Gson();
                ReturnData returnData = gson.fromJson(body, ReturnData.class);
                if (returnData.getCode() == 200) {
                    EventBus.getDefault().post(new FirstEvent("addTagsQuestion"));
                    AddTagsActivity.this.finish();
                } else {
                    tvRight.setEnabled(true);
                    Toast.makeText(AddTagsActivity.this.getApplicationContext(), returnData.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object obj) {
                tvRight.setEnabled(true);
                Log.e("aaa", obj.toString());
            }
        });
    }
}
