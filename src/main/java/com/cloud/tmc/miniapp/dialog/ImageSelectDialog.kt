/*
 * Builds a cancelable selection-style dialog from a layout; its cancel view dismisses it, and the
 * restore-default view is exposed for the caller to wire up.
 */
package com.cloud.tmc.miniapp.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cloud.tmc.miniapp.R
import style.DialogStyle

class ImageSelectDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        private val tvChooseCancel by lazy {
            findViewById<TextView>(R.id.tv_choose_cancel)
        }


        val tvRecoverDefault by lazy {
            findViewById<TextView>(R.id.tv_recover_default)
        }

        init {
            setContentView(R.layout.mini_layout_img_select_dialog)
            setCancelable(true)
            setStyle(DialogStyle.SELECT)
            setOnClickListener(tvChooseCancel)
        }

        override fun onClick(view: View) {
            // Other clicked views are ignored here, so tvRecoverDefault needs its own listener.
            if (view == tvChooseCancel) {
                dismiss()
            }
        }
    }
}
