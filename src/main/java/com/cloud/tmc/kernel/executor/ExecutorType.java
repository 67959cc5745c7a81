package com.cloud.tmc.kernel.executor;

/**
 * The thread a bridge method runs on.
 */
public enum ExecutorType {
    UI
}
