// Stand-in for the Tencent LiveSDK live manager: no media; room and role calls answer success on the main thread.
package com.tencent.livesdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

/**
 * Room ids, options, role names and camera and microphone flags are all ignored, and every room or
 * role call returns 0, whereas the SDK acts on them to join rooms and open the camera and
 * microphone.
 */
public class ILVLiveManager {
    private static final ILVLiveManager INSTANCE = new ILVLiveManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AVRootView rootView;

    public static ILVLiveManager getInstance() {
        return INSTANCE;
    }

    public void setAvVideoView(AVRootView view) {
        rootView = view;
    }

    public int createRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return succeed(callBack, roomId);
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        return succeed(callBack, roomId);
    }

    public int upToVideoMember(String role, boolean camera, boolean mic, ILiveCallBack<ILVChangeRoleRes> callBack) {
        return succeed(callBack, new ILVChangeRoleRes());
    }

    public int downToNorMember(String role, ILiveCallBack<ILVChangeRoleRes> callBack) {
        return succeed(callBack, new ILVChangeRoleRes());
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
        rootView = null;
    }

    @SuppressWarnings("unchecked")
    private int succeed(final ILiveCallBack callBack, final Object data) {
        if (callBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(data);
                }
            });
        }
        return 0;
    }
}
