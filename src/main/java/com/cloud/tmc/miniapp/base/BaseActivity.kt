/*
 * Subclasses supply the layout and the hook methods. onCreate sets the layout before initView
 * runs, so initView can already find views. onResume and onStop call their hooks after the
 * platform's own work. At most one loading dialog is held at a time, and it is closed on destroy.
 */
package com.cloud.tmc.miniapp.base

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import common.SystemUtils

/**
 * Screen base: sets the layout, calls initView, sends clicks of the registered views to onClick and
 * shows a loading dialog that cannot be cancelled.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    private var loadingDialog: AlertDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun onLifecycleResume()

    abstract fun onLifecycleStop()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
    }

    override fun onResume() {
        super.onResume()
        onLifecycleResume()
    }

    override fun onStop() {
        super.onStop()
        onLifecycleStop()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
        hideLoading()
        super.onDestroy()
    }

    fun setClickListeners(vararg views: View?) {
        // Null entries are skipped, so views that a layout may lack can be passed as they are.
        views.forEach { it?.setOnClickListener(this) }
    }

    fun showLoading(message: String) {
        // Closing any earlier dialog first means repeated calls replace it rather than stack a
        // second one.
        hideLoading()
        loadingDialog = AlertDialog.Builder(this).setView(ProgressBar(this)).setMessage(message)
            .setCancelable(false).show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun hideKeyboard(view: View?) {
        view?.let(SystemUtils::hideSoftInput)
    }
}
