// Stand-in for the Tencent iLive SDK login manager: no server; login keeps the user id and answers success.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {
    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();
    private String myUserId = "";

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    public String getMyUserId() {
        return myUserId;
    }

    public void iLiveLogin(final String id, String userSig, final ILiveCallBack callBack) {
        myUserId = id == null ? "" : id;
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(0);
                }
            });
        }
    }
}
