/*
 * Robolectric tests for questions, answers, replies, question follows and expert screens. Each
 * test writes store rows directly (question, answer, reply, collect), reaches screens with tab,
 * tagPage, myPosts and tapRow, and builds every started screen with open. It then checks view
 * text, toasts and the server store's tables. Main-looper work is run after each tap through idle.
 * Composer flows capture the request intent with peekNextStartedActivityForResult before open and
 * later pass the composer's result code and data back with receiveResult, so the calling screen
 * reloads. The helpers at the end are package-static so other test classes can share them.
 */
package example.com.dayconvertcloud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backend.Store;
import example.com.dayconvertcloud.activity.AddAnswerActivity;
import example.com.dayconvertcloud.activity.AddSeminarActivity;
import example.com.dayconvertcloud.activity.AnchorExpertActivity;
import example.com.dayconvertcloud.activity.AnswerDetailActivity;
import example.com.dayconvertcloud.activity.ApproveExpertActivity;
import example.com.dayconvertcloud.activity.AddTagsActivity;
import example.com.dayconvertcloud.activity.AskingDetailActivity;
import example.com.dayconvertcloud.activity.CommunityContntActivity;
import example.com.dayconvertcloud.activity.LoginActivity;
import example.com.dayconvertcloud.activity.MyFocusQuestionActivity;
import example.com.dayconvertcloud.activity.MyPostListActivity;
import example.com.dayconvertcloud.activity.MyQuestionActivity;
import example.com.dayconvertcloud.activity.PersonalHomePageActivity;
import example.com.dayconvertcloud.activity.PostInfoVideoActivity;
import example.com.dayconvertcloud.activity.ReplyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Questions, answers, replies, follows and experts, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest extends AppRun {

    /** Tag page row → AskingDetail: the header, the answers, the linked product card. */
    @Test
    public void readQuestionAndAnswers() throws Exception {
        loginAs(1);
        int q = question(2, "模具温度多少合适", 1);
        // The question gets a product link (link_type 1, product_id 1), so the detail screen shows
        // the product card checked below.
        server.store.find("questions", q).addProperty("link_type", 1);
        server.store.find("questions", q).addProperty("product_id", 1);
        answer(q, 3, "看材料，一般四十度");
        answer(q, 1, "我们用五十度");
        AskingDetailActivity detail = detail(tagPage(1), "模具温度多少合适");
        assertEquals("模具温度多少合适", ((TextView) detail.findViewById(R.id.tv_titile)).getText().toString());
        // "2讨论" counts the two answers seeded above.
        assertEquals("2讨论", ((TextView) detail.findViewById(R.id.tv_pcounts)).getText().toString());
        assertEquals("关注话题", ((TextView) detail.findViewById(R.id.tv_admire)).getText().toString());
        RecyclerView answers = detail.findViewById(R.id.rv_list);
        assertEquals("看材料，一般四十度", text(answers, 1, R.id.tv_content));
        // The adapter holds two rows that are not answers; for example 4 items minus 2 leaves the
        // 2 seeded answers, and the first seeded answer sits at position 1.
        assertEquals(2, answers.getAdapter().getItemCount() - 2);
        assertEquals("伺服节能注塑机 YZ-160", ((TextView) detail.findViewById(R.id.tv_goods_name)).getText().toString());
        click(detail, R.id.ll_product);
        // The product card starts a screen whose "id" extra is the product id as a String.
        assertEquals("1", next(detail).getStringExtra("id"));
    }

    /** Tag page 发帖 → AddSeminar (text + a picture) → 下一步 → AddTags (own tag added) → 提交. */
    @Test
    public void askQuestionWithTags() throws Exception {
        loginAs(1);
        CommunityContntActivity page = tagPage(2);
        click(page, R.id.img_post);
        AddSeminarActivity seminar = open(page, AddSeminarActivity.class);
        ((EditText) seminar.findViewById(R.id.ed_content)).setText("顶针断了怎么处理");
        addPicture(seminar, "pin.jpg");
        click(seminar, R.id.tv_right);
        AddTagsActivity tags = open(seminar, AddTagsActivity.class);
        ViewGroup chips = tags.findViewById(R.id.flowlayout);
        // The tag chips load asynchronously, so the test waits for all four before it adds its own
        // tag.
        waitFor(() -> chips.getChildCount() == 4);
        ((EditText) tags.findViewById(R.id.ed_tag)).setText("顶针");
        click(tags, R.id.tv_add);
        ((ViewGroup) tags.findViewById(R.id.my_flowlayout)).getChildAt(0).performClick();
        click(tags, R.id.tv_right);
        // Submitting must finish both the tag screen and the composer that started it.
        waitFor(() -> tags.isFinishing() && seminar.isFinishing());
        RecyclerView rows = page.findViewById(R.id.rv_list);
        assertEquals(1, waitRow(rows, "顶针断了怎么处理"));
        JsonObject q = last("questions");
        assertEquals("顶针断了怎么处理", q.get("title").getAsString());
        assertEquals(1, q.getAsJsonArray("pics").size());
        // The stored picture value must be a key of the server's uploads, so the picture was
        // uploaded and not just referenced.
        assertTrue(server.store.uploads.containsKey(q.getAsJsonArray("pics").get(0).getAsString()));
        JsonObject own = server.store.where("tags", "tag", "顶针").get(0);
        // The page's tag (2) comes first in tag_ids, followed by the id of the newly created "顶针"
        // tag.
        assertEquals("[2," + own.get("id") + "]", q.get("tag_ids").toString());
    }

    /** 视频 tab → a video → 提问 → AddSeminar (type 1) → 提交: result 234, the video's questions reload. */
    @Test
    public void askAboutAVideo() throws Exception {
        loginAs(2);
        RecyclerView videos = list(tab(R.id.btn_video));
        waitFor(() -> videos.getAdapter().getItemCount() > 1);
        tapRow(videos, 0);
        PostInfoVideoActivity video = open(videos, PostInfoVideoActivity.class);
        // The video screen loads asynchronously, so the looper runs for 500 ms before 提问 is
        // tapped.
        settle(500);
        click(video, R.id.ll_comment);
        // The request intent is peeked before open consumes the started intent, because
        // receiveResult needs it later.
        Intent ask = shadowOf(video).peekNextStartedActivityForResult().intent;
        AddSeminarActivity seminar = open(video, AddSeminarActivity.class);
        ((EditText) seminar.findViewById(R.id.ed_content)).setText("这台机器保压几秒");
        click(seminar, R.id.tv_right);
        waitFor(seminar::isFinishing);
        assertEquals("发布成功", toast());
        // This passes the composer's result code and data back to the video screen, as the system
        // would, which makes the video's question list reload.
        shadowOf(video).receiveResult(ask, shadowOf(seminar).getResultCode(), shadowOf(seminar).getResultIntent());
        RecyclerView rows = video.findViewById(R.id.rv_list);
        rows.getLayoutManager().findViewByPosition(waitRow(rows, "这台机器保压几秒")).findViewById(R.id.ll_main).performClick();
        JsonObject q = last("questions");
        // The new question is tied to the video through article_id, which equals the video
        // screen's "id" extra.
        assertEquals(video.getIntent().getStringExtra("id"), q.get("article_id").getAsString());
        assertEquals(2, q.get("uid").getAsInt());
        AskingDetailActivity detail = open(video, AskingDetailActivity.class);
        // A question linked to an article shows the ll_live block once the article title has
        // loaded.
        waitFor(() -> detail.findViewById(R.id.ll_live).getVisibility() == View.VISIBLE);
        String title = server.store.find("articles", q.get("article_id").getAsInt()).get("title").getAsString();
        assertEquals(title, ((TextView) detail.findViewById(R.id.tv_live_title)).getText().toString());
    }

    /** AskingDetail 我来回答 → AddAnswer ("addAnswer"), and 写回答 → AddSeminar type 2: both shown. */
    @Test
    public void answerQuestion() throws Exception {
        loginAs(3);
        int q = question(1, "注塑机合模力怎么选", 1);
        AskingDetailActivity detail = detail(tagPage(1), "注塑机合模力怎么选");
        click(detail, R.id.tv_do);
        AddAnswerActivity answer = open(detail, AddAnswerActivity.class);
        ((EditText) answer.findViewById(R.id.postcontent)).setText("投影面积乘以型腔压力");
        click(answer, R.id.tv_post);
        waitFor(answer::isFinishing);
        assertEquals("回答成功", toast());
        RecyclerView answers = detail.findViewById(R.id.rv_list);
        waitRow(answers, "投影面积乘以型腔压力");
        JsonObject a = last("answers");
        assertEquals(q, a.get("question_id").getAsInt());
        assertEquals(3, a.get("uid").getAsInt());

        // The second path, 写回答, goes through AddSeminar and returns a result instead of finishing
        // AddAnswer.
        click(detail, R.id.ll_comment);
        Intent write = shadowOf(detail).peekNextStartedActivityForResult().intent;
        AddSeminarActivity seminar = open(detail, AddSeminarActivity.class);
        ((EditText) seminar.findViewById(R.id.ed_content)).setText("再补充一句");
        click(seminar, R.id.tv_right);
        waitFor(seminar::isFinishing);
        // 345 is the result code this answer composer returns; the detail screen receives the same
        // code.
        assertEquals(345, shadowOf(seminar).getResultCode());
        shadowOf(detail).receiveResult(write, 345, shadowOf(seminar).getResultIntent());
        waitRow(answers, "再补充一句");
        assertEquals(2, server.store.where("answers", "question_id", q).size());
    }

    /** An answer with replies → ReplyActivity → 写回复 → AddSeminar type 3 (456, list reloads); one without → straight to AddSeminar. */
    @Test
    public void readRepliesAndReply() throws Exception {
        loginAs(2);
        // Answer a gets one reply, and answer b gets none, which tests the second path at the end.
        int q = question(1, "色差怎么调", 1), a = answer(q, 3, "先看料温"), b = answer(q, 1, "换一批色母");
        reply(a, 1, "料温正常");
        AskingDetailActivity detail = detail(tagPage(1), "色差怎么调");
        RecyclerView answers = detail.findViewById(R.id.rv_list);
        // An answer that has replies opens ReplyActivity when its ll_main is tapped.
        answers.getLayoutManager().findViewByPosition(waitRow(answers, "先看料温")).findViewById(R.id.ll_main).performClick();
        ReplyActivity replies = open(detail, ReplyActivity.class);
        RecyclerView rows = replies.findViewById(R.id.rv_list);
        waitRow(rows, "料温正常");
        click(replies, R.id.ll_write);
        Intent write = shadowOf(replies).peekNextStartedActivityForResult().intent;
        AddSeminarActivity seminar = open(replies, AddSeminarActivity.class);
        ((EditText) seminar.findViewById(R.id.ed_content)).setText("那就换色母试试");
        click(seminar, R.id.tv_right);
        waitFor(seminar::isFinishing);
        assertEquals("回复成功", toast());
        shadowOf(replies).receiveResult(write, shadowOf(seminar).getResultCode(), shadowOf(seminar).getResultIntent());
        waitRow(rows, "那就换色母试试");
        JsonObject c = last("answer_comments");
        assertEquals(a, c.get("answer_id").getAsInt());
        assertEquals(2, c.get("uid").getAsInt());

        // Answer b has no replies, so its reply label reads "加入讨论" and a tap goes straight to a
        // composer started for a result.
        View none = answers.getLayoutManager().findViewByPosition(waitRow(answers, "换一批色母"));
        assertEquals("加入讨论", ((TextView) none.findViewById(R.id.tv_reply)).getText().toString());
        none.findViewById(R.id.ll_main).performClick();
        Intent first = shadowOf(detail).peekNextStartedActivityForResult().intent;
        AddSeminarActivity direct = open(detail, AddSeminarActivity.class);
        ((EditText) direct.findViewById(R.id.ed_content)).setText("色母比例多少");
        click(direct, R.id.tv_right);
        waitFor(direct::isFinishing);
        shadowOf(detail).receiveResult(first, shadowOf(direct).getResultCode(), shadowOf(direct).getResultIntent());
        // The row position is looked up again on each check, because the list reloads after the
        // result arrives; the label then counts the single new reply.
        waitFor(() -> "1讨论".equals(text(answers, rowOf(answers, "换一批色母"), R.id.tv_reply)));
        assertEquals(b, last("answer_comments").get("answer_id").getAsInt());
    }

    /** AskingDetail 关注话题 toggles the follow; the label comes back from the server. */
    @Test
    public void followAndUnfollowQuestion() throws Exception {
        loginAs(3);
        int q = question(2, "热流道漏胶", 1);
        AskingDetailActivity detail = detail(tagPage(1), "热流道漏胶");
        TextView label = detail.findViewById(R.id.tv_admire);
        click(detail, R.id.ll_focus);
        waitFor(() -> "已关注".equals(label.getText().toString()));
        assertEquals("关注成功", toast());
        // Following adds one question_collects row keyed by qid, and unfollowing removes it again.
        assertEquals(1, server.store.where("question_collects", "qid", q).size());
        click(detail, R.id.ll_focus);
        waitFor(() -> "关注话题".equals(label.getText().toString()));
        assertEquals("取消关注成功", toast());
        assertEquals(0, server.store.where("question_collects", "qid", q).size());
    }

    /** 我的 → 我的帖子 → 我发布的 row → AskingDetail 删除 → 确认: gone from the server and the list. */
    @Test
    public void deleteMyQuestion() throws Exception {
        loginAs(1);
        int q = question(1, "螺杆打滑", 2);
        // User 2 follows the question and user 3 answers it, so the deleted question has both a
        // follow and an answer to leave behind.
        collect(2, q);
        answer(q, 3, "检查背压");
        MyPostListActivity mine = myPosts();
        click(mine, R.id.ll_release);
        // Tapping 我发布的 starts a smooth pager scroll, so it is run to its end before page 1's list
        // is read.
        scrolled(mine.findViewById(R.id.viewpager));
        RecyclerView rows = pageList(mine, 1);
        AskingDetailActivity detail = detail(rows, "螺杆打滑");
        // On one's own question the focus control reads "删除", and tapping it asks for confirmation
        // in an alert.
        assertEquals("删除", ((TextView) detail.findViewById(R.id.tv_admire)).getText().toString());
        click(detail, R.id.ll_focus);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals("删除成功", toast());
        assertEquals(null, server.store.find("questions", q));
        waitFor(() -> gone(rows, "螺杆打滑"));
        // the next question asked takes over neither the follow nor the answer of the deleted one
        question(3, "料筒温度波动", 2);
        // User 2 followed the deleted question, so a follow carried over to the new question would
        // show "已关注" here.
        loginAs(2);
        AskingDetailActivity next = detail(tagPage(2), "料筒温度波动");
        assertEquals("关注话题", ((TextView) next.findViewById(R.id.tv_admire)).getText().toString());
        assertEquals("0讨论", ((TextView) next.findViewById(R.id.tv_pcounts)).getText().toString());
    }

    /** 我的帖子: 我关注的 and 我发布的 list the followed and the own questions; a row opens it. */
    @Test
    public void myQuestionsAndFollowedQuestions() throws Exception {
        loginAs(2);
        int followed = question(3, "冷却水路设计", 2);
        collect(2, followed);
        question(2, "招聘模具钳工要求", 40);
        MyPostListActivity mine = myPosts();
        RecyclerView focus = pageList(mine, 0), own = pageList(mine, 1);
        waitRow(focus, "冷却水路设计");
        waitRow(own, "招聘模具钳工要求");
        // Each list has one extra row besides the data, so its item count minus 1 must equal the
        // store rows for user 2.
        assertEquals(server.store.where("question_collects", "uid", 2).size(), focus.getAdapter().getItemCount() - 1);
        assertEquals(server.store.where("questions", "uid", 2).size(), own.getAdapter().getItemCount() - 1);
        tapRow(focus, 0);
        // The followed question opens with its id passed as a String extra.
        assertEquals(String.valueOf(followed), next(mine).getStringExtra("id"));
    }

    /** 我的帖子 管理 → MyFocusQuestion swipe 取消关注 / MyQuestion swipe 删除. */
    @Test
    public void manageFromMyPosts() throws Exception {
        loginAs(3);
        int followed = question(1, "保压切换点", 1), own = question(3, "伺服泵噪音大", 1);
        collect(3, followed);
        // a second row in each list, so the swiped row is not the first one
        collect(3, question(1, "冷却时间", 1));
        question(3, "模温机选型", 1);
        MyPostListActivity mine = myPosts();
        // tv_right on the 我关注的 page opens the manager for followed questions.
        click(mine, R.id.tv_right);
        MyFocusQuestionActivity focus = open(mine, MyFocusQuestionActivity.class);
        RecyclerView rows = focus.findViewById(R.id.rv_list);
        waitRow(rows, "保压切换点");
        swipeMenu(rows, rowOf(rows, "保压切换点"));
        waitFor(() -> gone(rows, "保压切换点"));
        assertEquals("取消关注成功", toast());
        assertEquals(0, server.store.where("question_collects", "qid", followed).size());

        // Switching to 我发布的 makes the same tv_right open the manager for one's own questions.
        click(mine, R.id.ll_release);
        click(mine, R.id.tv_right);
        MyQuestionActivity questions = open(mine, MyQuestionActivity.class);
        RecyclerView ownRows = questions.findViewById(R.id.rv_list);
        waitRow(ownRows, "伺服泵噪音大");
        swipeMenu(ownRows, rowOf(ownRows, "伺服泵噪音大"));
        waitFor(() -> gone(ownRows, "伺服泵噪音大"));
        assertEquals("删除成功", toast());
        assertEquals(null, server.store.find("questions", own));
    }

    /** Tag page 专家 → AnchorExpert: the experts; 关注 follows one; a row opens the profile. */
    @Test
    public void browseExpertsAndFollowOne() throws Exception {
        loginAs(1);
        CommunityContntActivity page = tagPage(1);
        click(page, R.id.ll_expert);
        AnchorExpertActivity experts = open(page, AnchorExpertActivity.class);
        RecyclerView rows = experts.findViewById(R.id.rv_list);
        // Two expert rows are expected; "王老师" is first.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("王老师", text(rows, 0, R.id.tv_name));
        assertEquals("关注", text(rows, 0, R.id.tv_del_focus));
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_del_focus).performClick();
        // After a follow, the row's button label changes from "关注" to "取消关注".
        waitFor(() -> "取消关注".equals(text(rows, 0, R.id.tv_del_focus)));
        assertEquals("关注成功", toast());
        // The newest follows row must be user 1 following user 3.
        assertEquals(3, last("follows").get("buid").getAsInt());
        assertEquals(1, last("follows").get("uid").getAsInt());
        tapRow(rows, 0);
        Intent profile = next(experts);
        assertEquals(PersonalHomePageActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("uid", 0));
    }

    /** AnchorExpert 申请认证 → ApproveExpert: a self-intro video uploaded, the industry, 提交. */
    @Test
    public void applyForExpertCertification() throws Exception {
        loginAs(2);
        CommunityContntActivity page = tagPage(1);
        click(page, R.id.ll_expert);
        AnchorExpertActivity experts = open(page, AnchorExpertActivity.class);
        click(experts, R.id.tv_right);
        ApproveExpertActivity approve = open(experts, ApproveExpertActivity.class);
        click(approve, R.id.img_shooting);
        // The dialog's item_two starts a picker, and pick then answers it with an existing file.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        pick(approve, "me.mp4", true);
        waitFor(() -> "上传成功".equals(toast()));
        ((EditText) approve.findViewById(R.id.et_industry)).setText("注塑成型");
        click(approve, R.id.tv_commit);
        waitFor(approve::isFinishing);
        assertEquals("提交成功,请等待审核", toast());
        JsonObject auth = last("daren_auths");
        assertEquals(2, auth.get("uid").getAsInt());
        assertEquals("注塑成型", auth.get("industry").getAsString());
        // uploadNames maps the stored video key to the uploaded file's name, which must keep the
        // .mp4 ending.
        assertTrue(server.store.uploadNames.get(auth.get("video").getAsString()).endsWith(".mp4"));
    }

    /** Composer checks: empty text, an empty own tag, an empty answer; nothing reaches the server. */
    @Test
    public void composersRefuseEmptyInput() throws Exception {
        loginAs(1);
        // The count is taken first so the test can show that the refused composers added no
        // question.
        int questions = server.store.table("questions").size();
        CommunityContntActivity page = tagPage(3);
        click(page, R.id.img_post);
        AddSeminarActivity seminar = open(page, AddSeminarActivity.class);
        click(seminar, R.id.tv_right);
        assertEquals("请说点什么...", toast());
        ((EditText) seminar.findViewById(R.id.ed_content)).setText("问题");
        click(seminar, R.id.tv_right);
        AddTagsActivity tags = open(seminar, AddTagsActivity.class);
        click(tags, R.id.tv_add);
        assertEquals("请填写标签", toast());
        // An empty own tag is refused, so the own-tag section stays hidden.
        assertEquals(View.GONE, tags.findViewById(R.id.ll_my_tag).getVisibility());
        assertEquals(questions, server.store.table("questions").size());

        int q = question(2, "回答为空", 3);
        AskingDetailActivity detail = detail(tagPage(3), "回答为空");
        click(detail, R.id.tv_do);
        AddAnswerActivity answer = open(detail, AddAnswerActivity.class);
        click(answer, R.id.tv_post);
        assertEquals("请输入回答内容", toast());
        assertEquals(0, server.store.where("answers", "question_id", q).size());
    }

    /** Logged out: 发帖, 关注话题, 写回答, 我的帖子 and a video's 提问 send to LoginActivity ("请先登陆" where coded). */
    @Test
    public void loggedOutIsSentToLogin() throws Exception {
        int collects = server.store.table("question_collects").size();
        question(1, "未登录也能看", 1);
        CommunityContntActivity page = tagPage(1);
        click(page, R.id.img_post);
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
        AskingDetailActivity detail = detail(page, "未登录也能看");
        for (int id : new int[]{R.id.ll_focus, R.id.ll_comment}) {
            // The toast is cleared before each tap so that a toast left from the previous tap
            // cannot satisfy the check.
            ShadowToast.reset();
            click(detail, id);
            assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
            assertEquals("请先登陆", toast());
        }
        // The refused follow taps must not add any question_collects row.
        assertEquals(collects, server.store.table("question_collects").size());
        View my = tab(R.id.btn_my);
        my.findViewById(R.id.tv_mypost).performClick();
        // The tab returns a fragment's view, so host looks up the activity that started the login
        // screen.
        assertEquals(LoginActivity.class.getName(), next(host(my)).getComponent().getClassName());
        RecyclerView videos = list(tab(R.id.btn_video));
        waitFor(() -> videos.getAdapter().getItemCount() > 1);
        tapRow(videos, 0);
        PostInfoVideoActivity video = open(videos, PostInfoVideoActivity.class);
        ShadowToast.reset();
        click(video, R.id.ll_comment);
        assertEquals(LoginActivity.class.getName(), next(video).getComponent().getClassName());
        assertEquals("请先登陆", toast());
    }

    /** The expert application checks: no video, no industry, a picked video that is gone. */
    @Test
    public void expertApplicationChecks() throws Exception {
        loginAs(1);
        int auths = server.store.table("daren_auths").size();
        CommunityContntActivity page = tagPage(1);
        click(page, R.id.ll_expert);
        AnchorExpertActivity experts = open(page, AnchorExpertActivity.class);
        click(experts, R.id.tv_right);
        ApproveExpertActivity approve = open(experts, ApproveExpertActivity.class);
        ((EditText) approve.findViewById(R.id.et_industry)).setText("模具");
        click(approve, R.id.tv_commit);
        assertEquals("请上传自我介绍视频", toast());
        click(approve, R.id.img_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        pick(approve, "gone.mp4", false);
        assertEquals("文件不存在", toast());
        click(approve, R.id.tv_commit);
        assertEquals("请上传自我介绍视频", toast());
        click(approve, R.id.img_shooting);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        pick(approve, "ok.mp4", true);
        waitFor(() -> "上传成功".equals(toast()));
        ((EditText) approve.findViewById(R.id.et_industry)).setText("");
        click(approve, R.id.tv_commit);
        assertEquals("请填写所在行业", toast());
        assertEquals(auths, server.store.table("daren_auths").size());
    }

    /** The server's refusal is shown: following a question deleted meanwhile toasts its msg. */
    @Test
    public void serverRefusalIsShown() throws Exception {
        loginAs(2);
        int q = question(3, "马上删除的问题", 1);
        AskingDetailActivity detail = detail(tagPage(1), "马上删除的问题");
        // The question is removed after the detail screen has loaded, so the follow request
        // reaches the server for a missing question.
        server.store.table("questions").remove(server.store.find("questions", q));
        click(detail, R.id.ll_focus);
        waitFor(() -> "该内容已被删除".equals(toast()));
        // The refusal leaves the follow label unchanged.
        assertEquals("关注话题", ((TextView) detail.findViewById(R.id.tv_admire)).getText().toString());
        assertEquals(0, server.store.where("question_collects", "qid", q).size());
    }

    /** A question deleted before it is opened: its 关注, 回答, 评论 and 分享 do nothing, and nothing crashes. */
    @Test
    public void questionDeletedBeforeItOpens() throws Exception {
        loginAs(2);
        int q = question(3, "打开前已删除", 1);
        RecyclerView rows = (RecyclerView) tagPage(1).findViewById(R.id.rv_list);
        int row = waitRow(rows, "打开前已删除");
        // The row is removed before the tap, so the detail screen opens on a question the server
        // no longer has.
        server.store.table("questions").remove(server.store.find("questions", q));
        tapRow(rows, row);
        AskingDetailActivity detail = open(rows, AskingDetailActivity.class);
        settle(500);
        for (int id : new int[]{R.id.ll_focus, R.id.tv_do, R.id.ll_comment, R.id.ll_share}) click(detail, id);
        // None of the four taps may start a screen.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    // An answer's own page (each answer's "next" opens it again) shows the answer at its head.
    @Test
    public void answerPageShowsTheAnswer() throws Exception {
        int a = answer(question(3, "回答页", 1), 2, "先查模温");
        // The screen is built directly; the answer id is passed as a String extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AnswerDetailActivity.class).putExtra("id", "" + a);
        AnswerDetailActivity page = Robolectric.buildActivity(AnswerDetailActivity.class, open).setup().get();
        waitFor(() -> CircleJobsTest.text(page.findViewById(R.id.rv_list), "先查模温") != null);
    }

    // ---- helpers (also used by TagJobsTest) ----

    /** MainActivity started, the tab checked; the view of the tab's fragment. */
    static View tab(int id) {
        // Each call builds a new MainActivity. Checking the radio button switches the tab, and
        // idle runs the fragment change, so the fragment can be found under the button id as a
        // String tag.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(id)).setChecked(true);
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(id)).getView();
    }

    /** The tag page of tag from the 社区 tab: the tag's row tapped, its questions loaded. */
    static CommunityContntActivity tagPage(int tag) throws Exception {
        RecyclerView tags = list(tab(R.id.btn_asking));
        // The list holds more rows than the tags table, so the wait ends only when every tag row
        // is shown.
        waitFor(() -> tags.getAdapter().getItemCount() > server.store.table("tags").size());
        // Row 0 is not a tag, so store index i maps to row i + 1; for example, tag 2 stored at
        // index 1 is found at row 2. This assumes the list shows the tags in store order, and a
        // tag id not in the table makes get throw IndexOutOfBoundsException.
        int row = 1;
        while (!server.store.table("tags").get(row - 1).get("id").toString().equals(String.valueOf(tag))) row++;
        tapRow(tags, row);
        CommunityContntActivity page = open(tags, CommunityContntActivity.class);
        // The page is read only after its title has loaded, and the looper runs a further 300 ms
        // so the questions load too.
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_title)).getText().length() > 0);
        settle(300);
        return page;
    }

    /** AskingDetail of the question titled title, from a page's list (rv_list) or a given list. */
    static AskingDetailActivity detail(Activity page, String title) throws Exception {
        return detail((RecyclerView) page.findViewById(R.id.rv_list), title);
    }

    static AskingDetailActivity detail(RecyclerView rows, String title) throws Exception {
        // waitRow waits for a row showing the title, then the tap on that row must start
        // AskingDetail.
        tapRow(rows, waitRow(rows, title));
        AskingDetailActivity detail = open(rows, AskingDetailActivity.class);
        // The wait ends once the title view has text, and settle gives the rest of the detail data
        // time to load.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_titile)).getText().length() > 0);
        settle(300);
        return detail;
    }

    /** Adapter position of the row showing title (tv_content). */
    static int rowOf(RecyclerView rv, String title) {
        // Each position is scrolled into view first, because a RecyclerView lays out only visible
        // rows and findViewByPosition returns null for the others.
        for (int pos = 0; pos < rv.getAdapter().getItemCount(); pos++) {
            rv.scrollToPosition(pos);
            idle();
            View row = rv.getLayoutManager().findViewByPosition(pos);
            // Rows without a tv_content view, such as the header rows, are skipped.
            TextView t = row == null ? null : (TextView) row.findViewById(R.id.tv_content);
            if (t != null && title.equals(t.getText().toString())) return pos;
        }
        // gone relies on this AssertionError to mean "no such row".
        throw new AssertionError("no row " + title);
    }

    /** The user adds a picture on a composer: 图片 tab, the add cell, 选择图片, a file picked. */
    static void addPicture(Activity composer, String name) throws Exception {
        ((RadioButton) composer.findViewById(R.id.btn_photo)).setChecked(true);
        GridView grid = composer.findViewById(R.id.noScrollgridview);
        // The add cell is the last grid cell, so a picture count before the tap of n means the add
        // cell is at n - 1 and a successful pick makes the count n + 1.
        int cells = grid.getAdapter().getCount();
        grid.performItemClick(null, cells - 1, cells - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        pick(composer, name, true);
        waitFor(() -> grid.getAdapter().getCount() == cells + 1);
    }

    /** The picker the screen just started answers with a file of that name (made when exists). */
    static void pick(Activity a, String name, boolean exists) throws Exception {
        // next consumes the picker intent that the screen has just started, so the same intent is
        // answered.
        Intent picker = next(a);
        File f = new File(a.getCacheDir(), name);
        // With exists false, no file is written and the returned Uri points to a missing file,
        // which is the case for "文件不存在".
        if (exists) Files.write(f.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    /** The newest row of a store table. */
    static JsonObject last(String table) {
        // The newest row is the last one in the table; on an empty table get(-1) throws.
        List<JsonObject> rows = server.store.table(table);
        return rows.get(rows.size() - 1);
    }

    /** Waits for a row showing title and gives its adapter position. */
    static int waitRow(RecyclerView rv, String title) throws Exception {
        // The wait passes once rowOf finds the title, and rowOf then gives its position.
        waitFor(() -> !gone(rv, title));
        return rowOf(rv, title);
    }

    /** Whether no row of the list shows title (any more). */
    static boolean gone(RecyclerView rv, String title) {
        // rowOf scrolls the list as a side effect, so each check may move the list.
        try {
            rowOf(rv, title);
            return false;
        } catch (AssertionError e) {
            return true;
        }
    }

    /** 我的 tab → 我的帖子: MyPostListActivity with both pages loaded. */
    static MyPostListActivity myPosts() throws Exception {
        View my = tab(R.id.btn_my);
        my.findViewById(R.id.tv_mypost).performClick();
        MyPostListActivity mine = open(my, MyPostListActivity.class);
        settle(500);
        return mine;
    }

    /** The list of MyPostListActivity's page (0 followed, 1 mine). */
    static RecyclerView pageList(MyPostListActivity a, int type) {
        // The pages are matched by their "type" argument rather than their order in the fragment
        // manager.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("type") == type) return list(f.getView());
        throw new AssertionError("no page " + type);
    }

    /** Lets a smooth scroll (pager page change) run to its end, as frames would. */
    static void scrolled(View v) {
        // Thirty steps of 40 ms move the looper 1200 ms forward, and each computeScroll advances
        // the pager's scroller by one step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            v.computeScroll();
        }
    }

    /** Opens the swipe menu of the row at pos and taps its (only) item. */
    static void swipeMenu(RecyclerView rv, int pos) {
        SwipeMenuLayout row = (SwipeMenuLayout) rv.getLayoutManager().findViewByPosition(pos);
        // The menu opens with duration 0, and computeScroll applies it without frames being drawn,
        // so its item can be clicked at once.
        row.smoothOpenRightMenu(0);
        row.computeScroll();
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        idle();
    }

    /**
     * A question follow row: user uid follows question q.
     */
    static void collect(int uid, int q) {
        JsonObject c = new JsonObject();
        c.addProperty("uid", uid);
        c.addProperty("qid", q);
        server.store.insert("question_collects", c);
    }

    static RecyclerView list(View v) {
        return v.findViewById(R.id.rv_list);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; a context that is neither an
     * Activity nor a wrapper makes the cast fail.
     */
    static Activity host(View v) {
        Context c = v.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen can be taken
     * only once.
     */
    static Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", i);
        return i;
    }

    /** The screen the last tap started, checked to be cls, then built and shown. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // The started intent must name cls, and the screen is then built from that same intent
        // with its extras.
        Intent i = next(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return a;
    }

    /**
     * For a view, the screen is taken from the activity that hosts it.
     */
    static <T extends Activity> T open(View from, Class<T> cls) {
        return open(host(from), cls);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** A user's tap on the row at adapter position pos (on its left part). */
    static void tapRow(RecyclerView rv, int pos) {
        // The row is scrolled into view and laid out first, because it can only be found and
        // touched once it is on screen.
        rv.scrollToPosition(pos);
        idle();
        View row = rv.getLayoutManager().findViewByPosition(pos);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The touch lands 10 px in from the row's left edge at its vertical middle, in window
        // coordinates, which avoids buttons on the right side.
        float x = at[0] + 10, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch goes to the root view, so the row's own touch and click handling receive it as
        // in real use; the UP event comes 20 ms later, so it counts as a tap.
        rv.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String text(RecyclerView rv, int pos, int id) {
        rv.scrollToPosition(pos);
        idle();
        View row = rv.getLayoutManager().findViewByPosition(pos);
        // A row that is not laid out gives "" rather than null, so waits comparing against text
        // simply keep polling.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A question already on the server (store row), of user uid with tag. */
    static int question(int uid, String title, int tag) {
        // The row is written straight to the store as a public question with no pictures and one
        // tag, and its id is taken from the row that insert returns.
        JsonObject q = new JsonObject();
        q.addProperty("uid", uid);
        q.addProperty("title", title);
        q.add("pics", new JsonArray());
        JsonArray tags = new JsonArray();
        tags.add(tag);
        q.add("tag_ids", tags);
        q.addProperty("is_public", 1);
        q.addProperty("ctime", Store.now());
        return server.store.insert("questions", q).get("id").getAsInt();
    }

    /**
     * An answer row under question q, with no pictures; the id comes from the row that insert
     * returns.
     */
    static int answer(int q, int uid, String content) {
        JsonObject a = new JsonObject();
        a.addProperty("question_id", q);
        a.addProperty("uid", uid);
        a.addProperty("content", content);
        a.add("pics", new JsonArray());
        a.addProperty("ctime", Store.now());
        return server.store.insert("answers", a).get("id").getAsInt();
    }
    /**
     * A reply row under an answer, with its text in "comment"; the id comes from the row that
     * insert returns.
     */
    static int reply(int answer, int uid, String comment) {
        JsonObject c = new JsonObject();
        c.addProperty("answer_id", answer);
        c.addProperty("uid", uid);
        c.addProperty("comment", comment);
        c.add("pics", new JsonArray());
        c.addProperty("ctime", Store.now());
        return server.store.insert("answer_comments", c).get("id").getAsInt();
    }
}
