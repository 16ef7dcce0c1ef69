/*
 * Holds one circle message for a multi-type list: content text, audio, a picture list, the sender
 * uid, times as text and number, a refer_log value and the sender as a UserBean. getItemType
 * returns message_type_number, as ChatDataBean does.
 */
package example.com.dayconvertcloud.json;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import java.util.List;

public class CircleChatDataBean implements MultiItemEntity {
    private String content;
    private String audio;
    /**
     * Empty by default, so getPics is not null until a null list is set.
     */
    private List<String> pics = new ArrayList<>();
    private int uid;
    private String ctime;
    private int time;
    private int message_type_number;
    /**
     * Has a getter but no setter, so only a reflective reader such as a JSON parser fills it.
     */
    private String refer_log;
    private UserBean user;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    public List<String> getPics() { return pics; }
    public void setPics(List<String> pics) { this.pics = pics; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getCtime() { return ctime; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getMessage_type_number() { return message_type_number; }
    public void setMessage_type_number(int message_type_number) { this.message_type_number = message_type_number; }
    public String getRefer_log() { return refer_log; }
    public UserBean getUser() { return user; }
    public void setUser(UserBean user) { this.user = user; }

    @Override
    public int getItemType() { return message_type_number; }

    /**
     * Inherits uid, avatar, mobile, score and username and adds user_title; inside this class the
     * name UserBean refers to this subclass.
     */
    public static class UserBean extends ChatDataBean.UserBean {
        private String user_title;

        public String getUser_title() { return user_title; }
        public void setUser_title(String user_title) { this.user_title = user_title; }
    }
}
