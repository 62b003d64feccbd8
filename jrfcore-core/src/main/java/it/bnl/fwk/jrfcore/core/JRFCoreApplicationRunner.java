/*
 * Starts a Spring Boot application after preparing the framework: it reads the active profiles
 * from the command line, prints the logo and module versions, and under the dev profile binds JNDI
 * entries from application-dev.properties and bootstraps the modules. It then appends arguments
 * that point Spring's configuration and logback at the config folder under the root resolved
 * through JNDI. The class holds no state. initJrfCore runs before the arguments are built, so in
 * dev the root lookup sees the bindings it has just made.
 */
package it.bnl.fwk.jrfcore.core;

import it.bnl.fwk.jrfcore.common.JRFCoreConstants.Environment;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.common.naming.NamingContextBuilder;
import it.bnl.fwk.jrfcore.common.utils.ApplicationContextUtils;
import it.bnl.fwk.jrfcore.common.utils.FileUtils;
import it.bnl.fwk.jrfcore.common.utils.JNDIResourceUtils;
import it.bnl.fwk.jrfcore.core.module.JRFCoreModulesBootstrapper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

public class JRFCoreApplicationRunner {
	private static final Logger logger = LoggerFactory.getLogger(JRFCoreApplicationRunner.class);

	private static final String PROFILE_ACTIVE_COMMAND = "--spring.profiles.active=";
	private static final String DEV_PROFILE = "dev";

	/**
	 * Static helper that can be used to run a SpringApplication configuring jrfcore from the specified sources
	 * using default settings.
	 * @param source the source to load
	 * @param args the application arguments (usually passed from a Java main method)
	 * @return the running {@link ApplicationContext}
	 */
	public static ConfigurableApplicationContext run(Object source, String... args) {
		// The source must be a Class; any other object fails the cast with ClassCastException.
		SpringApplication application = new SpringApplication((Class<?>) source);
		return run(application, args);
	}

	/**
	 * Run the Spring application based on the specified {@link SpringApplication}, configuring jrfcore and
	 * the specified arguments.
	 * @param application the SpringApplication to run
	 * @param args the application arguments (usually passed from a Java main method)
	 * @return the running {@link ApplicationContext}
	 */
	public static ConfigurableApplicationContext run(SpringApplication application, String... args) {
		String[] profiles = getProfiles(args);
		if (profiles == null) {
			logger.debug("No profiles identified. Configure [prod] profile");
			// The prod default only steers initJrfCore; it is not added to the arguments handed to
			// Spring.
			profiles = new String[] { "prod" };
		}
		logger.info("{} profiles active", profiles);
		initJrfCore(profiles);
		// The banner is off because initJrfCore has already logged the framework logo.
		application.setBannerMode(Banner.Mode.OFF);
		return application.run(addSpringConfigLocation(args));
	}

	/**
	 * Look for active profiles passed as --spring.profiles.active=
	 * @param args the application arguments
	 * @return the active profiles, or null if none are given
	 */
	public static String[] getProfiles(String... args) {
		List<String> profiles = new ArrayList<>();
		for (String arg : args) {
			logger.trace("{}", arg);
			// Only the first argument that starts with the prefix after trimming is read; the
			// value is lower-cased and split on commas, e.g. " --spring.profiles.active= Dev, Test
			// " gives [dev, test].
			if (arg.trim().startsWith(PROFILE_ACTIVE_COMMAND)) {
				String profileString = arg.trim().substring(PROFILE_ACTIVE_COMMAND.length()).trim().toLowerCase(Locale.ROOT);
				String[] profilesSplit = profileString.split(",");
				if (profilesSplit != null) {
					for (String p : profilesSplit) {
						profiles.add(p.trim());
					}
				}
				break;
			}
		}
		// An empty list becomes null so that run can fall back to prod.
		return profiles.isEmpty() ? null : profiles.toArray(new String[profiles.size()]);
	}

	private static String[] addSpringConfigLocation(String... args) {
		try {
			logger.debug("addSpringConfigLocation");
			// With a root of /opt/jrf the arguments become
			// --spring.config.location=file:/opt/jrf/config/application.properties and
			// --logging.config=file:/opt/jrf/config/logback.xml.
			File jrfCoreRootFolder = JNDIResourceUtils.lookupJrfCoreRoot();

			File applicationPropertiesLocation = new File(jrfCoreRootFolder.getAbsolutePath() + File.separator + "config" + File.separator + "application.properties");
			URL applicationPropertiesLocationUrl = applicationPropertiesLocation.toURI().toURL();
			logger.info("spring.config.location = {}", applicationPropertiesLocation.getAbsolutePath());
			String springConfigLocation = "--spring.config.location=" + applicationPropertiesLocationUrl;

			File logbackConfigurationLocation = new File(jrfCoreRootFolder.getAbsolutePath() + File.separator + "config" + File.separator + "logback.xml");
			URL logbackConfigurationLocationUrl = logbackConfigurationLocation.toURI().toURL();
			logger.info("logging.config.location = {}", logbackConfigurationLocation.getAbsolutePath());
			String loggingConfigLocation = "--logging.config=" + logbackConfigurationLocationUrl;

			List<String> arguments = new ArrayList<>();
			// The caller's arguments keep their order, and the two location arguments are appended
			// after them.
			arguments.addAll(Arrays.asList(args));
			arguments.add(springConfigLocation);
			arguments.add(loggingConfigLocation);
			return arguments.toArray(new String[arguments.size()]);
		} catch (MalformedURLException e) {
			// The checked URL error is wrapped so that run can keep a plain signature.
			throw new JRFCoreRuntimeException("Error adding spring.config.location to args", e);
		}

	}

