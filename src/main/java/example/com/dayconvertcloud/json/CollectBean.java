/*
 * Serializable data holder with id and gid numbers, date, month, time and ctime strings, entry and
 * reply counts, their avag_ counterparts and two last_ counters. Every field is private and has a
 * plain getter and setter with no validation or conversion, so any value, including null strings,
 * is stored exactly as given. Apart from the four int fields, the counts are kept as strings, so
 * callers must parse those before doing any arithmetic with them.
 */
package example.com.dayconvertcloud.json;

public class CollectBean implements java.io.Serializable {

    /**
     * The three avag_ values are plain strings; nothing in this class parses them or checks their
     * format.
     */
    private String avag_entry_num;
    private String avag_reply_num;
    private String avag_time;
    /**
     * id and gid are ints, so an instance that was never given them reads back 0 rather than null.
     */
    private int id;
    private String date;
    private String month;
    private int gid;
    /**
     * entry_num and reply_num are strings here, while the matching last_ counters below are ints.
     */
    private String entry_num;
    private String reply_num;
    private String time;
    /**
     * The last_ counters default to 0 when unset, unlike the string fields, which default to null.
     */
    private int last_entry_num;
    private int last_reply_num;
    private String ctime;

    public String getAvag_entry_num() {
        return avag_entry_num;
    }

    public void setAvag_entry_num(String avag_entry_num) {
        this.avag_entry_num = avag_entry_num;
    }

    public String getAvag_reply_num() {
        return avag_reply_num;
    }

    public void setAvag_reply_num(String avag_reply_num) {
        this.avag_reply_num = avag_reply_num;
    }

    public String getAvag_time() {
        return avag_time;
    }

    public void setAvag_time(String avag_time) {
        this.avag_time = avag_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getEntry_num() {
        return entry_num;
    }

    public void setEntry_num(String entry_num) {
        this.entry_num = entry_num;
    }

    public String getReply_num() {
        return reply_num;
    }

    public void setReply_num(String reply_num) {
        this.reply_num = reply_num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLast_entry_num() {
        return last_entry_num;
    }

    public void setLast_entry_num(int last_entry_num) {
        this.last_entry_num = last_entry_num;
    }

    public int getLast_reply_num() {
        return last_reply_num;
    }

    public void setLast_reply_num(int last_reply_num) {
        this.last_reply_num = last_reply_num;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
