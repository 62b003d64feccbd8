/*
 * Method annotation carrying a service name and version, kept at runtime for reflection; neither
 * element has a default, so both must be given.
 */
package it.bnl.fwk.jrfcore.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceInfo {
	
	String name();
	String version();
	
}
