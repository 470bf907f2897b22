/*
 * Hosts the Unity game in an embedded player and forwards lifecycle, key, touch and motion events
 * to it. onCreate starts the Mi game platform and TalkingData analytics, then starts the Mimo ad
 * SDK, either directly or after runtime permissions are granted. When the SDK starts successfully,
 * a reward video worker is built and preloaded. Unity calls the public methods between the markers
 * to log events and to ask for ads. Interstitial and banner creation go through the Handler, and
 * dismissed ads report back to the Unity object "SdkMgr" through UnitySendMessage.
 */
package com.vallevia.kittyjump.mi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;

import java.util.Map;

/**
 * Unity的主Activity，这里要处理所有广告的显示。
 */

public class UnityPlayerActivity extends Activity
{
    /**
     * Created first in onCreate; every lifecycle and input override below forwards to it, so those
     * overrides assume onCreate has already run.
     */
    protected UnityPlayer mUnityPlayer;
	private static final String APP_ID = "YOUR_MI_APP_ID";//小米开发者账户申请的APP_ID
	private static final String APP_KEY = "YOUR_MI_APP_KEY";//小米开发者账户对应APP_ID的APP_KEY
	private static final String APP_TOKEN = "fake_app_token";//相当于小米账户密码，此处请使用假token
    private static final String INTERSTITIAL_POSITION_ID = "YOUR_INTERSTITIAL_POS_ID";//插屏广告代码位
    private static final String VIDEO_PORTRAIT_POS_ID = "YOUR_VIDEO_POS_ID";//竖版视频激励广告位
    private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";//banner位
    public static final String INTERSTITIAL_TAG = "VerticalInterstitial";//插屏广告tag

	private String[] mChannelID = // 渠道
	{
		"360Assistant",
		"360Guard",
		"TapTap",
		"MasterLu",
		"Vivo",
		"Mi",
		"Oppo"
	};
	private String mTalkingData_appID = "YOUR_TALKINGDATA_APP_ID";
	/**
	 * Index 5 of mChannelID is "Mi", so analytics are reported under that channel; changing the
	 * index picks another entry from the list.
	 */
	private String mTalkingData_channelID  = mChannelID[5];

	// 广告的管理工作组件
    private IAdWorker mInterstitialAdWorker;//插屏广告实例
    /**
     * Stays null until the ad SDK reports a successful start, because only onSdkInitSuccess builds
     * it.
     */
    private IRewardVideoAdWorker mPortraitVideoAdWorker;//竖版视频广告实例
    /**
     * Assigned on each CreateBannerAd call and recycled only in onDestroy.
     */
    private IAdWorker mBannerAd;
    
