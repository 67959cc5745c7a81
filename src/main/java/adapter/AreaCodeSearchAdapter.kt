package adapter

import android.app.Activity
import com.cloud.tmc.login.bean.SelectCodeBean

/** The rows found by the search; [data] is refilled as the text changes. */
class AreaCodeSearchAdapter(activity: Activity, val data: ArrayList<SelectCodeBean>) : AreaCodeAdapter(activity, data)
