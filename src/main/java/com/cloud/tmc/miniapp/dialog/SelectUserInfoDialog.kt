package com.cloud.tmc.miniapp.dialog

import android.content.Context
import com.cloud.tmc.miniapp.widget.SelectUserInfoView
import com.cloud.tmc.miniapp.R
import style.DialogStyle

class SelectUserInfoDialog {

    /**
     * Builder for the user info selection dialog.
     *
     * @param context The context of the caller.
     */
    class Builder constructor(context: Context) :
        BaseDialog.Builder<Builder>(context) {

        private val selectUserInfoView by lazy {
            findViewById<SelectUserInfoView>(R.id.selectUserInfoView)
        }

        val selectUserView: SelectUserInfoView?
            get() = selectUserInfoView

        init {
            setContentView(R.layout.mini_layout_select_userinfo_dialog)

            setCancelable(true)

            setStyle(DialogStyle.SELECT)

            // Back press is switched off here even though setCancelable(true) is called above.
            setCancelOnBackPressed(false)

            // The embedded view closes this dialog through its dismiss action.
            selectUserView?.onDismissAction = {
                dismiss()
            }

            // The object overrides nothing and relies on the interface's default members.
            val listener = object : BaseDialog.DialogListener {

            }
            dialogListener = listener

            // If the dialog has been attached, update the listener to dialog.
            if (isDialogAttached()) {
                dialog?.addDialogListener(listener)
            }

        }
    }
}
