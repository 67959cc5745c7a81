/*
 * Builds and caches one instance per proxy interface, created by reflection from the class name in
 * the interface's ProxyImpl annotation; get and getService share that path.
 */
package service;

import annotation.ProxyImpl;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves a proxy interface to the class its {@link ProxyImpl} names, one instance per interface.
 */
public final class ServiceManager {
    private static final ConcurrentHashMap<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static <T> T get(Class<T> type) {
        // ConcurrentHashMap.computeIfAbsent stores the first created instance atomically, and if
        // create throws nothing is cached, so a later call tries again.
        return type.cast(INSTANCES.computeIfAbsent(type, ServiceManager::create));
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }

    private static Object create(Class<?> type) {
        ProxyImpl impl = type.getAnnotation(ProxyImpl.class);
        if (impl == null) {
            throw new IllegalArgumentException(type.getName() + " names no @ProxyImpl");
        }
        try {
            // The named class needs a no-argument constructor; any reflection failure comes back
            // wrapped in IllegalStateException.
            return Class.forName(impl.value()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + impl.value(), e);
        }
    }
}
