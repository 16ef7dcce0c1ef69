/*
 * Holds one chat message for a multi-type list: sender uid, avatar and username, the content in
 * several forms (message text, audio, a picture list, money and redwallet fields), times as both
 * text and a number, and a nested UserBean. getItemType returns message_type_number, so a
 * multi-item adapter picks each row's layout from that field, not from message_type. Every field
 * has a getter and a setter, so rows can be filled by a parser or built in code.
 */
package example.com.dayconvertcloud.json;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import java.util.List;

public class ChatDataBean implements MultiItemEntity {
    private int uid;
    private String avatar;
    private String username;
    private String message;
    /**
     * Two type fields are kept side by side: message_type is only stored and read back, while
     * message_type_number also serves as the view type.
     */
    private int message_type;
    private int message_type_number;
    /**
     * ctime is text and time is a number; they are set independently and nothing here keeps them
     * in step.
     */
    private String ctime;
    private int time;
    private String audio;
    /**
     * Starts as an empty list, so a row whose pictures are never set returns an empty list rather
     * than null; setPicture can still store null.
     */
    private List<String> picture = new ArrayList<>();
    private String money;
    private String redwallet_id;
    private String redwallet_msg;
    private int is_empty;
    private int has_accept;
    private UserBean user;

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getMessage_type() { return message_type; }
    public void setMessage_type(int message_type) { this.message_type = message_type; }
    public int getMessage_type_number() { return message_type_number; }
    public void setMessage_type_number(int message_type_number) { this.message_type_number = message_type_number; }
    public String getCtime() { return ctime; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public String getAudio() { return audio; }
    public void setAudio(String audio) { this.audio = audio; }
    public List<String> getPicture() { return picture; }
    public void setPicture(List<String> picture) { this.picture = picture; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getRedwallet_id() { return redwallet_id; }
    public void setRedwallet_id(String redwallet_id) { this.redwallet_id = redwallet_id; }
    public String getRedwallet_msg() { return redwallet_msg; }
    public void setRedwallet_msg(String redwallet_msg) { this.redwallet_msg = redwallet_msg; }
    public int getIs_empty() { return is_empty; }
    public void setIs_empty(int is_empty) { this.is_empty = is_empty; }
    public int getHas_accept() { return has_accept; }
    public void setHas_accept(int has_accept) { this.has_accept = has_accept; }
    public UserBean getUser() { return user; }
    public void setUser(UserBean user) { this.user = user; }

    /**
     * The number is used as the view type as it stands; matching it to a registered layout is left
     * to the adapter.
     */
    @Override
    public int getItemType() { return message_type_number; }

    /**
     * Sender details; CircleChatDataBean.UserBean extends this class to add a title.
     */
    public static class UserBean {
        private int uid;
        private String avatar;
        private String mobile;
        private int score;
        private String username;

        public int getUid() { return uid; }
        public void setUid(int uid) { this.uid = uid; }
        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
        public int getScore() { return score; }
        public void setScore(int score) { this.score = score; }
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
    }
}
