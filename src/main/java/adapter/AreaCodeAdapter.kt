/*
 * Binds each SelectCodeBean to a row of title and code, and ends the selection screen when a row
 * is tapped. The click hands the chosen code back through the shared "loginVToken" store, not
 * through a result intent, so the caller reads it from storage after result 257.
 */
package adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cloud.tmc.login.R
import com.cloud.tmc.login.bean.SelectCodeBean
import storage.SpUtils

/** Rows of title and "+code"; a tap saves the code as "loginAreaCode" and closes with 257. */
open class AreaCodeAdapter(private val activity: Activity, private val list: List<SelectCodeBean>) :
    RecyclerView.Adapter<AreaCodeAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_area_title)
        val code: TextView = view.findViewById(R.id.tv_area_code)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.login_area_code_item, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.title.text = bean.areaTitle
        holder.code.text = "+" + bean.code
        holder.itemView.setOnClickListener {
            // A null code is saved as an empty string. The write comes before finish, so the value
            // is stored by the time the caller sees the result.
            SpUtils.getInstance("loginVToken").put("loginAreaCode", bean.code ?: "")
            activity.setResult(257)
            activity.finish()
        }
    }
}
