// Stand-in for the Mi ad SDK: what an ad worker tells the app.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onStimulateSuccess();
    void onAdPresent();
    void onAdClick();
    void onAdDismissed();
    void onAdFailed(String reason);
    void onAdLoaded(int size);
}
