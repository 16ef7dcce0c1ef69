// Stand-in for the Tencent LiveSDK room options (chained setters; no media, so nothing uses the values).
package com.tencent.livesdk;

public class ILVLiveRoomOption {

    public ILVLiveRoomOption(String hostId) {
    }

    public ILVLiveRoomOption autoCamera(boolean b) {
        return this;
    }

    public ILVLiveRoomOption autoFocus(boolean b) {
        return this;
    }

    public ILVLiveRoomOption autoMic(boolean b) {
        return this;
    }

    public ILVLiveRoomOption controlRole(String role) {
        return this;
    }

    public ILVLiveRoomOption videoMode(int mode) {
        return this;
    }
}
