/*
 * On connect, the binder is wrapped in the proxy interface; on disconnect, the proxy is cleared,
 * so readers check it for null before each use.
 */
package connection;

import aidl.OdIdProxy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the OdId service's proxy while the service is connected.
 */
public final class OdIdServiceConnection implements ServiceConnection {
    public OdIdProxy proxy;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        proxy = OdIdProxy.OdIdStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        proxy = null;
    }
}
