// Stand-in for the Mi ad SDK: the kinds of ad that the activities ask for.
package com.xiaomi.ad.common.pojo;

public enum AdType { AD_SPLASH, AD_INTERSTITIAL, AD_BANNER, AD_REWARDED_VIDEO }
