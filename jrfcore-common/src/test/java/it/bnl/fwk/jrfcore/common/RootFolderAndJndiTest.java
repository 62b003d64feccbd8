/*
 * Binds a temporary root folder in a local JNDI environment, as the dev profile does, then checks
 * how FileUtils resolves and reads root: paths beneath it. It also checks reading a file from a
 * URL that arrives in parts, how JNDIResourceUtils looks names up and checks their types, and how
 * the logging path is derived. The bindings are made once and shared by every test, so a binding
 * added by one test remains for the others.
 */
package it.bnl.fwk.jrfcore.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.bnl.fwk.jrfcore.common.naming.NamingContextBuilder;
import it.bnl.fwk.jrfcore.common.utils.FileUtils;
import it.bnl.fwk.jrfcore.common.utils.JNDIResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The root folder bound in JNDI, as the dev profile binds it, and the root: resources under it.
 */
class RootFolderAndJndiTest {

	@TempDir
	static File root;

	private static NamingContextBuilder builder;

	@BeforeAll
	static void bindRootFolder() throws Exception {
		File config = new File(root, "config");
		config.mkdir();
		FileUtils.writeStringToFile(new File(config, "a.properties"), "name=first");
		FileUtils.writeStringToFile(new File(config, "b.properties"), "name=second");
		// Non-ASCII content, so the read at the rootPrefixedFilesAreRead test shows that the
		// charset argument is applied.
		FileUtils.writeStringToFile(new File(config, "notes.txt"), "caffè");
		builder = new NamingContextBuilder();
		Map<String, Object> bindings = new HashMap<>();
		bindings.put("java:comp/env/jrfcore.root.folder", root.toURI().toURL());
		// The same name without the java:comp/env prefix holds a different value. The lookup test
		// gets the URL back, which shows that the component environment is searched first.
		bindings.put("jrfcore.root.folder", "the root context's, found second");
		bindings.put("java:comp/env/text", "text");
		builder.bind(bindings);
		// Activating the builder makes these bindings visible to InitialContext instances created
		// from now on in this JVM.
		builder.activate();
	}

	@Test
	void rootPrefixedPatternsResolveUnderTheRootFolder() throws Exception {
		String config = "file://" + root.getAbsolutePath() + "/config/a.properties";
		assertEquals(config, FileUtils.resolvePatternRootPrefixAware("root:config/a.properties"));
		// Backslashes in a root: path give the same result as forward slashes.
		assertEquals(config, FileUtils.resolvePatternRootPrefixAware("root:\\config\\a.properties"));
		// Patterns with any other prefix are returned unchanged.
		assertEquals("classpath:config/a.properties", FileUtils.resolvePatternRootPrefixAware("classpath:config/a.properties"));
		assertEquals(root.getAbsoluteFile(), FileUtils.getRootFolder());
		assertTrue(FileUtils.pathRootPrefixAwareToResource("root:/config/notes.txt").exists());
	}

	@Test
	void rootPrefixedFilesAreRead() throws Exception {
		assertEquals("caffè", FileUtils.readFileToString("root:config/notes.txt", "UTF-8"));
		assertThrows(FileNotFoundException.class, () -> FileUtils.readFileToString("root:config/none.txt", "UTF-8"));
		// A wildcard that matches two files cannot be read as one string, so IOException is
		// thrown.
		IOException many = assertThrows(IOException.class, () -> FileUtils.readFileToString("root:config/*.properties", "UTF-8"));
		assertTrue(many.getMessage().startsWith("too many files found"));

		assertEquals("first", FileUtils.loadPropertiesFile("root:config/a.properties").getProperty("name"));
		// A missing properties file yields null, unlike readFileToString, which throws
		// FileNotFoundException.
		assertNull(FileUtils.loadPropertiesFile("root:config/none.properties"));
		assertEquals(2, FileUtils.loadProperties("root:config/*.properties").length);
		// A pattern that matches no file gives an empty array rather than null.
		assertEquals(0, FileUtils.loadProperties("root:config/*.xml").length);
	}

	@Test
	void urlFileIsReadWholeWhenItArrivesInParts() throws Exception {
		// Port 0 lets the server choose a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/notes.txt", exchange -> {
			// Announces 10 bytes, sends "first" (5), waits 300 ms, then sends "/last" (5). The
			// reader has to keep reading until all 10 bytes have arrived.
			exchange.sendResponseHeaders(200, 10);
			exchange.getResponseBody().write("first".getBytes());
			exchange.getResponseBody().flush();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.getResponseBody().write("/last".getBytes());
			exchange.close();
		});
		server.start();
		try {
			assertEquals("first/last",
					FileUtils.readFileToString("http://localhost:" + server.getAddress().getPort() + "/notes.txt", "UTF-8"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void lookupTriesTheComponentEnvironmentFirstAndChecksTheType() throws Exception {
		assertEquals(root.toURI().toURL(), JNDIResourceUtils.lookup("jrfcore.root.folder", URL.class));
		// A type mismatch is reported as a NamingException that names the resource, the requested
		// type and the actual type.
		NamingException wrongType = assertThrows(NamingException.class, () -> JNDIResourceUtils.lookup("text", Integer.class));
		assertEquals("Resource with name 'text' is not compatible with type 'java.lang.Integer' because type is 'java.lang.String'",
				wrongType.getMessage());
		assertThrows(NamingException.class, () -> JNDIResourceUtils.lookup("none", Object.class));
	}

	@Test
	void loggingPathFallsBackToTheRootFolder() throws Exception {
		// With no lognext.log.folder bound, the root folder is used. This assertion must come
		// before the bind below, because the binding lasts for the rest of the class.
		assertEquals(root.getAbsoluteFile(), JNDIResourceUtils.getLognextLoggingPath());
		File logs = Files.createDirectory(root.toPath().resolve("logs")).toFile();
		builder.bind("java:comp/env/lognext.log.folder", logs.toURI().toURL());
		assertEquals(logs.getAbsoluteFile(), JNDIResourceUtils.getLognextLoggingPath());
	}

}
