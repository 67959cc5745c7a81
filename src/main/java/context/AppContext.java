package context;

/**
 * The host side of a running mini app.
 */
public interface AppContext {
}
