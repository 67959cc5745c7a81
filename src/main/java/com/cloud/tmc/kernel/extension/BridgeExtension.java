package com.cloud.tmc.kernel.extension;

import permission.BridgePermit;

/**
 * A handler of bridge methods that mini apps call; its methods carry {@link annotation.BridgeMethod}.
 */
public interface BridgeExtension {
    void onInitialized();

    void onFinalized();

    BridgePermit permit();
}
