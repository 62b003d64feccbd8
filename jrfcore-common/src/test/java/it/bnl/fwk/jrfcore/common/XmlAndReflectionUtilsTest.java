/*
 * Checks the Jaxb2Marshaller variants built by JAXBUtils: formatted and unformatted, from classes
 * or scanned packages, and the declaration-free form. It also checks ReflectionUtils:
 * instantiating by name, finding classes by package, name pattern and filter, loading through a
 * given class loader, and deep cloning. XmlOrder from the common xml package is the sample type
 * throughout.
 */
package it.bnl.fwk.jrfcore.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreException;
import it.bnl.fwk.jrfcore.common.utils.JAXBUtils;
import it.bnl.fwk.jrfcore.common.utils.ReflectionUtils;
import it.bnl.fwk.jrfcore.common.xml.XmlOrder;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

class XmlAndReflectionUtilsTest {

	/**
	 * Fixture: an order with id A-1 and two lines, pen and ink.
	 */
	private static XmlOrder order() {
		XmlOrder order = new XmlOrder();
		order.id = "A-1";
		order.lines.addAll(Arrays.asList("pen", "ink"));
		return order;
	}

	private static String marshal(Jaxb2Marshaller marshaller, Object value) {
		StringWriter xml = new StringWriter();
		marshaller.marshal(value, new StreamResult(xml));
		return xml.toString();
	}

	@Test
	void marshallersForClassesAndPackagesWriteAndReadTheSameXml() {
		// The default marshaller writes a UTF-8 XML declaration and indents with four spaces;
		// passing false gives output without line breaks.
		String formatted = marshal(JAXBUtils.createMarshallerFor(XmlOrder.class), order());
		assertTrue(formatted.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""), formatted);
		assertTrue(formatted.contains("\n    <id>A-1</id>"), formatted);
		assertFalse(marshal(JAXBUtils.createMarshallerFor(false, XmlOrder.class), order()).contains("\n"));

		// Packages are separated by a colon, and the blanks around each name are ignored. What is
		// marshalled formatted is read back unchanged.
		Jaxb2Marshaller scanned = JAXBUtils.createMarshallerFor(" it.bnl.fwk.jrfcore.common.xml : java.lang ", Boolean.TRUE);
		XmlOrder read = (XmlOrder) scanned.unmarshal(new StreamSource(new StringReader(formatted)));
		assertEquals("A-1", read.id);
		assertEquals(Arrays.asList("pen", "ink"), read.lines);

		// This marshaller leaves out the XML declaration and the indentation, and each list item
		// becomes its own repeated lines element.
		String fragment = marshal(JAXBUtils.createMarshallerForJdfServiceCallerFacade("it.bnl.fwk.jrfcore.common.xml"), order());
		assertEquals("<order><id>A-1</id><lines>pen</lines><lines>ink</lines></order>", fragment);
	}

	@Test
	void objectsAreInstantiatedByNameOrRefusedWithJrfCoreException() throws Exception {
		assertTrue(ReflectionUtils.instantiateObject("it.bnl.fwk.jrfcore.common.xml.XmlOrder") instanceof XmlOrder);
		// An empty name, an unknown class and an interface all end in JRFCoreException; for the
		// unknown class, the cause is the ClassNotFoundException.
		assertEquals("empty classname", assertThrows(JRFCoreException.class, () -> ReflectionUtils.instantiateObject("")).getMessage());
		assertTrue(assertThrows(JRFCoreException.class, () -> ReflectionUtils.instantiateObject("no.such.Type"))
				.getCause() instanceof ClassNotFoundException);
		assertThrows(JRFCoreException.class, () -> ReflectionUtils.instantiateObject(Runnable.class));
	}

	@Test
	void classesAreFoundByPackageNamePatternAndFilter() throws Exception {
		// The name pattern selects classes whose names end in Order, and acceptClass then drops
		// interfaces.
		ReflectionUtils.ClassFilter orders = new ReflectionUtils.ClassFilter() {
			public String getClassNameAcceptPattern() {
				return "*Order";
			}

			public boolean acceptClass(Class<?> clazz) {
				return !clazz.isInterface();
			}
		};
		// The search goes through the subpackages of the given package, and XmlOrder must be the
		// only match; the context package must have none.
		List<Class<?>> found = ReflectionUtils.findClassesInClassLoader("it.bnl.fwk.jrfcore.common", orders);
		assertEquals(Arrays.asList(XmlOrder.class), found);
		assertTrue(ReflectionUtils.findClassesInClassLoader("it.bnl.fwk.jrfcore.common.context", orders).isEmpty());
	}

	@Test
	void classesAreLoadedThroughTheGivenClassLoader(@TempDir Path dir) throws Exception {
		// Compiles a class into the temporary folder at run time, so only the child loader below
		// can see it; a result of 0 means compilation succeeded.
		Path source = Files.write(dir.resolve("Plugin.java"), "package plugin; public class Plugin {}".getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "11", "-d", dir.toString(),
				source.toString()));
		try (URLClassLoader child = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())) {
			List<Class<?>> found = ReflectionUtils.findClassesInClassLoader(child, "plugin", null);
			assertEquals(1, found.size());
			// The class must be defined by the child loader, not by its parent.
			assertSame(child, found.get(0).getClassLoader());
		}
	}

	@Test
	void deepCloneSharesNothingWithTheOriginal() {
		XmlOrder original = order();
		// Adding to the clone's list must leave the original list at its two items.
		XmlOrder clone = ReflectionUtils.deepClone(original);
		assertNotSame(original, clone);
		assertEquals(original.lines, clone.lines);
		clone.lines.add("paper");
		assertEquals(2, original.lines.size());
	}

}
