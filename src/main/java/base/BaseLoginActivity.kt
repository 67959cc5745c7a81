package base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import ext.hideKeyboard

/**
 * A login screen: sets [getLayoutId], then runs initView, initData and initTouchArea; the views
 * given to [setOnClickListeners] report to [onClick].
 */
abstract class BaseLoginActivity : AppCompatActivity(), View.OnClickListener {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val loadingView by lazy {
        ProgressBar(this).also { addContentView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)) }
    }

    abstract fun getLayoutId(): Int

    abstract fun getRootViewId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun initTouchArea()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // a tap beside the fields closes the keyboard
        findViewById<View>(getRootViewId()).setOnClickListener { hideKeyboard(it) }
        // the watchers set up by initView see the account that initData restores
        initView()
        initData()
        initTouchArea()
    }

    fun setOnClickListeners(vararg views: View) = views.forEach { it.setOnClickListener(this) }

    /** Shows or hides the loading state, then runs [action]. */
    fun setLoading(loading: Boolean, action: (() -> Unit)? = null) {
        loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        action?.invoke()
    }

    /** Runs [task] on the main thread; answers of requests arrive on other threads. */
    fun postToUi(task: Runnable) {
        mainHandler.post(task)
    }
}
