/*
 * A profile-list request yields its beans, or a failure code and message.
 */
package logincallback;

import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean;

import java.util.List;

public interface UserInfoListCallback {
    void onSuccess(List<TmcUserInfoBean> list);

    void onFailure(int code, String message);
}
