/*
 * Robolectric tests for tech group flows: listing a board's groups, creating, editing, viewing,
 * joining, leaving, dissolving, removing members, reviewing requests, chatting and listing my
 * groups. Each test seeds rows into server.store through the helpers at the end, logs in, reaches
 * screens through the same taps a user makes, then checks both the UI and the stored rows. group,
 * request and groupSaid write to the store only while holding its lock; profile builds the member
 * and applicant rows that group and request insert. experts, myGroups, chat, details and verify
 * chain the navigation, and most tests combine them with CircleJobsTest's shared steps. The tests
 * run on a 360 by 1200 dp screen.
 */
package example.com.dayconvertcloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.leelay.freshlayout.verticalre.VRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import audioplay.util.AudioListener;
import backend.Store;
import example.com.dayconvertcloud.activity.ApplyGroupDetailsActivity;
import example.com.dayconvertcloud.activity.ApplyGroupVerifyActivity;
import example.com.dayconvertcloud.activity.ApplyJoinGroupActivity;
import example.com.dayconvertcloud.activity.ChooseCirclePeopleActivity;
import example.com.dayconvertcloud.activity.CircleContntListActivity;
import example.com.dayconvertcloud.activity.CircleGroupChatDiscussActivity;
import example.com.dayconvertcloud.activity.CircleGroupDetailsActivity;
import example.com.dayconvertcloud.activity.CircleGroupMemberListActivity;
import example.com.dayconvertcloud.activity.CreateCircleGroupActivity;
import example.com.dayconvertcloud.activity.GroupPersonageDetailsActivity;
import example.com.dayconvertcloud.activity.MessageActivity;
import example.com.dayconvertcloud.activity.MyCirecleGroupActivity;
import example.com.dayconvertcloud.activity.TechnologyExpertsActivity;

