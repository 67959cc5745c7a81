/*
 * Binds, once in the main process, to this app's own odid service and caches two identifiers read
 * through the proxy that the connection holds. init only starts the bind. getMiniOdId and
 * getAdOdId query the proxy only while their cached string is empty, so a call made while the
 * proxy is still null returns an empty string and a later call tries again. Both getters end with
 * unbind, which releases the binding only when both caches are non-empty, so the service stays
 * bound until both identifiers have been fetched.
 */
package com.cloud.tmc.integration.athena.odid;

import aidl.OdIdProxy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cloud.tmc.integration.proxy.OdIdManagerProxy;
import com.cloud.tmc.kernel.log.TmcLogger;
import com.cloud.tmc.miniutils.util.Utils;

import connection.OdIdServiceConnection;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.DefaultConstructorMarker;

import process.ProcessUtils;

public final class OdIdManager implements OdIdManagerProxy {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "OdIdLog";
    public Application application;
    /**
     * Set before the bind is requested and never reset in this class, so every later init call
     * only reaches the log line.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Both getters read its proxy field and treat a null proxy as having no identifier yet.
     */
    public OdIdServiceConnection connection = new OdIdServiceConnection();
    public String miniOdId = "";
    public String adOdId = "";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void init(Application application) {
        try {
            // Only the main process binds, so other processes and repeat calls fall through to the
            // log below.
            if (ProcessUtils.isMainProcess() && !initialized.get()) {
                this.application = application;
                initialized.set(true);
                Intent intent = new Intent();
                Application app = Utils.getApp();
                // The package is set to the running app's own, so the action resolves only to a
                // service inside this app.
                intent.setPackage(app.getPackageName());
                intent.setAction("com.cloud.tmc.integration.athena.odid.OdIdService");
                application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                return;
            }
            TmcLogger.d(TAG, "初始化IOdIdChannle失败: process = " + ProcessUtils.getProcessName() + " , isInit = " + initialized.get(), null);
        } catch (Throwable throwable) {
            TmcLogger.d(TAG, "初始化IOdIdChannle失败: process = " + ProcessUtils.getProcessName() + " , isInit = " + initialized.get() + ", e = " + throwable.toString(), null);
        }
    }

    @Override
    public String getMiniOdId() {
        try {
            if (TextUtils.isEmpty(miniOdId)) {
                OdIdProxy odIdProxy = connection.proxy;
                // A null proxy and a null result both become an empty string, which leaves the
                // cache empty so the next call queries again.
                String odId = odIdProxy != null ? odIdProxy.getOdId(3755) : null;
                if (odId == null) {
                    odId = "";
                }
                miniOdId = odId;
            }
        } catch (Throwable throwable) {
            TmcLogger.d(TAG, "获取3755的gaid失败:" + throwable.toString(), null);
        }
        unbind();
        return miniOdId;
    }

    @Override
    public String getAdOdId() {
        try {
            if (TextUtils.isEmpty(adOdId)) {
                OdIdProxy odIdProxy = connection.proxy;
                // Same retry rule as getMiniOdId, only with the other app id and its own cache
                // field.
                String odId = odIdProxy != null ? odIdProxy.getOdId(2411) : null;
                if (odId == null) {
                    odId = "";
                }
                adOdId = odId;
            }
        } catch (Throwable throwable) {
            TmcLogger.d(TAG, "获取2411的gaid失败:" + throwable.toString(), null);
        }
        unbind();
        return adOdId;
    }

    public final void unbind() {
        try {
            // Unbinds only once both identifiers are cached; clearing application then makes later
            // calls skip unbindService, so the connection is never unbound twice.
            if (!TextUtils.isEmpty(miniOdId) && !TextUtils.isEmpty(adOdId)) {
                Application application = this.application;
                if (application != null) {
                    application.unbindService(connection);
                }
                this.application = null;
            }
        } catch (Throwable throwable) {
            TmcLogger.d(TAG, "unbind OdIdService fail:" + throwable.toString(), null);
        }
    }
}
