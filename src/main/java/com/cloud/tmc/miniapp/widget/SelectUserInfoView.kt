/*
 * After inflation, the view wires its close button to onDismissAction and its RecyclerView to the
 * adapter. Every time it is attached to a window, it asks LoginProxy for the profile list. post
 * hands the result to the adapter on the view's UI thread. A failed request is only logged, and
 * the list keeps whatever it showed before.
 */
package com.cloud.tmc.miniapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cloud.tmc.kernel.log.TmcLogger
import com.cloud.tmc.kernel.proxy.login.LoginProxy
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import com.cloud.tmc.miniapp.ui.adapter.UserSelectAdapter
import logincallback.UserInfoListCallback
import com.cloud.tmc.miniapp.R
import service.ServiceManager

/**
 * Lists the user's profiles from LoginProxy once shown; a tap marks that profile as the selected
 * one, and the close button runs [onDismissAction].
 */
class SelectUserInfoView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var onDismissAction: (() -> Unit)? = null

    private val adapter = UserSelectAdapter(context)

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<View>(R.id.tv_userinfo_close).setOnClickListener { onDismissAction?.invoke() }
        findViewById<RecyclerView>(R.id.rv_userinfo_list).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        adapter.onItemClick = { position ->
            adapter.dataList.forEachIndexed { i, bean -> bean.setSelect(i == position) }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ServiceManager.get(LoginProxy::class.java).getUserInfoList(object : UserInfoListCallback {
            override fun onSuccess(list: List<TmcUserInfoBean>) {
                post { adapter.dataList = list }
            }

            override fun onFailure(code: Int, message: String?) {
                TmcLogger.d("SelectUserInfoView", "getUserInfoList failed: $code $message", null)
            }
        })
    }
}
