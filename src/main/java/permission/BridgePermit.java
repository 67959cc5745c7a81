package permission;

/**
 * Who may call an extension's bridge methods; null lets every caller in.
 */
public interface BridgePermit {
}
