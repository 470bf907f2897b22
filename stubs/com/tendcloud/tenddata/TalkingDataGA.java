// Stand-in for TalkingData analytics: its server can't be had, so each event is written to the log.
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

/**
 * Sends nothing to TalkingData's servers: init only stores the ids, and each event line in the log
 * repeats them.
 */
public class TalkingDataGA {
    private static final String TAG = "TalkingData";
    private static String appId;
    private static String channelId;

    public static void init(Context context, String appId, String channelId) {
        TalkingDataGA.appId = appId;
        TalkingDataGA.channelId = channelId;
        Log.i(TAG, "init " + appId + " channel " + channelId);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onEvent(String id) {
        onEvent(id, null);
    }

    public static void onEvent(String id, Map<String, Object> parameters) {
        Log.i(TAG, "event " + id + " " + (parameters == null ? "" : parameters + " ")
                + "app " + appId + " channel " + channelId + " account " + TDGAAccount.current);
    }
}
