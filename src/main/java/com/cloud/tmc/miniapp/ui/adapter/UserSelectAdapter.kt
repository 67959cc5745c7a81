/*
 * RecyclerView adapter that shows one row per TmcUserInfoBean in dataList, inflating every row
 * from mini_layout_userinfo_item whatever the view type. Each bind sets the nickname, shows the
 * check mark for selected beans and the recently-used label for flagged ones, and loads the avatar
 * as a circle through ImageLoaderProxy.
 */
package com.cloud.tmc.miniapp.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.cloud.tmc.kernel.proxy.imageloader.ImageLoaderProxy
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import com.cloud.tmc.miniapp.R
import service.ServiceManager
import adapters.BaseRecyclerAdapter
import android.widget.TextView

class UserSelectAdapter(context: Context) : BaseRecyclerAdapter<TmcUserInfoBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return UserSelectViewHolder()
    }

    inner class UserSelectViewHolder : BaseViewHolder(R.layout.mini_layout_userinfo_item) {
        /**
         * Views are looked up lazily once per holder and then reused across rebinds.
         */
        val ivProfileImage: AppCompatImageView? by lazy { findViewById(R.id.iv_profile_image) as AppCompatImageView? }
        val ivSelect: AppCompatImageView? by lazy { findViewById(R.id.iv_select_status) as AppCompatImageView? }
        val tvUsername: TextView? by lazy { findViewById(R.id.tv_username) as TextView? }
        val tvRecentlyUsed: TextView? by lazy { findViewById(R.id.tv_recently_used) as TextView? }

        override fun bindData(position: Int) {
            val bean = dataList[position]
            tvUsername?.text = bean.nickname
            // INVISIBLE keeps the check mark's space, so rows line up whether or not they are
            // selected. GONE removes the recently-used label from layout entirely.
            ivSelect?.visibility = if (bean.isSelect()) View.VISIBLE else View.INVISIBLE
            tvRecentlyUsed?.visibility = if (bean.isRecentlyUsed()) View.VISIBLE else View.GONE
            // Holders are reused, so a bean without an avatar must get the default drawable, or
            // the previous row's image would stay.
            ivProfileImage?.let { imageView ->
                bean.getAvatar()?.let {
                    ServiceManager.get(ImageLoaderProxy::class.java).loadImgCircle(context, it, imageView)
                } ?: imageView.setImageResource(R.drawable.mini_ic_head_default)
            }
        }
    }

}
