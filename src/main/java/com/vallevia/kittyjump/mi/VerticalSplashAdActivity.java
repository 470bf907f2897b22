/*
 * Acts as the launch screen. It starts the Mimo ad SDK, loads a splash ad into a container, and
 * moves on to UnityPlayerActivity when the ad is dismissed or fails, when the SDK fails to start,
 * or when the ad worker throws. While the container is visible, the back key is blocked. onResume
 * uses canJump so that only a second resume jumps ahead.
 */
package com.vallevia.kittyjump.mi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Launch screen: it starts the ad SDK, shows a splash ad, and opens UnityPlayerActivity when the
 * ad is dismissed or fails, or when the SDK or the ad cannot start.
 */
public class VerticalSplashAdActivity extends Activity {

    private static final String TAG = "VerticalSplash";
    private static final String APP_ID = "YOUR_MI_APP_ID";//小米开发者账户申请的APP_ID
    private static final String APP_KEY = "YOUR_MI_APP_KEY";//小米开发者账户对应APP_ID的APP_KEY
    private static final String APP_TOKEN = "fake_app_token";//相当于小米账户密码，此处请使用假token

    private static final String POSITION_ID = "YOUR_SPLASH_POS_ID";//开屏广告代码位
    /**
     * Set by the first onResume; a later onResume, for example after returning from an ad click,
     * jumps straight to the game.
     */
    public  boolean canJump = false;
    private ViewGroup mContainer;
    private IAdWorker mWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashad);
        // Holds the splash ad, and its visibility decides whether the back key is blocked.
        mContainer = findViewById(R.id.splash_ad_container);

		MimoSdk.init(this, APP_ID, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
				PrintText("广告SDK初始化成功");
				// The splash ad is created only after the SDK has started; if it fails to start,
				// the splash is skipped.
				CreateSplashAd();
            }

            @Override
			public void onSdkInitFailed() {
				PrintText("广告SDK初始化失败");
				toNextActivity();
            }
        });
    }

	public void CreateSplashAd() {
		try {
			mWorker = AdWorkerFactory.getAdWorker(this, mContainer, new MimoAdListener() {
				@Override
				public void onStimulateSuccess() {

				}

				@Override
				public void onAdPresent() {
					Log.d(TAG, "onAdPresent");
				}

				@Override
				public void onAdClick() {
					Log.d(TAG, "onAdClick");
				}

				@Override
				public void onAdDismissed() {
					PrintText("onAdDismissed");
					Log.d(TAG, "onAdDismissed");
					toNextActivity();
				}

				@Override
				public void onAdFailed(String reason) {
					PrintText("onAdFailed:" + reason);
					Log.e(TAG, "ad fail message : " + reason);
					toNextActivity();
				}

				@Override
				public void onAdLoaded(int i) {

				}
			}, AdType.AD_SPLASH);
			// Loads and displays into mContainer in one call; onAdLoaded has no role in showing
			// it.
			mWorker.loadAndShow(POSITION_ID);
		} catch (Exception e) {
			e.printStackTrace();
			// Hiding the container lifts the back-key block before leaving.
			mContainer.setVisibility(View.GONE);
			toNextActivity();
		}
	}

	public void PrintText(String text)
	{
		Toast.makeText(VerticalSplashAdActivity.this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 判断是否可以直接进入应用界面
	 */
    private void next() {
        // 第一次调用只设置canJump，第二次调用才跳转
        if (canJump) {
            toNextActivity();
        }
        else {
            canJump = true;
        }
    }

	private void toNextActivity() {
		Toast.makeText(VerticalSplashAdActivity.this, "去往UnityPlayerActivity", Toast.LENGTH_SHORT).show();
		// The activity finishes after starting the game, so back from the game does not return to
		// the splash.
		startActivity(new Intent(this, UnityPlayerActivity.class));
		finish();
	}

    @Override
    protected void onResume() {
        super.onResume();
        next();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 开屏广告显示期间屏蔽返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mContainer.getVisibility() == View.VISIBLE) {
            // Consuming the event stops the back key from closing the splash while the ad area is
            // visible.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // mWorker stays null if the SDK never started or the worker could not be built; the
            // catch covers that case as well as any recycle error.
            mWorker.recycle();
        }
        catch (Exception e)
        {

        }
    }

}
