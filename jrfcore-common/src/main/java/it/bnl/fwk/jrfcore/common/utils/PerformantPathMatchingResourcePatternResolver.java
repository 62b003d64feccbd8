package it.bnl.fwk.jrfcore.common.utils;

import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Resolves resource patterns through the given class loader.
 */
public class PerformantPathMatchingResourcePatternResolver extends PathMatchingResourcePatternResolver {

	public PerformantPathMatchingResourcePatternResolver(ClassLoader classLoader) {
		super(classLoader);
	}

}
