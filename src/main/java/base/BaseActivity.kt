package base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Screen of the login module: sets the layout, loads the data, adds the click effects, then asks
 * the server for fresh data.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    abstract fun getLayoutId(): Int

    abstract fun initData()

    abstract fun initClickEffect()

    abstract fun requestCodeList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
        initClickEffect()
        requestCodeList()
    }

    /** Sends the clicks of these icons to [onClick]. */
    fun setupIconFeedback(vararg views: View) {
        views.forEach { it.setOnClickListener(this) }
    }
}
