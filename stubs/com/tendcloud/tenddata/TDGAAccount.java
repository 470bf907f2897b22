// Stand-in for TalkingData analytics: the account that events are reported under.
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Keeps only the last account set, which TalkingDataGA prints in its event lines.
 */
public class TDGAAccount {
    public enum AccountType { ANONYMOUS }

    static TDGAAccount current;
    private final String id;
    private AccountType type;

    private TDGAAccount(String id) {
        this.id = id;
    }

    public static TDGAAccount setAccount(String id) {
        current = new TDGAAccount(id);
        return current;
    }

    public void setAccountType(AccountType type) {
        this.type = type;
        Log.i("TalkingData", "account " + this);
    }

    @Override
    public String toString() {
        return id + " " + type;
    }
}
