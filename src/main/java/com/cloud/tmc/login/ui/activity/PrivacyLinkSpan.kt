package com.cloud.tmc.login.ui.activity

import android.text.style.ClickableSpan
import android.view.View
import com.cloud.tmc.login.TLogin

/** A policy link: a tap hands its URL and text to the host's privacy-url callback. */
class PrivacyLinkSpan(private val url: String, private val text: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        TLogin.instance.getPrivacyUrlCallback()?.onClick(url, text)
    }
}