	/**
	 * Only the dev profile binds anything or bootstraps modules here; under any other profile this
	 * method just prints the logo and versions.
	 */
	private static void initJrfCore(String[] profiles) {
		//Print JRFCore Logo and JRFCore Modules versions
		JRFCoreEnvironment.printJrfCoreLogo();
		JRFCoreEnvironment.printJrfCoreModulesVersion();

		NamingContextBuilder builder = null;
		Properties devProfiledProperties = null;

		//Dev profile: bind JNDI resources and bootstrap modules locally
		if (ApplicationContextUtils.isProfileActive(profiles, DEV_PROFILE)) {
			logger.debug("loading profiled application prpperties");
			devProfiledProperties = loadProfiledApplicationProperties(DEV_PROFILE);
			// Without application-dev.properties the dev bindings have no source, so startup is
			// aborted.
			if (devProfiledProperties == null) {
				throw new JRFCoreRuntimeException("missing application-dev.properties in classpath");
			}
			logger.debug("adding jndi bindings for dev environment");
			builder = new NamingContextBuilder();
			// The bindings are activated inside this call, so the root lookup right after it can
			// resolve.
			configureJndiResources(devProfiledProperties, builder);

			// Null when the lookup fails, and passed on unchanged to the bootstrapper.
			URL jrfCoreRootUrl = lookupJrfCoreUrl();
			try {
				Map<String, Properties> profileAndProperties = new HashMap<>();
				profileAndProperties.put(DEV_PROFILE, devProfiledProperties);
				// Modules receive the same builder, so entries they bind become visible when it is
				// activated again below.
				JRFCoreModulesBootstrapper.bootstrapModules(jrfCoreRootUrl, builder, profileAndProperties);
				if (builder != null) {
					logger.debug("Activate naming context");
					builder.activate();
				}
			} catch (Exception e) {
				//In dev environment we do not exit if jrfcore resources have not be loaded
				logger.error("Error while bootstrapping JRFCore modules", e);
			}
		}
	}

	private static Properties loadProfiledApplicationProperties(String profile) {
		Properties prop = null;
		try {
			// Merge all matching properties files into one
			Properties[] profiledProperties = FileUtils.loadProperties("classpath:application-" + profile + ".properties");
			logger.debug("profiledProperties length = {}", profiledProperties == null ? 0 : profiledProperties.length);
			if (profiledProperties != null && profiledProperties.length > 0) {
				prop = new Properties();
				for (Properties p : profiledProperties) {
					prop.putAll(p);
				}
			}
		} catch (IOException e) {
			// A read error is treated like a missing file, so null is returned and the caller
			// aborts.
			logger.debug("", e);
		}
		if (prop != null) {
			logger.info("application-{} properties file loaded", profile);
		}
		return prop;
	}

	private static URL lookupJrfCoreUrl() {
		URL jrfBootRoot = null;
		try {
			jrfBootRoot = JNDIResourceUtils.lookup(Environment.ROOT_FOLDER_JNDI_NAME, URL.class);
		} catch (NamingException e) {
			// A failed lookup yields null instead of an exception.
			logger.debug("No jrfcore.root.folder is configured");
		}
		return jrfBootRoot;
	}

	private static final void configureJndiResources(Properties devProfiledProperties, NamingContextBuilder builder) {
		logger.info("Creating JNDI Resources");
		URL jrfCoreRootUrl = addRootFolderJndiVariable(devProfiledProperties, builder);
		addLognextLogFolderJndiVariable(jrfCoreRootUrl, builder);
		try {
			// Activation failures become JRFCoreRuntimeException, which stops the dev startup.
			builder.activate();
		} catch (IllegalStateException | NamingException e) {
			throw new JRFCoreRuntimeException("Error while configuring JNDI Resources", e);
		}
	}

	private static final URL addRootFolderJndiVariable(Properties devProfiledProperties, NamingContextBuilder builder) {
		// A missing key falls back to an empty path rather than failing here.
		String jrfCoreRootFolder = devProfiledProperties.getProperty(Environment.ROOT_FOLDER_PROPERTY_KEY, "");
		logger.info("jrfCoreRootFolder = {}", jrfCoreRootFolder);
		File rootFolderFile = new File(jrfCoreRootFolder);
		try {
			URL rootFolderFileUrl = rootFolderFile.toURI().toURL();
			builder.bind("java:comp/env/" + Environment.ROOT_FOLDER_JNDI_NAME, rootFolderFileUrl);
			return rootFolderFileUrl;
		} catch (MalformedURLException e) {
			throw new JRFCoreRuntimeException("Error while configuring jrfcore.root.folder JNDI resource", e);
		}
	}

	private static final void addLognextLogFolderJndiVariable(URL jrfCoreRootUrl, NamingContextBuilder builder) {
		try {
			// The log folder is bound to the same URL as the root folder, rebuilt through a URI
			// round trip.
			builder.bind("java:comp/env/" + Environment.LOGNEXT_LOGGING_FOLDER_JNDI_NAME, jrfCoreRootUrl.toURI().toURL());
		} catch (MalformedURLException | URISyntaxException e) {
			throw new JRFCoreRuntimeException("Error while configuring lognext.log.folder JNDI resource", e);
		}
	}

}
