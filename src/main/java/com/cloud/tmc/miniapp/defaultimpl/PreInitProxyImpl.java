/*
 * Runs the ByteAppManager mini-card initialization with the value from v_2.a(), reporting success
 * as the return value and through the optional callback.
 */
package com.cloud.tmc.miniapp.defaultimpl;

import ad.e_2;

import com.cloud.tmc.integration.proxy.IPreInitProxy;
import com.cloud.tmc.kernel.log.TmcLogger;
import com.cloud.tmc.miniapp.ByteAppManager;
import com.cloud.tmc.miniutils.util.v_2;

import kd.l_2;

public final class PreInitProxyImpl implements IPreInitProxy {
    @Override
    public boolean miniCardPreInit(l_2<? super Boolean, e_2> result) {
        try {
            ByteAppManager.INSTANCE.miniCardInit$com_cloud_tmc_miniapp_sdk(v_2.a());
            if(result != null){
                result.invoke(true);
            }
            return true;
        } catch (Throwable tr) {
            TmcLogger.d("TmcLogger", "miniCardPreInit error", tr);
            if(result != null){
                result.invoke(false);
            }
            return false;
        }
    }
}
