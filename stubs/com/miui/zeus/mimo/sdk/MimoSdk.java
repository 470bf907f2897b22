// Stand-in for the Mi ad SDK's entry point: init answers on the main looper, failing with no network.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {
    public static void init(final Context context, String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        Log.i("MimoSdk", "init " + appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isOnline(context)) {
                listener.onSdkInitSuccess();
            } else {
                listener.onSdkInitFailed();
            }
        });
    }

    /** Whether the host reports an active network; the ad workers ask it too. */
    public static boolean isOnline(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
