package service;

/**
 * Marks an interface that ServiceManager resolves through its {@link annotation.ProxyImpl}.
 */
public interface BaseProxy {
}
