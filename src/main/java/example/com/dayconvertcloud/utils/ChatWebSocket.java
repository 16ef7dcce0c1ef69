/*
 * Bridges an OkHttp WebSocket to a ChatDataObserver: OkHttp calls these listener methods, which
 * keep the socket once it opens and pass open, text and failure events to the observer.
 * sendMessage and closeWebSocket do nothing until onOpen has stored the socket. setListener has to
 * be called before the connection opens or fails, because those two callbacks call the observer
 * without a null check.
 */
package example.com.dayconvertcloud.utils;

import android.util.Log;

import example.com.dayconvertcloud.interfaces.ChatDataObserver;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class ChatWebSocket extends WebSocketListener {

    private WebSocket webSocket = null;
    private ChatDataObserver chatDataObserver;

    public void setListener(ChatDataObserver chatDataObserver) {
        this.chatDataObserver = chatDataObserver;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Kept so that later sendMessage and closeWebSocket calls reach the live connection.
        this.webSocket = webSocket;
        Log.e("open>>>>>>>", "open");
        chatDataObserver.OnOpen();

    }
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if(chatDataObserver!=null)
            chatDataObserver.OnMessage(text);
    }
    /**
     * Binary frames are received but ignored; only text frames reach the observer.
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {

    }
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.e("Close", code + reason);
        // Answers the peer's close request with normal-closure code 1000, which completes the
        // close handshake.
        webSocket.close(1000, null);
    }
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        t.printStackTrace();
        Log.e("aaa","断开连接-----");
        chatDataObserver.onFailure();
    }
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason){
        Log.e("Close", code + reason);
    }
    public boolean sendMessage(String s){
       if (webSocket == null) return false;
       // OkHttp returns false when the text cannot be queued, for example once the socket is
       // closing or closed.
       return webSocket.send(s);
    }
    public void closeWebSocket(){
        if (webSocket == null) return;
        // Closes with code 1000 and a reason string.
        webSocket.close(1000,"主动关闭");
        Log.e("close", "关闭成功");
    }


}
