/*
 * Adding a profile ends in success with its bean, failure or cancel.
 */
package logincallback;

import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean;

public interface AddProfileCallback {
    void onSuccess(TmcUserInfoBean bean);

    void onFailure(int errorCode, String errorMsg);

    void onCancel();
}