	/**
	 * Message codes for the handler; SHOWINTERSTITIAL (0) is also used as the permission request
	 * code that onRequestPermissionsResult switches on.
	 */
	private static final int SHOWINTERSTITIAL = 0;
	private static final int SHOWBANNER= 1;
	private int interstitialAndVideoCount = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * interstitial and banner ads are built on that thread whichever thread calls
     * ShowInterstitialAd or ShowBannerAd.
     */
    private Handler handler = new Handler()//创建事件配发
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == SHOWINTERSTITIAL)
            {
                CreateInterstitialAd();
            }else if(msg.what == SHOWBANNER)
			{
				CreateBannerAd();
			}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 去掉title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

		// 创建Unity需要的对象
        mUnityPlayer = new UnityPlayer(this);
        // The window feature is requested before any content is set, as Android requires; the
        // Unity view then fills the whole window.
        setContentView(mUnityPlayer);
        // Focus goes to the Unity view so that it receives key input.
        mUnityPlayer.requestFocus();

        /**
         * 通过setAppType设置APP类型
         * MiAppType是枚举类型，有四个选项：offline（离线游戏）、games（网络游戏）、app（离线应用）、internet（网络应用）
         */
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(APP_ID);
		appInfo.setAppKey(APP_KEY);
		appInfo.setAppType(MiAppType.offline);
		// The Mi platform is set up as an offline game before the analytics and ad SDKs start.
		MiCommplatform.Init(this,appInfo);

		TalkingDataGA.init(this, mTalkingData_appID,  mTalkingData_channelID);
		// The analytics account is anonymous and keyed by the device id, so no login is needed.
		TDGAAccount account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this));
		account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);

		// Runtime permission checks apply only from API 23; older devices grant permissions at
		// install, so the ad SDK starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
							== PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET)
							== PackageManager.PERMISSION_GRANTED)
			{
				InitMimoSdk();
			}
			else
			{
				// The answer arrives in onRequestPermissionsResult under request code 0, and that
				// callback decides whether the ad SDK starts.
				ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.INTERNET},
						SHOWINTERSTITIAL);
			}
		} else {
			InitMimoSdk();
		}
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case SHOWINTERSTITIAL:
				// Only phone state and storage are checked here; if either is refused, the
				// settings page opens and the activity finishes, so ads never start in this run.
				if (hasNecessaryPMSGranted()) {
					InitMimoSdk();
				} else {
					Toast.makeText(this, "请开启应用必须的【获取手机信息】、【读写手机存储】两个权限！", Toast.LENGTH_LONG).show();
					Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	/**
	 * Returns true only when both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE are granted;
	 * INTERNET is not part of this check.
	 */
	private boolean hasNecessaryPMSGranted() {
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	public void InitMimoSdk()
	{
		MimoSdk.init(this, APP_ID, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
			@Override
			public void onSdkInitSuccess() {
				// The reward video worker is created only here, so PlayRewardVideo falls back to
				// an interstitial until the SDK has started.
				CreateRewardVideoAd();
			}

			@Override
			public void onSdkInitFailed() {
				// 初始化失败时重试
				InitMimoSdk();
			}
		});
	}

	public void PrintText(String text)
	{
		// Shows text from Unity or Java as a long toast on this activity.
		Toast.makeText(UnityPlayerActivity.this, text, Toast.LENGTH_LONG).show();
	}

    // Unity调用JAVA的方法
    // ----- Unity 调用开始 -----
	public void GameCustomEvents(String id /*事件id*/, Map<String,Object> map)
	{
		// An empty map logs the event without parameters; a non-empty map is sent along with the
		// event id.
		if(map.size()!=0)
			TalkingDataGA.onEvent(id, map);
		else
			TalkingDataGA.onEvent(id);
	}

	public void ShowAd(String adType)
	{
		// Entry point for Unity; the type string is passed through unchanged.
		ShowAdsByType(adType);
	}

    public void ShowAdsByType(String type)
    {
        // "0" plays a reward video and "1" shows an interstitial; "2" and any other value do
        // nothing.
        switch (type)
        {
            case "0":
                PlayRewardVideo();
                break;
            case "1":
                ShowInterstitialAd();
                break;
			case "2":
			default:
				break;
        }
    }


    public void ShowInterstitialAd()
    {

        // Posts to the handler instead of creating the ad directly, so the worker and its views
        // are built on the handler's thread.
        Message msg = new Message();
        msg.what = SHOWINTERSTITIAL;
        handler.sendMessage(msg);
    }


    /**
     * Every call recycles the previous worker and builds a new one. The ad is shown from
     * onAdLoaded, not here.
     */
    public void CreateInterstitialAd()
    {
        try {
                // Releases the earlier interstitial before its reference is overwritten by the new
                // worker.
                if(mInterstitialAdWorker != null)
                    mInterstitialAdWorker.recycle();
                // The worker is attached to the window's decor view, so the interstitial covers
                // the whole window, including the Unity view.
                mInterstitialAdWorker = AdWorkerFactory.getAdWorker(this, (ViewGroup) getWindow().getDecorView(), new MimoAdListener() {

					@Override
					public void onStimulateSuccess() {

					}

					@Override
                    public void onAdPresent() {
                        Log.e(INTERSTITIAL_TAG, "onAdPresent");
                    }

                    @Override
                    public void onAdClick() {
                        Log.e(INTERSTITIAL_TAG, "onAdClick");
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.e(INTERSTITIAL_TAG, "onAdDismissed!");
                        // Tells Unity the ad has closed; the reward video's dismissal sends the
                        // same "0", so Unity receives no sign of which ad type closed.
                        UnityPlayer.UnitySendMessage("SdkMgr",
                                "HandleShowResult","0");
                        try
                        {
                            // The worker is released once the ad closes; the next
                            // ShowInterstitialAd builds a fresh one.
                            mInterstitialAdWorker.recycle();
                        }
                        catch(Exception e)
                        {
                            Log.e(INTERSTITIAL_TAG, "onClick e : " ,e);
                        }
                    }

                    @Override
                    public void onAdFailed(String reason) {
                        // A failure is only logged, and Unity receives no HandleShowResult call
                        // for it.
                        Log.e(INTERSTITIAL_TAG, "onAdFailed");
                    }

                    @Override
                    public void onAdLoaded(int size) {
                        Log.e(INTERSTITIAL_TAG, "onAdLoaded");
                        // The ad is shown as soon as it has loaded, so a single ShowInterstitialAd
                        // request ends in display.
                        PlayInterstitialAd();
                    }

                },AdType.AD_INTERSTITIAL);
                // The load result comes back through onAdLoaded or onAdFailed in the listener
                // above.
                mInterstitialAdWorker.load(INTERSTITIAL_POSITION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void PlayInterstitialAd()
    {
        try
        {
            // If the ad is not ready, it is loaded again; the next onAdLoaded calls this method
            // again, which then shows it. Exceptions here are dropped silently.
            if(mInterstitialAdWorker.isReady()== false)
            {
                mInterstitialAdWorker.load(INTERSTITIAL_POSITION_ID);
            }
            else
            {
                mInterstitialAdWorker.show();
            }
        }
        catch(Exception e)
        {

        }
    }

    public void CreateRewardVideoAd()
    {
        try {
            // Built with the application context rather than the activity, using the portrait
            // video position id.
            mPortraitVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(getApplicationContext(), VIDEO_PORTRAIT_POS_ID, AdType.AD_REWARDED_VIDEO);
            mPortraitVideoAdWorker.setListener(new MimoRewardVideoListener() {
                @Override
                public void onAdPresent() {

                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onStimulateSuccess() {

                }

                @Override
                public void onAdDismissed() {
                    // Reports the close to Unity, then preloads the next video so a later
                    // PlayRewardVideo finds one ready.
                    UnityPlayer.UnitySendMessage("SdkMgr","HandleShowResult","0");
                    Log.e("RewardVideo_AD", "播放视频成功回调: " );
                    LoadRewardVideo();
                }

                @Override
                public void onAdFailed(String s) {
					Log.e("RewardVideo_AD", "onAdFailed : " +s);
                    // Reloads after a failure so a later request has another chance to find a
                    // ready video.
                    LoadRewardVideo();
                }

                @Override
                public void onAdLoaded(int i) {
					Log.i("RewardVideo_AD", "onAdLoaded : " + i);
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoComplete() {

                }
            });
            // Starts the first preload right after the listener is set, so the load callbacks
            // reach it.
            LoadRewardVideo();
        }
        catch (Exception e) {
            Log.e("RewardVideo_AD", "Video Ad Worker e : " ,e);
            return;
        }
    }

    public void LoadRewardVideo()
    {
        try {
            // Loads only when no video is ready, so a cached video is not replaced.
            if(mPortraitVideoAdWorker.isReady()== false)
            {
                mPortraitVideoAdWorker.load();
            }
        }
        catch (Exception e) {
			Log.e("RewardVideo_AD", "onClick e : " ,e);
        }
    }

    public void PlayRewardVideo()
    {
        try
        {
            // A null worker (SDK not started) or a video that is not ready both fall through to
            // the interstitial path.
            if(mPortraitVideoAdWorker !=null && mPortraitVideoAdWorker.isReady())
            {
                mPortraitVideoAdWorker.show();
            }
            else
            {
                //如果没有视频广告显示则调用插屏广告
                ShowInterstitialAd();
            }
        }
        catch(Exception e)
        {
            Log.e("RewardVideo_AD", "onClick e : " ,e);
        }
    }

    public void CreateBannerAd()
	{
		// Inflated with no parent; it is placed into the window by addContentView below.
		View v = LayoutInflater.from(this).inflate(R.layout.layout__banner, null);
		// 创建要添加的布局参数
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// 设置底部边距
		lp.bottomMargin = 0;
		// 设置显示在底部
		lp.gravity = Gravity.BOTTOM;
		// Layers the banner layout over the Unity view at full width and its own height; each call
		// adds another copy.
		addContentView(v, lp);
		// The lookup searches the whole activity view tree, so the banner loads into the container
		// view held by layout__banner.
		ViewGroup bannerContainer = findViewById(R.id.container);
		try
		{
			mBannerAd = AdWorkerFactory.getAdWorker(this, bannerContainer, new MimoAdListener() {

				@Override
				public void onStimulateSuccess() {

				}

				@Override
				public void onAdPresent() {
					Log.e("Banner_AD", "onAdPresent");
				}

				@Override
				public void onAdClick() {
					Log.e("Banner_AD", "onAdClick");
				}

				@Override
				public void onAdDismissed() {
				}

				@Override
				public void onAdFailed(String reason) {
				}

				@Override
				public void onAdLoaded(int size) {
				}
			}, AdType.AD_BANNER);
			// Loads and displays in one call; the listener only logs, so Unity is not told the
			// outcome.
			mBannerAd.loadAndShow(BANNER_POS_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void ShowBannerAd()
	{
		// Like ShowInterstitialAd, this posts to the handler so the banner is built on the
		// handler's thread.
		Message msg = new Message();
		msg.what = SHOWBANNER;
		handler.sendMessage(msg);
	}
    // ===== Unity 调用结束 =====

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Stores the new intent so later getIntent calls return it rather than the launch intent.
		this.setIntent(intent);
	}

	// Quit Unity
	@Override
	protected void onDestroy ()
	{
        try
        {
            // Unity quits before the activity is torn down; an exception at any step skips the
            // recycles after it.
            mUnityPlayer.quit();
            super.onDestroy();
            if(mInterstitialAdWorker != null)
                mInterstitialAdWorker.recycle();
            if(mPortraitVideoAdWorker != null)
                mPortraitVideoAdWorker.recycle();
            if(mBannerAd != null)
				mBannerAd.recycle();
        }
        catch(Exception e)
        {

        }

	}
	
	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}
	
	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}
	
	// Unity应用启动生命周期函数的调用
	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
	}
	
	// Unity应用退出的生命周期函数的调用
	@Override protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();
	}
	
	// Low Memory Unity
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}
	
	// 内存裁剪的时候调用
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the running-critical trim level is passed to Unity as low memory; other levels are
		// ignored here.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	// 配置发生变化的时候调用
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	// 窗口焦点发生变化的时候调用
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go straight to Unity; the rest take normal dispatch, which
		// reaches onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Every key release is handed to Unity, and Unity's result decides whether the event is
		// consumed.
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key opens the Mi exit dialog, and the process ends only when its callback
			// returns the confirm code; the event still goes to Unity below.
			MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {

				@Override
				public void onExit(int code) {
					// 10001：用户确认退出
					if (code == 10001) {
						// 结束游戏进程
						Process.killProcess(Process.myPid());
					}
				}

			});
		}
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touch input goes to the Unity view as is.
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Joystick and other generic motion input also goes to Unity.
		return mUnityPlayer.injectEvent(event);
	}
}
