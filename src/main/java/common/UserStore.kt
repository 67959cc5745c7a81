package common

import storage.SpUtils

/**
 * The logged-in user: its id (the openId) and name (the suid), kept in the "loginVToken" file.
 */
object UserStore {
    private val sp get() = SpUtils.getInstance("loginVToken")

    @JvmStatic
    fun getUserId(): String = sp.getString("userId")

    @JvmStatic
    fun getUserName(): String = sp.getString("userName")

    @JvmStatic
    fun saveUser(userId: String?, userName: String?) {
        sp.put("userId", userId ?: "")
        sp.put("userName", userName ?: "")
    }
}
