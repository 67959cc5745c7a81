package storage

import android.content.Context
import android.content.SharedPreferences
import com.cloud.tmc.miniutils.util.Utils

/**
 * A named SharedPreferences file of the application, one wrapper a name in [SP_UTILS_MAP].
 */
class SpUtils(name: String, mode: Int) {
    val sp: SharedPreferences = Utils.getApp().getSharedPreferences(name, mode)

    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    companion object {
        @JvmField
        val SP_UTILS_MAP = HashMap<String, SpUtils>()

        /** The cached wrapper of a file; a blank name means "spUtils". */
        @JvmStatic
        fun getInstance(name: String): SpUtils {
            val spName = if (name.isBlank()) "spUtils" else name
            synchronized(SpUtils::class.java) {
                return SP_UTILS_MAP.getOrPut(spName) { SpUtils(spName, Context.MODE_PRIVATE) }
            }
        }
    }
}
