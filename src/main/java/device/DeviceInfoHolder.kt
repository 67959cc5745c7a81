package device

/**
 * This device as the member server knows it; filled by LoginInitTask at init.
 */
object DeviceInfoHolder {
    @Volatile
    var info: DeviceInfo? = null

    /** [wuid]: the id of this installation, sent with a login. */
    data class DeviceInfo(val wuid: String)
}
