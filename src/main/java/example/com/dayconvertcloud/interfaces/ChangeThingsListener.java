package example.com.dayconvertcloud.interfaces;

/**
 * 可以监听到改变
 */
public interface ChangeThingsListener {
    /**
     * 有变化时的监听事件
     */
    void onChange();
}
