package it.bnl.fwk.jrfcore.common.utils;

import it.bnl.fwk.jrfcore.common.JRFCoreConstants.Environment;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class FileUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

	private static final String ROOT_PREFIX = "root:";
	
	private FileUtils(){
		
	}
	
	/**
	 * Solves eventual prefix in the given location pattern and returns the version of the given locationPattern that should be accepted by
	 * {@link PathMatchingResourcePatternResolver#getResources(String)}.
	 * 
	 * @param locationPattern
	 * @return
	 */
	public static String resolvePatternRootPrefixAware(String locationPattern){
		// Patterns starting with "root:" become a file URL under the JNDI root folder. Every other
		// pattern is returned unchanged.
		if (locationPattern.startsWith(ROOT_PREFIX)){
			return getRootFolderRealLocation(locationPattern);
		} else {
			return locationPattern;
		}
	}
	
	private static String getRootFolderRealLocation(String location){
		String relativeLocation = location.substring(ROOT_PREFIX.length()).replace("\\", "/");
		File rootFolder = getRootFolder();
		String configFolderBaseUrl = "file://" + rootFolder.getAbsolutePath().replace("\\", "/");
		StringBuilder realLocation = new StringBuilder(configFolderBaseUrl);
		// Adds a separator only when the relative part lacks one, so "root:/x" and "root:x"
		// resolve to the same URL.
		if (relativeLocation.startsWith("/") == false){
			realLocation.append("/"); 
		}
		realLocation.append(relativeLocation);
		logger.debug("real location = {}", realLocation);
		return realLocation.toString();
	}
	
	/**
	 * Returns the root folder from JNDI.
	 * 
	 * @return
	 */
	public static File getRootFolder() {
		try {
			// Throws JRFCoreRuntimeException if "jrfcore.root.folder" is not bound in JNDI or is
			// not a valid URI.
			return new File(JNDIResourceUtils.lookup(Environment.ROOT_FOLDER_JNDI_NAME, URL.class).toURI());
		} catch (URISyntaxException | NamingException e) {
			throw new JRFCoreRuntimeException("", e);
		}
	}

	/**
	 * Get a resource identified by the given locationPattern where the resource can eventually contains the root prefix (if so, it is replaced).
	 * 
	 * @param locationPattern
	 * @return
	 */
	public static Resource pathRootPrefixAwareToResource(String locationPattern){
		String realPath = resolvePatternRootPrefixAware(locationPattern);
		PathMatchingResourcePatternResolver pmrl = new PathMatchingResourcePatternResolver();
		return pmrl.getResource(realPath);
	}	
	
	/**
	 * Reads the content of the file identified by the given pattern that can eventually contain the root prefix.<br>
	 * 
	 * @param locationPattern
	 * @param encoding
	 * @return
	 * @throws IOException
	 */
	public static String readFileToString(String locationPattern, String encoding) throws IOException{
		String path = resolvePatternRootPrefixAware(locationPattern);
		PathMatchingResourcePatternResolver pmrl = new PathMatchingResourcePatternResolver();
		// Exactly one resource must match. No match throws FileNotFoundException, and several
		// matches throw IOException.
		Resource[] resources = pmrl.getResources(path);
		if (resources.length == 0){
			throw new FileNotFoundException(path + " not found");
		}
		if (resources.length > 1){
			throw new IOException("too many files found with path = " + path);
		}
		Resource fileResource = resources[0];
		try(DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(fileResource.getInputStream()))){
			// Reads to the end of the stream: available() is only an estimate, and a URL stream can report less.
			byte[] bytes = dataInputStream.readAllBytes();
			// An unknown encoding name throws UnsupportedEncodingException, which is an
			// IOException.
			return new String(bytes, encoding);
		}
	}
	
	public static void writeStringToFile(File file, String content) throws IOException{
		// FileWriter overwrites any existing content and writes with the platform default charset.
		try(FileWriter fw = new FileWriter(file)){
			fw.write(content);
		}
	}
	
	/**
	 * Loads the property file identified by the given locationPattern, or returns null if it does not exist.<br>
	 * <br>
	 * 
	 * @param locationPattern
	 * @return
	 * @throws IOException
	 */
	public static Properties loadPropertiesFile(String locationPattern) throws IOException{
		String path = resolvePatternRootPrefixAware(locationPattern);
		logger.debug("loading properties from locationPattern = {}", path);
		PathMatchingResourcePatternResolver pmrl = new PathMatchingResourcePatternResolver();
		// Uses getResource, so wildcards are not expanded. A missing file gives null, not an
		// exception.
		Resource resource = pmrl.getResource(path);
		return resource.exists() ? loadProperties(resource) : null;
	}
	
	/**
	 * Loads all the properties found with the given locationPattern.<br>
	 * <br>
	 * Example: loadProperties("root:config/*.properties").<br>
	 * <br>
	 * @param locationPattern
	 * @return
	 * @throws IOException
	 */
	public static Properties[] loadProperties(String locationPattern) throws IOException{
		String path = resolvePatternRootPrefixAware(locationPattern);
		logger.debug("loading properties from locationPattern = {}", path);
		PathMatchingResourcePatternResolver pmrl = new PathMatchingResourcePatternResolver();
		// Matches that do not exist are logged and skipped, so the array can be shorter than the
		// match count, or empty.
		Resource[] resources = pmrl.getResources(path);
		List<Properties> propList = new ArrayList<>(resources.length);
		for (Resource res : resources){
			if (res.exists()){
				propList.add(loadProperties(res));
			} else {
				logger.warn("property {} does not exist", res.getDescription());
			}
		}
		return propList.toArray(new Properties[propList.size()]);
	}

    /**
     * The stream is closed after loading. Properties.load(InputStream) reads the bytes as
     * ISO-8859-1.
     */
    private static Properties loadProperties(Resource res) throws IOException{
    	try(InputStream is = res.getInputStream()){
    		Properties prop = new Properties();
    		prop.load(is);
    		return prop;
    	}
    }
	
}
