/*
 * Runtime-retained method annotation carrying per-method thresholds for execution time, request
 * and response body size, and number of external services called, with defaults applied when
 * unset.
 */
package it.bnl.fwk.jrfcore.logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Soglie oltre le quali i valori rilevati vengono loggati
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface JRFCoreLogWarnings {

    public int maxExecutionTime() default 3000;

    public int maxRequestBodySize() default 10000;

    public int maxResponseBodySize() default 10000;

    public int maxExternalServicesCalled() default 5;
}
