/*
 * Property source factory for @PropertySource that maps "root:"-prefixed locations to files under
 * the root folder. createPropertySource reads the resource's path by reflection. When that path
 * starts with the prefix, it builds a FileSystemResource from getRealPath; otherwise it hands the
 * original resource to the parent. Reflection failures are rethrown as JRFCoreRuntimeException.
 */
package it.bnl.fwk.jrfcore.core.config.io;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.DefaultPropertySourceFactory;
import org.springframework.core.io.support.EncodedResource;

public class RootPrefixPropertySourceFactory extends DefaultPropertySourceFactory {
	
	private static final Logger logger = LoggerFactory.getLogger(RootPrefixPropertySourceFactory.class);

	private static final String ROOT_PREFIX = "root:";
	
	private final File rootFolder;
	
	public RootPrefixPropertySourceFactory() {
		super();
		rootFolder = FileUtils.getRootFolder();
	}

	@Override
	public PropertySource<?> createPropertySource(String name, EncodedResource resource) throws IOException {
		try {
			String path = getResourcePath(resource);
			logger.debug("path = {}", path);
			// Only a path that starts with the prefix, possibly after trimming by getResourcePath,
			// is remapped.
			if (path.startsWith(ROOT_PREFIX)) {
				String realPath = getRealPath(path);
				FileSystemResource fileSystemResource = new FileSystemResource(realPath);
				return super.createPropertySource(name, new EncodedResource(fileSystemResource));
			}
		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new JRFCoreRuntimeException("exception occurred obtaining path from EncodedResource", e);
		}
		return super.createPropertySource(name, resource);
	}
	
	private String getResourcePath(EncodedResource resource) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Resource res = resource.getResource();
		// Resource itself has no getPath, so it is looked up on the concrete class; a resource
		// class without a public getPath makes createPropertySource throw instead of falling back
		// to the parent.
		Method getPathMethod = res.getClass().getMethod("getPath");
		String path = (String) getPathMethod.invoke(res);
		int indexOfRootPrefix = path.indexOf(ROOT_PREFIX);
		// The prefix may sit after leading text; e.g. "config/root:app.properties" becomes
		// "root:app.properties". An index of 0 needs no trimming, and -1 leaves the path as is.
		if (indexOfRootPrefix > 0) {
			path = path.substring(indexOfRootPrefix);
		}
		return path;
	}
	
	private String getRealPath(String path) {
		// Backslashes are first unified to slashes and then turned into the platform separator;
		// "root:conf\app.properties" under root "/opt/app" becomes "/opt/app/conf/app.properties".
		String relativePath = path
				.substring(ROOT_PREFIX.length())
				.replace("\\", "/")
				.replace("/", File.separator);
		StringBuilder realPath = new StringBuilder(rootFolder.getAbsolutePath());
		// Avoids doubling the separator when the relative part already begins with one.
		if (!relativePath.startsWith(File.separator)) {
			realPath.append(File.separator);
		}
		realPath.append(relativePath);
		logger.debug("real path = {}", realPath);
		return realPath.toString();
	}

}
