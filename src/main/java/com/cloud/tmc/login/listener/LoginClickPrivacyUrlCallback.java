package com.cloud.tmc.login.listener;

/**
 * A tap on a policy link of the login screen: its URL and text.
 */
public interface LoginClickPrivacyUrlCallback {
    void onClick(String url, String text);
}
