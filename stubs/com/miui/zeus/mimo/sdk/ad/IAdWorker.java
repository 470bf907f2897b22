// Stand-in for the Mi ad SDK: an ad shown in a ViewGroup.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void load(String positionId);
    void loadAndShow(String positionId);
    boolean isReady();
    void show();
    void recycle();
}
