/*
 * Stores policy acceptance data and free-form records in the SharedPreferences file named after
 * the app's package, and builds the single-entry "access-token" map that TLogin attaches to its
 * requests. Every write is skipped when context is null, and edits are committed with apply, which
 * writes asynchronously.
 */
package com.cloud.tmc.login

import android.content.Context

object  TLoginHelper {
    const val KEY_PRIVACY_POLICY = "ext_privacy_policy_version"
    const val KEY_USER_AGREEMENT = "ext_user_agreement_version"
    const val KEY_DEVELOPER_POLICY = "ext_developer_policy_version"

    const val KEY_PRIVACY_POLICY_URL = "ext_privacy_policy_url"
    const val KEY_USER_AGREEMENT_URL = "ext_user_agreement_url"

    fun getTokenMap(token:String): MutableMap<String, String> {
        return mutableMapOf("access-token" to token)
    }

    /**
     * A null token becomes an empty value so the map keeps non-null values.
     */
    fun getTokenMapNotNull(token:String?): MutableMap<String, String> {
        return mutableMapOf("access-token" to (token?:""))
    }

    /**
     * Both URLs default to blank, and blank ones are not written, so a previously saved URL
     * survives a call that passes only versions.
     */
    fun setAgreePolicy(
        privacyVersion: String,
        usrAgreementVersion: String,
        context: Context?,
        privacyUrl: String = "",
        userAgreeUrl: String = "",
    ) {
        val preferences = context?.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val edit = preferences?.edit()
        edit?.putString(KEY_PRIVACY_POLICY, privacyVersion)
        edit?.putString(KEY_USER_AGREEMENT, usrAgreementVersion)
        if (privacyUrl.isNotBlank()) {
            edit?.putString(KEY_PRIVACY_POLICY_URL, privacyUrl)
        }
        if (userAgreeUrl.isNotBlank()) {
            edit?.putString(KEY_USER_AGREEMENT_URL, userAgreeUrl)
        }
        edit?.apply()
    }

    /**
     * Each entry is written under its own key, so a key already present is overwritten while other
     * stored keys stay.
     */
    fun setBuriedPoint(records: HashMap<String, String>, context: Context?) {
        val preferences = context?.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        val edit = preferences?.edit()
        for (item in records.entries) {
            edit?.putString(item.key, item.value)
        }
        edit?.apply()
    }

}
