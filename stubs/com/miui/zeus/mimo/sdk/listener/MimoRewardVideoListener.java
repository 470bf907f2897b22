// Stand-in for the Mi ad SDK: what a reward video worker tells the app.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener extends MimoAdListener {
    void onVideoStart();
    void onVideoPause();
    void onVideoComplete();
}
