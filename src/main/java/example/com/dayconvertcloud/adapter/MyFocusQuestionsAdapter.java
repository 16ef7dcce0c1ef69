package example.com.dayconvertcloud.adapter;

import java.util.List;

import example.com.dayconvertcloud.json.GetQuestionListData;

/**
 * Rows of the posts the user follows: the rows of ListenCirclePostAdapter.
 */
public class MyFocusQuestionsAdapter extends ListenCirclePostAdapter {

    public MyFocusQuestionsAdapter(List<GetQuestionListData.DataBean> datas) {
        super(datas);
    }
}
