// Stand-in for the Tencent iLive SDK room manager: no camera; only remembers which camera id is "on" (-1 = none).
package com.tencent.ilivesdk.core;

public class ILiveRoomManager {
    private static final ILiveRoomManager INSTANCE = new ILiveRoomManager();
    private int activeCameraId = -1;

    public static ILiveRoomManager getInstance() {
        return INSTANCE;
    }

    public int enableCamera(int cameraId, boolean enable) {
        activeCameraId = enable ? cameraId : -1;
        return 0;
    }

    public int getActiveCameraId() {
        return activeCameraId;
    }

    public int switchCamera(int cameraId) {
        activeCameraId = cameraId;
        return 0;
    }
}
