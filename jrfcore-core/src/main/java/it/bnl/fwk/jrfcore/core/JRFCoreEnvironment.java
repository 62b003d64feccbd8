package it.bnl.fwk.jrfcore.core;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.common.utils.FileUtils;
import it.bnl.fwk.jrfcore.common.utils.JNDIResourceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Registered under the bean name "JRFCoreEnvironment".
 */
@Configuration("JRFCoreEnvironment")
public class JRFCoreEnvironment implements IJRFCoreEnvironment {
	private static final Logger logger = LoggerFactory.getLogger(JRFCoreEnvironment.class);
	private File jrfcoreRootPath;

	@Autowired
	private Environment env;

	@PostConstruct
	private void postConstruct() {
		// Resolved once at startup, so later JNDI changes are not seen.
		jrfcoreRootPath = JNDIResourceUtils.lookupJrfCoreRoot();
	}

	/* (non-Javadoc)
	 * @see it.bnl.fwk.jrfcore.core.IJRFCoreEnvironment#getJrfcoreRootPath()
	 */
	@Override
	public File getJrfcoreRootPath() {
		return jrfcoreRootPath;
	}

	/* (non-Javadoc)
	 * @see it.bnl.fwk.jrfcore.core.IJRFCoreEnvironment#getActiveProfile()
	 */
	@Override
	public String[] getActiveProfile() {
		// Read from Spring, not from the runner's parsing. The runner's prod default is not passed
		// to Spring, so this can be empty when no profile argument was given.
		return env.getActiveProfiles();
	}

	/**
	 * Read the JRFCore logo from the classpath and print it
	 * Throws a JRFCoreRuntimeException if the logo cannot be read
	 */
	public static void printJrfCoreLogo() {
		try {
			String logo = FileUtils.readFileToString("classpath:/jrfcore-logo.txt", "UTF-8");
			logger.info("\n" + logo);
		} catch (IOException e) {
			// A missing or unreadable logo stops startup.
			throw new JRFCoreRuntimeException("", e);
		}
	}

	/**
	 * Print artifact and version of every JRFCore module found on the classpath
	 */
	public static void printJrfCoreModulesVersion() {
		//Print module version if pom.properties is present into jrfcore artifact
		Properties[] properties;
		try {
			// classpath* scans every jar, giving one "- artifactId-version" line per module found.
			properties = FileUtils.loadProperties("classpath*:/META-INF/maven/it.bnl.fwk.jrfcore/**/pom.properties");
			if (properties.length > 0) {
				StringBuilder sb = new StringBuilder("\n\n");
				sb.append("JRFCore modules:\n");
				for (Properties prop : properties) {
					sb.append("- ");
					sb.append(prop.getProperty("artifactId"));
					sb.append("-");
					sb.append(prop.getProperty("version"));
					sb.append("\n");
				}
				logger.info("{}", sb);
			}
		} catch (IOException e) {
			// Missing module info is only logged at debug level and never stops startup.
			logger.debug("JRFCore modules info not found", e);
		}
	}

}
