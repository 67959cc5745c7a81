/*
 * Screen for creating a profile from a typed username and an optional avatar. Tapping save sends
 * the text and avatarPath to LoginProxy.addProfile, and on success returns the new TmcUserInfoBean
 * to the caller before finishing. The avatar image or its caption opens an ImageSelectDialog with
 * two actions: pick one image through ImageSelectProxy, storing its path and drawing it as a
 * circle, or reset to the default head drawable. avatarPath is the state shared by the dialog
 * branch and the save branch, so the last choice made is what gets saved.
 */
package com.cloud.tmc.miniapp.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import logincallback.AddProfileCallback
import com.cloud.tmc.integration.proxy.ImageSelectProxy
import com.cloud.tmc.kernel.proxy.imageloader.ImageLoaderProxy
import com.cloud.tmc.kernel.proxy.login.LoginProxy
import com.cloud.tmc.kernel.proxy.login.TmcUserInfoBean
import com.cloud.tmc.miniapp.base.BaseActivity
import com.cloud.tmc.miniapp.dialog.ImageSelectDialog.Builder
import com.cloud.tmc.miniapp.widget.NativeTitleBar
import com.cloud.tmc.miniapp.widget.RegexEditText
import com.cloud.tmc.miniapp.R
import imageselect.ImageSelectCallback
import service.ServiceManager
import ext.isFastClick
import watchers.ProfileInputWatcher
import java.util.ArrayList

class MiniCreateProfileActivity : BaseActivity() {

    private val layoutTitle: NativeTitleBar? by lazy { findViewById(R.id.layout_title) }
    val ivProfileImg: AppCompatImageView? by lazy { findViewById(R.id.iv_profile_img) }
    private val tvChangeProfileImg: TextView? by lazy { findViewById(R.id.tv_change_profile_img) }
    val editUsernameInput: RegexEditText? by lazy { findViewById(R.id.edit_username_input) }
    val ivInputClear: AppCompatImageView? by lazy { findViewById(R.id.iv_input_clear) }
    val btnSave: AppCompatTextView? by lazy { findViewById(R.id.btn_save) }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_profile
    }

    override fun onLifecycleResume() {}

    override fun onLifecycleStop() {}

    override fun initView() {
        setClickListeners(btnSave, ivProfileImg, tvChangeProfileImg, ivInputClear)
        layoutTitle?.setOnBackClickListener {
            finish()
        }
        editUsernameInput?.addTextChangedListener(ProfileInputWatcher(this))
    }

    /**
     * Null until the user picks or resets the avatar. It holds a file path after a pick and an
     * empty string after a reset, and is passed unchanged to addProfile on save.
     */
    var avatarPath: String? = null

    override fun onClick(view: View) {
        when (view) {
            btnSave -> {
                // Ignore repeated taps on the save button
                if (isFastClick()) {
                    return
                }
                // The loading indicator goes up before the request. Only onFailure and onCancel
                // hide it; onSuccess finishes the activity instead.
                runOnUiThread {
                    showLoading(getString(R.string.mini_profile_loading_save))
                }
                ServiceManager.get(LoginProxy::class.java)
                    .addProfile(editUsernameInput?.text.toString(), avatarPath, object : AddProfileCallback {
                        override fun onSuccess(bean: TmcUserInfoBean) {
                            // The created profile bean reaches the starting activity through the
                            // result intent under the "profileAddBean" extra.
                            setResult(RESULT_OK, Intent().putExtra("profileAddBean", bean))
                            finish()
                        }

                        override fun onFailure(errorCode: Int, errorMsg: String) {
                            // hideLoading is posted through runOnUiThread, which runs it at once
                            // when already on the main thread and queues it otherwise.
                            runOnUiThread {
                                hideLoading()
                            }
                        }

                        override fun onCancel() {
                            runOnUiThread {
                                hideLoading()
                            }
                        }
                    })
            }
            ivProfileImg, tvChangeProfileImg -> {
                hideKeyboard(editUsernameInput)
                val builder = Builder(this)
                val path = avatarPath
                // Reset is offered only when a non-empty path is set. For example, after a reset
                // the path is "", so the option stays disabled the next time the dialog opens.
                builder.tvRecoverDefault?.isEnabled = !path.isNullOrEmpty()
                builder.setOnClickListener(View.OnClickListener { v ->
                    when (v?.id) {
                        R.id.tv_choose_library -> {
                            // The dialog is dismissed only when the picker reports a selection or
                            // a cancel; onAuthorized leaves it open.
                            ServiceManager.get(ImageSelectProxy::class.java).imageSelect(this, 1, object : ImageSelectCallback {
                                override fun onSelected(data: ArrayList<String>) {
                                    // The path is stored only when the image view exists, and only
                                    // the first entry of data is used.
                                    ivProfileImg?.let {
                                        avatarPath = data[0]
                                        ServiceManager.get(ImageLoaderProxy::class.java).loadImgCircle(this@MiniCreateProfileActivity, data[0], it)
                                    }
                                    builder.dismiss()
                                }

                                override fun onCancel() {
                                    builder.dismiss()
                                }

                                override fun onAuthorized(isFirst: Boolean) {
                                }
                            })

                        }
                        R.id.tv_recover_default -> {
                            // The empty string, rather than null, is what addProfile receives
                            // after a reset.
                            avatarPath = ""
                            ivProfileImg?.setImageResource(R.drawable.mini_ic_head_default)
                            builder.dismiss()
                        }
                    }
                }, R.id.tv_choose_library, R.id.tv_recover_default)
                builder.show()
            }
            ivInputClear -> {
                // Clearing goes through setText, so the attached ProfileInputWatcher also sees the
                // change.
                editUsernameInput?.setText("")
            }
            else -> {}
        }
    }

}
