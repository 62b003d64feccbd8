/*
 * Writes a properties file and two bean XML files under a temporary root folder. It binds that
 * folder's URL in a mock JNDI context as java:comp/env/jrfcore.root.folder, then checks that
 * "root:" locations resolve against it. RootPrefixPropertySourceFactory serves @PropertySource,
 * and RootPrefixBeanDefinitionReader serves @ImportResource and direct loading. The binding is
 * made once, before either test builds its context or reader.
 */
package it.bnl.fwk.jrfcore.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.bnl.fwk.jrfcore.common.utils.FileUtils;
import it.bnl.fwk.jrfcore.core.config.io.RootPrefixBeanDefinitionReader;
import it.bnl.fwk.jrfcore.core.config.io.RootPrefixPropertySourceFactory;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Configuration read from root: locations under the root folder bound in JNDI.
 */
@SuppressWarnings("deprecation")
class RootPrefixConfigurationTest {

	@TempDir
	static File root;

	@Configuration
	@PropertySource(value = "root:config/app.properties", factory = RootPrefixPropertySourceFactory.class)
	@ImportResource(locations = "root:config/beans.xml", reader = RootPrefixBeanDefinitionReader.class)
	static class RootConfig {
	}

	/**
	 * Builds a beans document with one StringBuilder bean whose constructor argument is the value,
	 * so the bean's toString returns that value.
	 */
	private static String beans(String id, String value) {
		return "<beans xmlns=\"http://www.springframework.org/schema/beans\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\""
				+ "http://www.springframework.org/schema/beans https://www.springframework.org/schema/beans/spring-beans.xsd\">"
				+ "<bean id=\"" + id
				+ "\" class=\"java.lang.StringBuilder\"><constructor-arg value=\"" + value + "\"/></bean></beans>";
	}

	@BeforeAll
	static void bindRootFolder() throws Exception {
		File config = new File(root, "config");
		config.mkdir();
		FileUtils.writeStringToFile(new File(config, "app.properties"), "greeting=from the root folder");
		FileUtils.writeStringToFile(new File(config, "beans.xml"), beans("rootBean", "from root xml"));
		FileUtils.writeStringToFile(new File(config, "more.xml"), beans("moreBean", "more"));
		// emptyActivatedContextBuilder installs an empty naming context as the JVM's initial
		// context, so later lookups of this name find the URL.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jrfcore.root.folder",
				root.toURI().toURL());
	}

	@Test
	void propertySourceAndImportedXmlAreReadFromTheRootFolder() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(RootConfig.class);
		assertEquals("from the root folder", context.getEnvironment().getProperty("greeting"));
		assertEquals("from root xml", context.getBean("rootBean").toString());
	}

	@Test
	void readerTakesRootAndOrdinaryLocationsTogether() {
		DefaultListableBeanFactory registry = new DefaultListableBeanFactory();
		// Mixes one root: location with a leading slash and one plain file URI. File.toURI ends a
		// directory with a slash, so appending "config/beans.xml" gives a valid path. The count of
		// 2 is one bean from each file.
		int loaded = new RootPrefixBeanDefinitionReader(registry).loadBeanDefinitions("root:/config/more.xml",
				root.toURI() + "config/beans.xml");
		assertEquals(2, loaded);
		assertEquals("more", registry.getBean("moreBean").toString());
	}

}
