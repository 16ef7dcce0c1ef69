/*
 * Callbacks that ChatWebSocket forwards for connection open, text message and failure.
 */
package example.com.dayconvertcloud.interfaces;

public interface ChatDataObserver {

    void OnOpen();
    void OnMessage(String message);
    void onFailure();
}
