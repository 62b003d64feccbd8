/*
 * XML bean definition reader that accepts locations prefixed with "root:" and resolves them
 * against the folder returned by FileUtils.getRootFolder. The constructor turns that folder into a
 * file URL string once and drops its trailing slash. Both loadBeanDefinitions overloads rewrite
 * prefixed locations through getRealLocation and pass every other location to the parent
 * unchanged.
 */
package it.bnl.fwk.jrfcore.core.config.io;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.common.utils.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;

public class RootPrefixBeanDefinitionReader extends XmlBeanDefinitionReader {
	
	private static final INxtLogger nxtLogger = NxtLoggerFactory.getLogger(RootPrefixBeanDefinitionReader.class);
	
	private static final String ROOT_PREFIX = "root:";
	
	private String configFolderBaseUrl;

	public RootPrefixBeanDefinitionReader(BeanDefinitionRegistry registry) {
		super(registry);
		File rootFolder = FileUtils.getRootFolder();
		try {
			// File.toURI adds a trailing slash for a directory; removing it leaves getRealLocation
			// to decide the separator.
			configFolderBaseUrl = rootFolder.toURI().toURL().toString();
			if (configFolderBaseUrl.endsWith("/")) {
				configFolderBaseUrl = configFolderBaseUrl.substring(0, configFolderBaseUrl.length() - 1);
			}
		}
		catch (MalformedURLException e) {
			throw new JRFCoreRuntimeException(e);
		}
	}

	@Override
	public int loadBeanDefinitions(String location) throws BeanDefinitionStoreException {
		// The match is case-sensitive, so "ROOT:x.xml" is passed through unchanged.
		if (location.startsWith(ROOT_PREFIX)) {
			return super.loadBeanDefinitions(getRealLocation(location));
		} else {
			return super.loadBeanDefinitions(location);			
		}
	}
	
	@Override
	public int loadBeanDefinitions(String... locations) throws BeanDefinitionStoreException {
		// Keeps the callers' order, so definitions still load in the sequence given.
		List<String> realLocations = new ArrayList<String>(locations.length);
		for (String location : locations) {
			if (location.startsWith(ROOT_PREFIX)) {
				nxtLogger.debug("root location = {}", location);
				realLocations.add(getRealLocation(location));
			} else {
				realLocations.add(location);
			}
		}
		return super.loadBeanDefinitions(realLocations.toArray(new String[realLocations.size()]));
	}
	
	private String getRealLocation(String location) {
		// With base "file:/app", the location "root:conf\beans.xml" becomes "conf/beans.xml" and
		// then "file:/app/conf/beans.xml".
		String relativeLocation = location.substring(ROOT_PREFIX.length()).replace("\\", "/");
		StringBuilder realLocation = new StringBuilder(configFolderBaseUrl);
		// "root:/conf/beans.xml" already starts with a slash, so no second slash is added.
		if (!relativeLocation.startsWith("/")) {
			realLocation.append("/");
		}
		realLocation.append(relativeLocation);
		nxtLogger.debug("real location = {}", realLocation);
		return realLocation.toString();
	}

}