import static example.com.dayconvertcloud.CircleJobsTest.LoginActivity;
import static example.com.dayconvertcloud.CircleJobsTest.board;
import static example.com.dayconvertcloud.CircleJobsTest.bound;
import static example.com.dayconvertcloud.CircleJobsTest.confirm;
import static example.com.dayconvertcloud.CircleJobsTest.file;
import static example.com.dayconvertcloud.CircleJobsTest.logout;
import static example.com.dayconvertcloud.CircleJobsTest.open;
import static example.com.dayconvertcloud.CircleJobsTest.row;
import static example.com.dayconvertcloud.CircleJobsTest.rows;
import static example.com.dayconvertcloud.CircleJobsTest.send;
import static example.com.dayconvertcloud.CircleJobsTest.socket;
import static example.com.dayconvertcloud.CircleJobsTest.tab;
import static example.com.dayconvertcloud.CircleJobsTest.tap;
import static example.com.dayconvertcloud.CircleJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tech group jobs: a board's groups, create, edit, details, join, leave, remove, review, chat, mine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class GroupJobsTest extends AppRun {

    /**
     * A board's list routes by membership: the seeded group with gid 1 opens its chat for user 1,
     * while a new group owned by user 2 opens its details with join_status 0.
     */
    @Test
    public void boardGroupsOpenTheChatOrTheDetails() throws Exception {
        // Owner 2, tag 1, join type 1, and no extra members, so user 1 is outside it.
        int other = group(2, 1, "注塑外观缺陷组", 1);
        loginAs(1);
        TechnologyExpertsActivity experts = experts(1);
        RecyclerView rv = experts.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "注塑工艺技术组") != null && text(rv, "注塑外观缺陷组") != null);
        tap(row(rv, "注塑工艺技术组"));
        CircleGroupChatDiscussActivity chat = open(experts, CircleGroupChatDiscussActivity.class);
        assertEquals(1, chat.getIntent().getIntExtra("gid", 0));
        tap(row(rv, "注塑外观缺陷组"));
        Intent details = shadowOf(experts).getNextStartedActivity();
        assertEquals(CircleGroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(other, details.getIntExtra("gid", 0));
        assertEquals(0, details.getIntExtra("join_status", -1));
    }

    /**
     * Creating a group checks its fields in a fixed order (logo, then name, then summary), so each
     * commit shows the toast for the first field still missing.
     */
    @Test
    public void createAGroupAndFillTheOwnerProfile() throws Exception {
        loginAs(1);
        TechnologyExpertsActivity experts = experts(3);
        experts.findViewById(R.id.tv_right).performClick();
        CreateCircleGroupActivity create = open(experts, CreateCircleGroupActivity.class);
        create.findViewById(R.id.tv_commit).performClick();
        assertEquals("请上传群组图片", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.ll_addlogo).performClick();
        // item_two of the latest dialog is the choice that starts a gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_two).performClick();
        Intent gallery = shadowOf(create).getNextStartedActivity();
        // The gallery result is delivered by hand with a file Uri, which triggers the upload
        // awaited next.
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("logo.jpg"))));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        create.findViewById(R.id.tv_commit).performClick();
        assertEquals("请填写群组名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_name)).setText("机械手调试组");
        create.findViewById(R.id.tv_commit).performClick();
        assertEquals("请填写群组简介", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_summary)).setText("机械手程序与夹具");
        // After this tap the stored group is expected to have join_type 0.
        create.findViewById(R.id.rl_all).performClick();
        create.findViewById(R.id.tv_commit).performClick();
        waitFor(create::isFinishing);
        // A successful create finishes the screen and asks the owner to complete the profile.
        assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
        JsonObject g = rows("groups", "name", "机械手调试组").get(0);
        assertEquals(3, g.get("tag").getAsInt());
        assertEquals(0, g.get("join_type").getAsInt());
        assertEquals(1, g.get("uid").getAsInt());
        assertTrue(server.store.uploads.containsKey(g.get("logo").getAsString()));
        ApplyJoinGroupActivity profile = open(create, ApplyJoinGroupActivity.class);
        // The profile screen is opened with type 1.
        assertEquals(1, profile.getIntent().getIntExtra("type", 0));
        EditText job = profile.findViewById(R.id.et_job);
        // The job field is prefilled with 设备工程师, the job that profile() copied into the owner's
        // member row.
        waitFor(() -> "设备工程师".equals(job.getText().toString()));
        job.setText("自动化工程师");
        profile.findViewById(R.id.tv_commit).performClick();
        waitFor(profile::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving the profile rewrites the job on the owner's member row for the new group.
        assertEquals("自动化工程师", rows("group_members", "gid", g.get("id").getAsInt(), "uid", 1).get(0).get("job").getAsString());
        // The board's list, still open underneath, is expected to show the new group.
        waitFor(() -> text(experts.findViewById(R.id.rv_list), "机械手调试组") != null);
    }

    /**
     * Only the owner can edit: the 解散该群 label confirms the details loaded in owner mode before the
     * menu is used.
     */
    @Test
    public void editMyGroup() throws Exception {
        int gid = group(3, 40, "浇注系统组", 1);
        loginAs(3);
        CircleGroupDetailsActivity details = details(chat("浇注系统组"));
        waitFor(() -> text(details.getWindow().getDecorView(), "解散该群") != null);
        details.findViewById(R.id.img_right).performClick();
        // The first item of the title menu's popup opens the editor, prefilled with the group's
        // name.
        popup().getContentView().findViewById(R.id.tv_oneItem).performClick();
        CreateCircleGroupActivity edit = open(details, CreateCircleGroupActivity.class);
        EditText name = edit.findViewById(R.id.et_name);
        assertEquals("浇注系统组", name.getText().toString());
        assertEquals("确认修改", ((TextView) edit.findViewById(R.id.tv_commit)).getText().toString());
        name.setText("浇注与排气组");
        edit.findViewById(R.id.tv_commit).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("浇注与排气组", server.store.find("groups", gid).get("name").getAsString());
        // The logo keeps the name group() gave it, so editing the name leaves the logo as it was.
        assertEquals("g" + gid + ".png", server.store.find("groups", gid).get("logo").getAsString());
        waitFor(() -> text(details.getWindow().getDecorView(), "浇注与排气组") != null);
    }

    /**
     * User 2 views the seeded group 1 as someone whose request is under review: the page shows the
     * review state, 2 members and the creation month.
     */
    @Test
    public void groupDetailsAndMembers() throws Exception {
        loginAs(2);
        TechnologyExpertsActivity experts = experts(1);
        RecyclerView rv = experts.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "注塑工艺技术组") != null);
        tap(row(rv, "注塑工艺技术组"));
        CircleGroupDetailsActivity details = open(experts, CircleGroupDetailsActivity.class);
        View root = details.getWindow().getDecorView();
        waitFor(() -> text(root, "正在审核") != null && text(root, "成员：2") != null && text(root, "11月") != null);
        ListView preview = details.findViewById(R.id.nso_list);
        waitFor(() -> text(preview, "张工") != null);
        View li = row(preview, "张工");
        // The child index is passed as the position; this matches the adapter position while the
        // list is at its top.
        preview.performItemClick(li, preview.indexOfChild(li), 0);
        GroupPersonageDetailsActivity person = open(details, GroupPersonageDetailsActivity.class);
        waitFor(() -> text(person.getWindow().getDecorView(), "张伟") != null);
        // The mobile field shows a notice instead of a number for this viewer, and the remove
        // option is absent.
        assertEquals("技术组成员可见", ((TextView) person.findViewById(R.id.tv_mobile)).getText().toString());
        assertNull(text(person.getWindow().getDecorView(), "移出"));
        details.findViewById(R.id.tv_people_more).performClick();
        CircleGroupMemberListActivity members = open(details, CircleGroupMemberListActivity.class);
        RecyclerView list = members.findViewById(R.id.rv_list);
        waitFor(() -> text(list, "张工") != null && text(list, "王老师") != null);
    }

    /**
     * A non-member applies through the details page; the form rejects a missing name and then a
     * missing reason before it submits.
     */
    @Test
    public void applyToJoinAGroup() throws Exception {
        int gid = group(2, 2, "冲压模具组", 1);
        loginAs(1);
        TechnologyExpertsActivity experts = experts(2);
        RecyclerView rv = experts.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "冲压模具组") != null);
        tap(row(rv, "冲压模具组"));
        CircleGroupDetailsActivity details = open(experts, CircleGroupDetailsActivity.class);
        TextView operation = details.findViewById(R.id.tv_operation);
        waitFor(() -> "申请加入".equals(operation.getText().toString()));
        operation.performClick();
        assertTrue(details.findViewById(R.id.ll_pop).isShown());
        details.findViewById(R.id.tv_receive).performClick();
        ApplyJoinGroupActivity apply = open(details, ApplyJoinGroupActivity.class);
        apply.findViewById(R.id.tv_commit).performClick();
        assertEquals("请填写您的个人姓名", ShadowToast.getTextOfLatestToast());
        // fields and values are parallel arrays, filled pairwise in one loop.
        int[] fields = {R.id.et_realname, R.id.et_job, R.id.et_proff, R.id.et_year, R.id.et_mobile, R.id.et_company};
        String[] values = {"张伟", "设备工程师", "工程师", "5", "13800000001", "云智造科技"};
        for (int i = 0; i < fields.length; i++) ((EditText) apply.findViewById(fields[i])).setText(values[i]);
        apply.findViewById(R.id.tv_commit).performClick();
        assertEquals("请填写您的申请理由", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_remark)).setText("想学冲压模具");
        // Tapping ll_can_live is what makes the stored request carry can_live 1.
        apply.findViewById(R.id.ll_can_live).performClick();
        apply.findViewById(R.id.tv_commit).performClick();
        waitFor(apply::isFinishing);
        assertEquals("申请已提交,请等待群主审核", ShadowToast.getTextOfLatestToast());
        JsonObject r = rows("join_requests", "gid", gid, "uid", 1).get(0);
        // A new request is stored with status 2, the same pending status that request() writes.
        assertEquals(2, r.get("status").getAsInt());
        assertEquals(1, r.get("can_live").getAsInt());
        assertEquals("想学冲压模具", r.get("remark").getAsString());
        // The details page still open underneath switches its button to 正在审核 once the request
        // exists.
        waitFor(() -> "正在审核".equals(operation.getText().toString()));
    }

    /**
     * User 1 is a plain member of 注塑保压组 and the owner of 张工的小组, so the same button offers leaving
     * in one and dissolving in the other.
     */
    @Test
    public void leaveAGroupAndDissolveMine() throws Exception {
        int joined = group(3, 40, "注塑保压组", 1, 1), mine = group(1, 40, "张工的小组", 1);
        loginAs(1);
        CircleGroupChatDiscussActivity chat = chat("注塑保压组");
        CircleGroupDetailsActivity details = details(chat);
        TextView operation = details.findViewById(R.id.tv_operation);
        waitFor(() -> "退出该群".equals(operation.getText().toString()));
        operation.performClick();
        confirm("是否确认退出该群");
        waitFor(details::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // Leaving also finishes the chat the details page was opened from.
        assertTrue(chat.isFinishing());
        assertTrue(rows("group_members", "gid", joined, "uid", 1).isEmpty());
        CircleGroupDetailsActivity own = details(chat("张工的小组"));
        TextView dissolve = own.findViewById(R.id.tv_operation);
        waitFor(() -> "解散该群".equals(dissolve.getText().toString()));
        dissolve.performClick();
        confirm("是否确认解散该群");
        waitFor(own::isFinishing);
        assertEquals("解散成功", ShadowToast.getTextOfLatestToast());
        // Dissolving deletes the group row, so find returns null.
        assertNull(server.store.find("groups", mine));
    }

    /**
     * The owner, user 3, removes member 2 from the member list, and the list drops that member
     * while keeping the owner.
     */
    @Test
    public void ownerRemovesAMember() throws Exception {
        int gid = group(3, 40, "模流分析组", 1, 2);
        loginAs(3);
        CircleGroupDetailsActivity details = details(chat("模流分析组"));
        waitFor(() -> text(details.getWindow().getDecorView(), "解散该群") != null);
        details.findViewById(R.id.tv_people_more).performClick();
        CircleGroupMemberListActivity members = open(details, CircleGroupMemberListActivity.class);
        RecyclerView list = members.findViewById(R.id.rv_list);
        waitFor(() -> text(list, "李经理") != null);
        tap(row(list, "李经理"));
        GroupPersonageDetailsActivity person = open(members, GroupPersonageDetailsActivity.class);
        // The member screen is opened with check_type 2 from the owner's list.
        assertEquals(2, person.getIntent().getIntExtra("check_type", 0));
        // The owner sees the member's real mobile number here, unlike the hidden notice a
        // non-member sees.
        waitFor(() -> text(person.getWindow().getDecorView(), "13800000002") != null);
        person.findViewById(R.id.tv_please).performClick();
        // tv_receive in the popup confirms the removal.
        popup().getContentView().findViewById(R.id.tv_receive).performClick();
        waitFor(person::isFinishing);
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("group_members", "gid", gid, "uid", 2).isEmpty());
        waitFor(() -> text(list, "李经理") == null && text(list, "王老师") != null);
    }

    /**
     * Accepting a request from the message centre sets its status to 1, adds a member row, and the
     * result sent back marks the row 已接受.
     */
    @Test
    public void reviewJoinRequestsFromMessages() throws Exception {
        int gid = group(3, 40, "注塑机维修组", 1);
        int id = request(gid, 2, "想学维修");
        loginAs(3);
        ApplyGroupVerifyActivity verify = verify();
        RecyclerView rv = verify.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "申请加入注塑机维修组") != null);
        tap(row(rv, "申请加入注塑机维修组"));
        Intent started = shadowOf(verify).getNextStartedActivity();
        // The details screen is built by hand from the started intent, so its result can be
        // delivered back to the verify list below.
        ApplyGroupDetailsActivity apply = Robolectric.buildActivity(ApplyGroupDetailsActivity.class, started).setup().get();
        assertEquals("申请理由：想学维修", ((TextView) apply.findViewById(R.id.tv_reason)).getText().toString());
        apply.findViewById(R.id.tv_accept).performClick();
        waitFor(apply::isFinishing);
        assertEquals("已同意该申请", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.find("join_requests", id).get("status").getAsInt());
        assertEquals(1, rows("group_members", "gid", gid, "uid", 2).size());
        // The result code and intent of the finished details screen are passed back by hand to the
        // list that started it.
        shadowOf(verify).receiveResult(started, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        waitFor(() -> text(row(rv, "申请加入注塑机维修组"), "已接受") != null);
    }

    /**
     * Refusing needs a comment: an empty one is rejected with a toast, and a filled one sets the
     * request's status to 0 without adding a member.
     */
    @Test
    public void refusingARequestNeedsAReason() throws Exception {
        int gid = group(3, 40, "注塑机保养组", 1);
        int id = request(gid, 1, "想学保养");
        loginAs(3);
        ApplyGroupVerifyActivity verify = verify();
        RecyclerView rv = verify.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "申请加入注塑机保养组") != null);
        tap(row(rv, "申请加入注塑机保养组"));
        ApplyGroupDetailsActivity apply = open(verify, ApplyGroupDetailsActivity.class);
        apply.findViewById(R.id.tv_refuse).performClick();
        // The comment dialog is looked up by its fragment tag right after the tap, so pending work
        // is run first.
        settle(0);
        View dialog = ((DialogFragment) apply.getFragmentManager().findFragmentByTag("commentDialog")).getView();
        dialog.findViewById(R.id.dialog_save).performClick();
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("名额已满");
        dialog.findViewById(R.id.dialog_save).performClick();
        waitFor(apply::isFinishing);
        assertEquals("已拒绝该申请", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.find("join_requests", id).get("status").getAsInt());
        assertTrue(rows("group_members", "gid", gid, "uid", 1).isEmpty());
    }

    /**
     * User 1 sends plain text, then types "@" to open the member picker, picks all members, and
     * sends the mention text with the keyboard's send action.
     */
    @Test
    public void chatInMyGroupWithTextAndAMentionOfAll() throws Exception {
        int gid = group(3, 40, "注塑工艺交流组", 1, 1);
        groupSaid(gid, 3, "欢迎加入交流组");
        loginAs(1);
        CircleGroupChatDiscussActivity chat = chat("注塑工艺交流组");
        RecyclerView rv = chat.findViewById(R.id.rv_list);
        // The group's welcome message is shown and bound("group:" + gid) must hold before anything
        // is sent.
        waitFor(() -> text(rv, "欢迎加入交流组") != null && bound("group:" + gid));
        EditText et = chat.findViewById(R.id.et_sendmessage);
        send(et, "保压切换点怎么设");
        waitFor(() -> text(rv, "保压切换点怎么设") != null);
        // The sent text is stored as exactly one group_msgs row for user 1.
        assertEquals(1, rows("group_msgs", "gid", gid, "uid", 1, "content", "保压切换点怎么设").size());
        // Typing "@" alone starts the picker, with type "group".
        et.setText("@");
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals("group", pick.getStringExtra("type"));
        ChooseCirclePeopleActivity choose = Robolectric.buildActivity(ChooseCirclePeopleActivity.class, pick).setup().get();
        waitFor(() -> text(choose.getWindow().getDecorView(), "王老师") != null);
        choose.findViewById(R.id.ll_all).performClick();
        // The picker's result is passed back by hand; it fills the input with @全体成员.
        shadowOf(chat).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("@全体成员", et.getText().toString());
        et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        waitFor(() -> text(rv, "@全体成员") != null);
        assertEquals(1, rows("group_msgs", "gid", gid, "content", "@全体成员").size());
    }

    /**
     * A recording and a picture are sent into a group user 1 belongs to; both are stored with
     * their own message_type_number.
     */
    @Test
    public void chatInMyGroupWithVoiceAndAPicture() throws Exception {
        int gid = group(3, 40, "注塑语音组", 1, 1);
        loginAs(1);
        CircleGroupChatDiscussActivity chat = chat("注塑语音组");
        RecyclerView rv = chat.findViewById(R.id.rv_list);
        waitFor(() -> bound("group:" + gid));
        chat.findViewById(R.id.btn_set_voice).performClick();
        // The record button's private mListener is read by reflection so a finished recording can
        // be reported without a microphone.
        AudioListener recorder = ReflectionHelpers.getField(chat.findViewById(R.id.arButton), "mListener");
        // Finishing a 5.2 second recording shows 5'' and stores time 5, so the length is cut to
        // whole seconds.
        recorder.onFinish(5.2f, file("group.aac").getPath());
        waitFor(() -> text(rv, "5''") != null);
        assertEquals(5, rows("group_msgs", "gid", gid, "message_type_number", 2).get(0).get("time").getAsInt());
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.tv_pic).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("group.jpg"))));
        waitFor(() -> rv.findViewById(R.id.img_content_l) != null && rv.findViewById(R.id.img_content_l).isShown());
        // A picture is stored as message_type_number 3, after voice's 2 and text's 0 from
        // groupSaid.
        assertEquals(1, rows("group_msgs", "gid", gid, "message_type_number", 3).size());
    }

    /**
     * The owner mentions user 1 over a second socket; the chat then shows a reminder naming the
     * sender, 王老师.
     */
    @Test
    public void atReminderNamesTheSender() throws Exception {
        int gid = group(3, 40, "注塑提醒组", 1, 1);
        // Ten messages 第0条 to 第9条 are stored so the list is long enough to scroll.
        for (int i = 0; i < 10; i++) groupSaid(gid, 3, "第" + i + "条");
        loginAs(1);
        CircleGroupChatDiscussActivity chat = chat("注塑提醒组");
        RecyclerView rv = chat.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "第9条") != null && bound("group:" + gid));
        // The list is moved back to its first row before the mention arrives.
        rv.scrollToPosition(0);
        settle(50);
        okhttp3.WebSocket owner = socket("t3");
        // The owner's socket binds to the group before it sends at_msg, which names user 1 in
        // at_uid.
        owner.send("{\"action\":\"bind\",\"uid\":\"3\",\"gid\":\"" + gid + "\"}");
        owner.send("{\"action\":\"at_msg\",\"uid\":\"3\",\"gid\":\"" + gid + "\",\"at_uid\":\"1\",\"message_type\":\"0\",\"content\":\"@张工\",\"pics\":\"\"}");
        TextView remind = chat.findViewById(R.id.tv_remind);
        waitFor(remind::isShown);
        assertEquals("王老师@您", remind.getText().toString());
        // Close code 1000 is the WebSocket normal closure.
        owner.close(1000, null);
    }

    /**
     * A member removed while the chat is open is refused by the server on the next send, and
     * nothing is stored.
     */
    @Test
    public void removedMemberCannotSend() throws Exception {
        int gid = group(3, 40, "注塑清退组", 1, 1);
        loginAs(1);
        CircleGroupChatDiscussActivity chat = chat("注塑清退组");
        waitFor(() -> bound("group:" + gid));
        synchronized (server.store) {
            // The membership row is deleted straight from the store under its lock, while the chat
            // stays open.
            server.store.table("group_members").removeAll(rows("group_members", "gid", gid, "uid", 1));
        }
        send(chat.findViewById(R.id.et_sendmessage), "还能说话吗");
        waitFor(() -> "您还不是该群成员".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows("group_msgs", "gid", gid).isEmpty());
    }

    /**
     * My groups lists only groups the user owns or has applied to; an owned group opens its chat,
     * a pending one opens its details with join_status 2, and after logout the entry leads to
     * login.
     */
    @Test
    public void myGroupsRouteByMyPlaceInThem() throws Exception {
        // A fresh user is created so that no seeded group already lists them.
        int me = CircleJobsTest.user("孙工");
        int own = group(me, 40, "孙工的模具组", 1), other = group(3, 40, "王老师的新组", 1);
        group(3, 40, "与孙工无关的组", 1);
        request(other, me, "想加入");
        loginAs(me);
        MyCirecleGroupActivity mine = myGroups();
        RecyclerView rv = mine.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "孙工的模具组") != null && text(rv, "王老师的新组") != null);
        assertNull(text(rv, "与孙工无关的组"));
        tap(row(rv, "王老师的新组"));
        Intent pending = shadowOf(mine).getNextStartedActivity();
        assertEquals(CircleGroupDetailsActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals(2, pending.getIntExtra("join_status", 0));
        tap(row(rv, "孙工的模具组"));
        assertEquals(own, open(mine, CircleGroupChatDiscussActivity.class).getIntent().getIntExtra("gid", 0));
        logout();
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.tv_mygroup).performClick();
        // After logout the my-groups entry starts the login screen instead of the list.
        assertEquals(LoginActivity(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // A pull or a load-more of my groups that fails ends its spinner; the footer offers a retry.
    @Test
    public void myGroupsWhenTheRequestFails() throws Exception {
        int me = CircleJobsTest.user("周工");
        group(me, 40, "周工的组", 1);
        loginAs(me);
        MyCirecleGroupActivity mine = myGroups();
        RecyclerView rv = mine.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, "周工的组") != null);
        VRefreshLayout pull = mine.findViewById(R.id.mRefreshLayout);
        // Requests fail from here on, so both the pull and the load-more fail.
        offline();
        pull.autoRefresh();
        // A failed refresh must still end the refreshing state.
        waitFor(() -> !pull.isRefreshing());
        mine.onLoadMoreRequested();
        waitFor(() -> text(rv, "加载失败，点击重试") != null);
    }

    // ---- helpers ----

    /** A group in the store with its owner and members; returns its id. */
    static int group(int owner, int tag, String name, int joinType, int... members) {
        // All inserts happen under the store's lock so a request being served never sees the group
        // without its member rows.
        synchronized (server.store) {
            JsonObject g = new JsonObject();
            g.addProperty("uid", owner);
            g.addProperty("tag", tag);
            g.addProperty("name", name);
            g.addProperty("summary", name + "的简介");
            g.addProperty("join_type", joinType);
            g.addProperty("hot", 0);
            g.addProperty("time", "0");
            g.addProperty("ctime", Store.now());
            int gid = server.store.insert("groups", g).get("id").getAsInt();
            // The logo is added after insert because its name needs the assigned id; the edit test
            // expects the stored row to carry it.
            g.addProperty("logo", "g" + gid + ".png");
            // The owner comes first, then the extra members: group(3, 40, name, 1, 1) gives {3, 1}
            // and two member rows.
            int[] all = new int[members.length + 1];
            all[0] = owner;
            System.arraycopy(members, 0, all, 1, members.length);
            // Member rows carry an empty remark; only request() passes a reason.
            for (int uid : all) server.store.insert("group_members", profile(gid, uid, ""));
            return gid;
        }
    }

    /** A pending join request of the user to the group; returns its id. */
    static int request(int gid, int uid, String remark) {
        synchronized (server.store) {
            JsonObject r = profile(gid, uid, remark);
            // Status 2 marks the request pending; accepting stores 1 and refusing stores 0.
            r.addProperty("status", 2);
            return server.store.insert("join_requests", r).get("id").getAsInt();
        }
    }

    /** A member's (or applicant's) profile row for the group, from the user's own data. */
    private static JsonObject profile(int gid, int uid, String remark) {
        // The user must exist in the store, since realname, job and mobile are read from their
        // username, usertitle and mobile.
        JsonObject u = server.store.user(uid), m = new JsonObject();
        m.addProperty("gid", gid);
        m.addProperty("uid", uid);
        m.addProperty("realname", u.get("username").getAsString());
        m.addProperty("job", u.get("usertitle").getAsString());
        // The remaining profile fields are fixed values shared by every seeded row.
        m.addProperty("proff", "工程师");
        m.addProperty("year", "5");
        m.addProperty("mobile", u.get("mobile").getAsString());
        m.addProperty("company", "云智造科技");
        m.addProperty("can_live", 0);
        m.addProperty("remark", remark);
        m.addProperty("ctime", Store.now());
        return m;
    }

    /** A chat message of the user in the group, in the store. */
    static void groupSaid(int gid, int uid, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("gid", gid);
        m.addProperty("uid", uid);
        // message_type_number 0 is plain text.
        m.addProperty("message_type_number", 0);
        m.addProperty("content", content);
        m.addProperty("ctime", Store.now());
        // Only the insert needs the lock; the row is built outside it.
        synchronized (server.store) {
            server.store.insert("group_msgs", m);
        }
    }

    /** A board's tech groups as a user opens them: the board's 技术组 entry. */
    static TechnologyExpertsActivity experts(int tag) throws Exception {
        // The board for the given tag opens first; its ll_expert entry leads to the tech groups.
        CircleContntListActivity board = board(tag);
        board.findViewById(R.id.ll_expert).performClick();
        return open(board, TechnologyExpertsActivity.class);
    }

    /** My groups from the 我的 tab. */
    static MyCirecleGroupActivity myGroups() {
        MainActivity main = tab(R.id.btn_my);
        main.findViewById(R.id.tv_mygroup).performClick();
        return open(main, MyCirecleGroupActivity.class);
    }

    /** A group's chat as a member opens it: its row in my groups. */
    static CircleGroupChatDiscussActivity chat(String name) throws Exception {
        // The group is reached through my groups, so it must already be in the user's list or the
        // wait for its row never succeeds.
        MyCirecleGroupActivity mine = myGroups();
        RecyclerView rv = mine.findViewById(R.id.rv_list);
        waitFor(() -> text(rv, name) != null);
        tap(row(rv, name));
        return open(mine, CircleGroupChatDiscussActivity.class);
    }

    /** The group's details from its chat's title button. */
    static CircleGroupDetailsActivity details(CircleGroupChatDiscussActivity chat) {
        // img_right in the chat's title bar opens the details of the chat's group.
        chat.findViewById(R.id.img_right).performClick();
        return open(chat, CircleGroupDetailsActivity.class);
    }

    /** The join requests from the message centre of the 我的 tab. */
    static ApplyGroupVerifyActivity verify() {
        MainActivity main = tab(R.id.btn_my);
        // The join requests are two screens deep: the message centre, then its tv_apply_verify
        // entry.
        main.findViewById(R.id.rl_message).performClick();
        MessageActivity messages = open(main, MessageActivity.class);
        messages.findViewById(R.id.tv_apply_verify).performClick();
        return open(messages, ApplyGroupVerifyActivity.class);
    }

    /**
     * Returns the latest popup shown in the app and asserts that it is still showing, so callers
     * tap items of a live popup.
     */
    static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p;
    }
}
