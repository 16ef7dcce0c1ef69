/*
 * Model for one message pushed over the socket: a status code and text, plus a DataBean that
 * gathers the fields of every kind of message in one flat class. Those fields range from text,
 * audio and pictures to red-packet, like, online-count, PPT and mixed-live data. Getters hand back
 * fields exactly as parsed, including the list objects themselves.
 */
package example.com.dayconvertcloud.json;

import java.util.List;

public class SocketMessage {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    /**
     * A key missing from a message leaves its field at the Java default: null for strings, lists
     * and beans, and 0 for numbers.
     */
    public static class DataBean {
        private String action;
        private String message;
        private int message_type;
        private int message_type_number;
        private String audio;
        private List<String> pics;
        private List<String> picture;
        private int uid;
        private String ctime;
        private int time;
        private String avatar;
        private String username;
        private String money;
        private String redwallet_id;
        private String redwallet_msg;
        private String title;
        /**
         * The only floating-point count in this bean; a whole number in the JSON still reads into
         * it, as 12 becomes 12.0.
         */
        private double like_count;
        private int online_count;
        private int live_chat;
        private String refer_log;
        private List<String> ppt;
        private int ppt_num;
        /**
         * The sender and the @-mentioned user both reuse CircleChatDataBean.UserBean, so a change
         * to that class changes what both fields keep.
         */
        private CircleChatDataBean.UserBean user;
        private CircleChatDataBean.UserBean at_user;
        private List<MixLiveListBean> mix_live_list;
        /**
         * A single user of the same shape as the mix_live_list entries.
         */
        private MixLiveListBean mix_ing;
        private LiveBag live_bag;

        public String getAction() { return action; }
        public String getMessage() { return message; }
        public int getMessage_type() { return message_type; }
        public int getMessage_type_number() { return message_type_number; }
        public String getAudio() { return audio; }
        /**
         * Returns the stored list itself, so edits made by one caller are seen by every other
         * reader of this message.
         */
        public List<String> getPics() { return pics; }
        public List<String> getPicture() { return picture; }
        public int getUid() { return uid; }
        public String getCtime() { return ctime; }
        public int getTime() { return time; }
        public String getAvatar() { return avatar; }
        public String getUsername() { return username; }
        public String getMoney() { return money; }
        public String getRedwallet_id() { return redwallet_id; }
        public String getRedwallet_msg() { return redwallet_msg; }
        public String getTitle() { return title; }
        public double getLike_count() { return like_count; }
        public int getOnline_count() { return online_count; }
        public int getLive_chat() { return live_chat; }
        public String getRefer_log() { return refer_log; }
        public List<String> getPpt() { return ppt; }
        public int getPpt_num() { return ppt_num; }
        public CircleChatDataBean.UserBean getUser() { return user; }
        public CircleChatDataBean.UserBean getAt_user() { return at_user; }
        public List<MixLiveListBean> getMix_live_list() { return mix_live_list; }
        public MixLiveListBean getMix_ing() { return mix_ing; }
        public LiveBag getLive_bag() { return live_bag; }

        /**
         * Only uid, username and avatar are kept for each user; other keys in the JSON are not
         * read into it.
         */
        public static class MixLiveListBean {
            private int uid;
            private String username;
            private String avatar;

            public int getUid() { return uid; }
            public String getUsername() { return username; }
            public String getAvatar() { return avatar; }
        }

        public static class LiveBag {
            private int uid;

            public int getUid() { return uid; }
        }
    }
}
