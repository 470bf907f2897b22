// Stand-in for the Mi ad SDK's ad workers: a placeholder view for an ad, a reward video that plays
// through at once. Every answer comes later on the main looper; a load fails with no network.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Answers each call later on the main looper and treats a worker without a container as a reward
 * video, whose show plays nothing and fires present, start, complete, reward and dismissed at
 * once; other ads are a clickable text view, and only a splash ad dismisses itself, after three
 * seconds.
 */
class StubAdWorker implements IAdWorker, IRewardVideoAdWorker {
    private static final String TAG = "MimoSdk";
    private static final long SPLASH_MILLIS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ViewGroup container;
    private final AdType type;
    private final String videoPositionId;
    private MimoAdListener listener;
    private boolean ready;
    private TextView shown;

    StubAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type, String videoPositionId) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.type = type;
        this.videoPositionId = videoPositionId;
    }

    @Override
    public void setListener(MimoRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        load(videoPositionId);
    }

    @Override
    public void load(String positionId) {
        Log.i(TAG, "load " + type + " " + positionId);
        main.post(() -> {
            ready = MimoSdk.isOnline(context);
            if (ready) {
                listener.onAdLoaded(1);
            } else {
                listener.onAdFailed("no network");
            }
        });
    }

    @Override
    public void loadAndShow(String positionId) {
        load(positionId);
        main.post(() -> {
            if (ready) show();
        });
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show() {
        ready = false;
        Log.i(TAG, "show " + type);
        if (container == null) {
            MimoRewardVideoListener video = (MimoRewardVideoListener) listener;
            main.post(() -> {
                video.onAdPresent();
                video.onVideoStart();
                video.onVideoComplete();
                video.onStimulateSuccess();
                video.onAdDismissed();
            });
            return;
        }
        shown = new TextView(context);
        shown.setText("广告 · 点击关闭");
        shown.setTextColor(Color.WHITE);
        shown.setBackgroundColor(0xFFCC6600);
        shown.setGravity(Gravity.CENTER);
        shown.setOnClickListener(v -> dismiss());
        container.addView(shown, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.post(listener::onAdPresent);
        if (type == AdType.AD_SPLASH) main.postDelayed(this::dismiss, SPLASH_MILLIS);
    }

    private void dismiss() {
        if (shown == null) return;
        container.removeView(shown);
        shown = null;
        listener.onAdDismissed();
    }

    @Override
    public void recycle() {
        main.removeCallbacksAndMessages(null);
        if (shown != null) container.removeView(shown);
        shown = null;
    }
}
