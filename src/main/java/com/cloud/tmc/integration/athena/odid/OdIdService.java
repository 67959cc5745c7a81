/*
 * Bound service exposing one binder call that returns the value of OneID.c.a for the requested app
 * id. An exception there is logged, and an empty string is returned instead.
 */
package com.cloud.tmc.integration.athena.odid;

import aidl.OdIdProxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cloud.tmc.kernel.log.TmcLogger;
import com.transsion.sdk.oneid.OneID;

public final class OdIdService extends Service {
    public static final int defaultAppId;
    /**
     * Built once per service instance, so every client that binds gets this same stub from onBind.
     */
    public final OdIdProxy.OdIdStub binder = new OdIdProxy.OdIdStub() {
        @Override
        public String getOdId(int appId) {
            String odId;
            try {
                odId = OneID.c.a(appId);
            } catch (Exception e) {
                TmcLogger.d("OdIdLog", String.valueOf(Log.getStackTraceString(e)), null);
                odId = "";
            }
            Log.d("OdIdLog", "通过OneID实例获取" + appId + "的odid=" + odId);
            return odId;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("OdIdLog", "onDestroy");
    }

    static {
        defaultAppId = 0;
    }
}
