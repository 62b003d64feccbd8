/*
 * Boots the example service once for the whole class, the way its main does, in the dev profile on
 * a free port. It then calls it over real HTTP: profile parsing, JNDI bindings from the root
 * folder and the sample module, the checkAlive, swagger, logger and greeting endpoints, request
 * logging, error answers and @Async context propagation. All tests share one application context,
 * one HTTP client and one in-memory appender on the root logger. State changed by one test, such
 * as a logger level, therefore stays in place for the tests that run after it.
 */
package it.bnl.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;
import it.bnl.fwk.jrfcore.common.utils.JNDIResourceUtils;
import it.bnl.fwk.jrfcore.core.JRFCoreApplicationRunner;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the example service as its main does, in the dev profile, and calls it over HTTP.
 */
class ExampleServiceTest {

	/**
	 * A single client serves every call, so connections can be reused across tests.
	 */
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Records every root-logger event from start() on. AppenderBase.doAppend is synchronized on
	 * the appender, so waitForLines locks LOG to keep request threads from appending while it
	 * reads the list.
	 */
	private static final ListAppender<ILoggingEvent> LOG = new ListAppender<>();

	private static ConfigurableApplicationContext context;
	private static String baseUrl;

	@BeforeAll
	static void start() {
		// Port 0 lets the server choose a free port. The async thread-name prefix is the value
		// asyncCallRunsOnTheConfiguredPoolWithTheCallersContext matches against.
		context = JRFCoreApplicationRunner.run(ExampleApplication.class, "--spring.profiles.active=dev",
				"--server.port=0", "--jrfcore.async.executor.threadNamePrefix=ExampleAsync-");
		// local.server.port holds the port that was actually chosen, which is known only once
		// startup has finished.
		baseUrl = "http://localhost:" + context.getEnvironment().getProperty("local.server.port");
		// The appender records nothing until it is started. Because it is attached after startup,
		// it captures only events logged while the tests run.
		LOG.start();
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT")).addAppender(LOG);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void profilesAreReadFromTheFirstProfileArgument() {
		// Only the first --spring.profiles.active argument counts, even when a blank comes before
		// it; its values are split on commas, trimmed and lowercased, so " Dev, QA" gives {dev,
		// qa} and the later "x" is ignored. When the argument is absent the result is null.
		assertArrayEquals(new String[] { "dev", "qa" },
				JRFCoreApplicationRunner.getProfiles("--server.port=1", " --spring.profiles.active=Dev, QA", "--spring.profiles.active=x"));
		assertNull(JRFCoreApplicationRunner.getProfiles("--server.port=1"));
	}

	@Test
	void devStartBindsTheRootFolderReadsItsConfigAndBootstrapsModules() throws Exception {
		// Resolved against the working directory, which is the folder the dev start binds as the
		// root folder.
		URL root = new File("jrfcore-root").toURI().toURL();
		assertEquals(root, JNDIResourceUtils.lookup("jrfcore.root.folder", URL.class));
		assertEquals(root, JNDIResourceUtils.lookup("lognext.log.folder", URL.class));
		assertEquals("true", context.getEnvironment().getProperty("jrfcore.swagger.ui.enabled"));
		// SampleModuleBootstrap binds the root URL, a space and the key set of profiles; with the
		// single dev profile this gives "<root> [dev]".
		assertEquals(root + " [dev]", JNDIResourceUtils.lookup("sample.module", String.class));
	}

