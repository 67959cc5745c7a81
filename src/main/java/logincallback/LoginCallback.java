/*
 * A login ends in success with ids and token, cancel, or failure.
 */
package logincallback;

/**
 * Outcome of LoginProxy.login.
 */
public interface LoginCallback {
    void onSuccess(String openID, String token, String suid);

    void onCancel();

    void onFailure(int code, String message);
}
