// Stand-in for the Mi game center: the app's id, key and kind.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String appId;
    private String appKey;
    private MiAppType appType;

    public void setAppId(String appId) { this.appId = appId; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public void setAppType(MiAppType appType) { this.appType = appType; }

    @Override
    public String toString() {
        return appId + " " + appKey + " " + appType;
    }
}
