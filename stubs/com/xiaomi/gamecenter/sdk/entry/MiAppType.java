// Stand-in for the Mi game center: the kind of app, as the game activity's comment names them.
package com.xiaomi.gamecenter.sdk.entry;

public enum MiAppType { offline, games, app, internet }
