// Stand-in for the device-id SDK (not served by any registry): gives each app id its own id,
// stable on this device, derived from a random seed kept in the app's preferences.
package com.transsion.sdk.oneid;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.tmc.miniutils.util.Utils;

import java.util.UUID;

public final class OneID {
    public static final OneID c = new OneID();

    public synchronized String a(int appId) {
        SharedPreferences sp = Utils.getApp().getSharedPreferences("oneid_stand_in", Context.MODE_PRIVATE);
        String seed = sp.getString("seed", null);
        if (seed == null) {
            seed = UUID.randomUUID().toString();
            sp.edit().putString("seed", seed).apply();
        }
        return UUID.nameUUIDFromBytes((seed + ":" + appId).getBytes()).toString();
    }
}
