package callback;

import json.ParamMap;

/**
 * Answers a bridge call: success with its data, or fail.
 */
public interface BridgeCallback {
    void success(ParamMap data);

    void fail();
}
