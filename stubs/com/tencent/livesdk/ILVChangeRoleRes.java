// Stand-in for the Tencent LiveSDK role-change result (carries nothing).
package com.tencent.livesdk;

public class ILVChangeRoleRes {
}
