/*
 * Profile deletion reports plain success, or failure with code and message.
 */
package logincallback;

public interface OauthProfileDeleteCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMsg);
}
