package json

import com.cloud.tmc.login.GsonUtilNoURLFormat
import java.lang.reflect.Type

/** JSON reading and writing of the login module. */
class JsonUtils private constructor() {
    private val gson = GsonUtilNoURLFormat.createGson()

    /** The value of [json] as [type]; null for an empty text. */
    fun <T> fromJson(json: String, type: Type): T? = gson.fromJson(json, type)

    fun toJson(value: Any?): String = gson.toJson(value)

    companion object {
        private val INSTANCE = JsonUtils()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