	@Test
	void checkAliveAnswersTheArtifactAndUptimeUncached() throws Exception {
		HttpResponse<String> response = get("/checkAlive");
		assertEquals(200, response.statusCode());
		assertEquals("no-store", response.headers().firstValue("Cache-Control").get());
		JsonNode body = JSON.readTree(response.body());
		assertEquals("jrfcore-example-1.0.0", body.get("artifact").asText());
		assertTrue(body.get("uptimeSeconds").asLong() >= 0);
		assertTrue(body.get("startupTimestamp").asText().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
	}

	@Test
	void rootRedirectsToTheSwaggerPage() throws Exception {
		HttpResponse<String> response = get("/");
		// 307 is a temporary redirect, so the client repeats the request method on
		// /swagger-ui.html.
		assertEquals(307, response.statusCode());
		assertEquals("/swagger-ui.html", response.headers().firstValue("Location").get());
		assertEquals(200, get("/swagger-ui.html").statusCode());
		assertTrue(get("/v2/api-docs").body().contains("/greeting"));
	}

	@Test
	void loggerLevelsAreListedAndUpdated() throws Exception {
		// The WARN level set here stays in the shared context for the rest of the class.
		HttpResponse<String> updated = post("/logger/update", "{\"name\":\"it.bnl.example\",\"level\":\"WARN\"}");
		assertEquals(200, updated.statusCode());
		assertEquals("{\"name\":\"it.bnl.example\",\"level\":\"WARN\"}", updated.body());
		assertTrue(get("/logger/list").body().contains("{\"name\":\"it.bnl.example\",\"level\":\"WARN\"}"));

		// Omitting level is refused with 400, and the body names the validated object and the
		// field that failed.
		HttpResponse<String> invalid = post("/logger/update", "{\"name\":\"it.bnl.example\"}");
		assertEquals(400, invalid.statusCode());
		assertEquals("{\"objectName\":\"logConfiguration\",\"errors\":[{\"fieldName\":\"level\",\"errorMessage\":\"must not be blank\"}]}",
				invalid.body());
	}

	@Test
	void serviceRequestIsLoggedWithItsIdsAndServiceInfo() throws Exception {
		String parent = UUID.randomUUID().toString();
		// The X-correlationId sent in becomes the parentCorrelationId in the log, so this random
		// value picks out this request's lines from those of other tests.
		assertEquals(200, get("/greeting", "X-correlationId", parent).statusCode());
		for (String event : new String[] { "[JRFREQ]", "[JRFRES]", "[JRFRES_TIME_SERVICE]", "[JRFRES_TIME_TOTAL]" }) {
			// Each of the four events must be logged exactly once for this request and must carry
			// the @ServiceInfo name and version of the controller method.
			List<String> lines = waitForLines(event, "parentCorrelationId=" + parent);
			assertEquals(1, lines.size(), event);
			assertTrue(lines.get(0).contains("serviceName=greeting, serviceVersion=1.0"), lines.get(0));
		}
	}

	@Test
	void requestsAfterAServiceWithInfoStillAnswer() throws Exception {
		// Twenty rounds that alternate a service carrying @ServiceInfo with one that has none;
		// every answer must still be 200.
		for (int i = 0; i < 20; i++) {
			assertEquals(200, get("/greeting", "X-correlationId", UUID.randomUUID().toString()).statusCode());
			assertEquals(200, get("/checkAlive").statusCode());
		}
	}

	@Test
	void requestContextReadsTheRequest() throws Exception {
		String parent = UUID.randomUUID().toString();
		String root = UUID.randomUUID().toString();
		HttpResponse<String> response = get("/greeting?times=2", "X-correlationId", parent, "X-rootCorrelationId", root,
				"X-Forwarded-For", "10.1.2.3, 10.0.0.1");
		JsonNode body = JSON.readTree(response.body());
		assertEquals("hello hello", body.get("greeting").asText());
		assertEquals(parent, body.get("parentCorrelationId").asText());
		assertEquals(root, body.get("rootCorrelationId").asText());
		assertEquals("10.1.2.3", body.get("ipAddress").asText());
		assertEquals("/greeting", body.get("serviceUri").asText());

		// A correlation id that is not a UUID is refused with 500, and the valid call after it
		// checks that the failure does not affect later requests.
		assertEquals(500, get("/greeting", "X-correlationId", "not-a-uuid").statusCode());
		assertEquals(200, get("/greeting", "X-correlationId", parent).statusCode());
	}

	@Test
	void controllerExceptionAnswersTheGenericError() throws Exception {
		// "x" cannot be bound to int times. The NumberFormatException message comes back under the
		// generic handled-exception key.
		HttpResponse<String> response = get("/greeting?times=x");
		assertEquals(500, response.statusCode());
		assertTrue(JSON.readTree(response.body()).get("jrfcore.handled.exception.generic").asText()
				.contains("For input string: \"x\""), response.body());
	}

	@Test
	void asyncCallRunsOnTheConfiguredPoolWithTheCallersContext() throws Exception {
		// These values are set on the test thread, and the @Async method must see them on its pool
		// thread. The finally block removes them so later tests on this thread do not see them.
		MDC.put("probe", "mdc-value");
		JRFCoreLocalContext.put("probe", "local-value");
		try {
			String seen = context.getBean(AsyncProbe.class).describe().get();
			// Expects the configured prefix followed by a thread number, then the MDC value and
			// then the local-context value.
			assertTrue(seen.matches("ExampleAsync-\\d+ mdc-value local-value"), seen);
		} finally {
			MDC.remove("probe");
			JRFCoreLocalContext.remove("probe");
		}
	}

	private static HttpResponse<String> get(String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path));
		// HttpRequest.Builder.headers rejects an empty argument array, so it is called only when
		// at least one pair was given.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static HttpResponse<String> post(String path, String json) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + path))
				.header("Content-Type", "application/json;charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(json))
				.build();
		return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * The lines holding every text given; the total time is logged after the answer is sent, so
	 * this waits a little for them.
	 */
	private static List<String> waitForLines(String... texts) throws InterruptedException {
		List<String> lines = new ArrayList<>();
		// Polls up to 20 times at 50 ms, about one second in total, and stops at the first poll
		// that finds a matching line.
		for (int i = 0; i < 20 && lines.isEmpty(); i++) {
			Thread.sleep(50);
			synchronized (LOG) {
				// Matches on the formatted message, with placeholders already filled, and a line
				// must contain every text given.
				lines = LOG.list.stream().map(ILoggingEvent::getFormattedMessage)
						.filter(line -> java.util.Arrays.stream(texts).allMatch(line::contains)).collect(Collectors.toList());
			}
		}
		return lines;
	}

}
