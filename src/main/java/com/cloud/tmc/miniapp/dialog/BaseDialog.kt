/*
 * Builds dialogs through a self-typed builder whose setters return the subclass type, so chained
 * calls keep access to subclass members. The builder inflates the content view as soon as
 * setContentView is called and records the flags. On the first show, create copies those onto a
 * new BaseDialog and stores it, and later shows reuse that dialog. The dialog passes its show and
 * dismiss events on to each registered DialogListener.
 */
package com.cloud.tmc.miniapp.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import style.DialogStyle

/**
 * Dialog built by a [Builder]; tells its [DialogListener]s when it shows and when it is dismissed.
 */
class BaseDialog(context: Context) : Dialog(context) {

    interface DialogListener {
        fun onShow(dialog: BaseDialog) {}

        fun onDismiss(dialog: BaseDialog) {}
    }

    private val listeners = mutableListOf<DialogListener>()

    /** When false, the back key leaves the dialog open even if it is cancelable. */
    var cancelOnBackPressed = true

    init {
        // Iterating a copy lets a listener add listeners during the callback without a concurrent
        // modification error.
        setOnShowListener { listeners.toList().forEach { it.onShow(this) } }
        setOnDismissListener { listeners.toList().forEach { it.onDismiss(this) } }
    }

    fun addDialogListener(listener: DialogListener) {
        listeners += listener
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (cancelOnBackPressed) super.onBackPressed()
    }

    /**
     * Inflates the content at once, so subclasses can look up and wire its views in their init; the
     * dialog itself is made on the first show.
     */
    open class Builder<B : Builder<B>>(val context: Context) : View.OnClickListener {

        private var contentView: View? = null
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var cancelOnBackPressed = true
        private var style: DialogStyle? = null

        var dialog: BaseDialog? = null
            private set

        var dialogListener: DialogListener? = null

        @Suppress("UNCHECKED_CAST")
        private fun self() = this as B

        fun setContentView(@LayoutRes id: Int): B {
            // Inflating against a throwaway FrameLayout without attaching gives the root its XML
            // layout params, which create passes on.
            contentView = LayoutInflater.from(context).inflate(id, FrameLayout(context), false)
            return self()
        }

        fun setCancelable(cancelable: Boolean): B {
            this.cancelable = cancelable
            return self()
        }

        fun setCanceledOnTouchOutside(cancel: Boolean): B {
            canceledOnTouchOutside = cancel
            return self()
        }

        fun setCancelOnBackPressed(cancel: Boolean): B {
            cancelOnBackPressed = cancel
            return self()
        }

        fun setStyle(style: DialogStyle): B {
            this.style = style
            return self()
        }

        /**
         * Returns null before setContentView has run, since there is no content to search.
         */
        fun <V : View> findViewById(@IdRes id: Int): V? = contentView?.findViewById(id)

        /** Sends clicks of these views to [onClick]. */
        fun setOnClickListener(vararg views: View?): B {
            views.forEach { it?.setOnClickListener(this) }
            return self()
        }

        fun setOnClickListener(listener: View.OnClickListener, @IdRes vararg ids: Int): B {
            ids.forEach { findViewById<View>(it)?.setOnClickListener(listener) }
            return self()
        }

        override fun onClick(view: View) {}

        fun getString(@StringRes id: Int): String? = context.getString(id)

        fun isDialogAttached(): Boolean = dialog != null

        fun show() {
            (dialog ?: create()).show()
        }

        fun dismiss() {
            dialog?.dismiss()
        }

        private fun create(): BaseDialog = BaseDialog(context).also { d ->
            d.setContentView(contentView!!, contentView!!.layoutParams)
            d.setCancelable(cancelable)
            // Outside taps can cancel only when the dialog is cancelable at all; for example,
            // cancelable=false with canceledOnTouchOutside=true gives false.
            d.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside)
            d.cancelOnBackPressed = cancelOnBackPressed
            // Only the listener assigned before the first show is attached here; a later
            // assignment does not reach an existing dialog.
            dialogListener?.let(d::addDialogListener)
            style?.let {
                // With a style, the window takes the style's gravity and stretches to full width
                // at content height.
                d.window?.setGravity(it.gravity)
                d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // Storing the dialog makes later show calls reuse it and lets dismiss and
            // isDialogAttached see it.
            dialog = d
        }
    }
}
