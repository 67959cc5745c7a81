/*
 * Kept at run time so reflection can find it on a method. UI is the only ExecutorType value.
 */
package annotation;

import com.cloud.tmc.kernel.executor.ExecutorType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The thread a bridge method runs on.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Execute {
    ExecutorType value();
}
