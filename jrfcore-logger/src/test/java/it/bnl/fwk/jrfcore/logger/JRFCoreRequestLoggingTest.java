/*
 * Boots a Spring web context holding the logging aspect, the request context, a controller and a
 * repository, then sends requests through MockMvc. Each request passes the logging filter, and
 * every logback event reaching the root logger is captured in a list appender. The tests assert on
 * the formatted messages by substring. `setUp` builds `mvc` and attaches the appender before each
 * test; `tearDown` detaches it afterwards. The second request of the first test relies on
 * per-thread state left behind by the first request.
 */
package it.bnl.fwk.jrfcore.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import it.bnl.fwk.jrfcore.common.annotation.ServiceInfo;
import it.bnl.fwk.jrfcore.common.context.IRequestContext;
import it.bnl.fwk.jrfcore.common.context.RequestContext;
import it.bnl.fwk.jrfcore.logger.aspect.JRFCoreLoggingServiceAspect;
import it.bnl.fwk.jrfcore.logger.filter.JRFCoreLoggingFilter;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Repository;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The logging filter and aspect around controllers, as a service joins them.
 */
@SpringJUnitWebConfig(JRFCoreRequestLoggingTest.Config.class)
class JRFCoreRequestLoggingTest {

	/**
	 * Auto-proxying lets the imported aspect wrap the controller and repository beans; the filter
	 * is not a bean here and is added by hand in `setUp`.
	 */
	@Configuration
	@EnableWebMvc
	@EnableAspectJAutoProxy
	@Import({ JRFCoreLoggingServiceAspect.class, RequestContext.class, Services.class, Store.class })
	static class Config {
	}

	@RestController
	static class Services {

		@Autowired
		private IRequestContext requestContext;

		@GetMapping("/service")
		@ServiceInfo(name = "orders", version = "2.0")
		@JRFCoreLogWarnings(maxExecutionTime = 0)
		public String service() {
			// Echoing the parent correlation id lets the response body prove that the
			// `X-correlationId` header reached the request context.
			return requestContext.getParentCorrelationId();
		}

		/**
		 * Has no `ServiceInfo` and no warning annotation, so the test expects null service fields
		 * and no execution-time line for it.
		 */
		@GetMapping("/plain")
		public String plain() {
			return "plain";
		}

		/**
		 * The URI the test expects the filter to skip; the body still comes back, so the
		 * controller runs.
		 */
		@GetMapping("/v2/api-docs")
		public String docs() {
			return "docs";
		}
	}

	/**
	 * A repository carrying `ServiceInfo`, called directly, outside any request, by the third
	 * test.
	 */
	@Repository
	static class Store {

		@ServiceInfo(name = "store", version = "1.0")
		public String find() {
			return "found";
		}
	}

	/**
	 * JUnit creates a new test instance per method, so each test starts with an empty list.
	 */
	private final ListAppender<ILoggingEvent> log = new ListAppender<>();

	private MockMvc mvc;

	@BeforeEach
	void setUp(@Autowired WebApplicationContext context) {
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new JRFCoreLoggingFilter()).build();
		// Logback appenders drop events until started, so this must precede any request.
		log.start();
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT")).addAppender(log);
	}

	/**
	 * Without detaching, each test's appender would stay on the root logger and keep collecting
	 * events.
	 */
	@AfterEach
	void tearDown() {
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT")).detachAppender(log);
	}

	@Test
	void serviceRequestIsLoggedWithItsServiceInfoThenALaterRequestWithItsOwn() throws Exception {
		// A random id makes the substring matches pick out only this request's lines among
		// everything the root logger received.
		String parent = UUID.randomUUID().toString();
		mvc.perform(get("/service").header("X-correlationId", parent)).andExpect(content().string(parent));
		for (String event : new String[] { "[JRFREQ]", "[JRFRES]", "[JRFRES_TIME_SERVICE]", "[JRFRES_TIME_TOTAL]" }) {
			// The trailing space after the id matches the field layout `parentCorrelationId=<id>
			// `, so a longer id sharing this prefix cannot match.
			List<String> lines = lines(event, "parentCorrelationId=" + parent + " ");
			assertEquals(1, lines.size(), event);
			assertTrue(lines.get(0).contains("serviceName=orders, serviceVersion=2.0"), lines.get(0));
		}
		// maxExecutionTime 0 is always reached
		assertEquals(1, lines("[JRFEXEC_TIME]", "Total execution time", "[/service]").size());

		// same thread: the empty service stack and the earlier request's context are left behind
		String nextParent = UUID.randomUUID().toString();
		mvc.perform(get("/plain").header("X-correlationId", nextParent)).andExpect(status().isOk());
		List<String> total = lines("[JRFRES_TIME_TOTAL]", "parentCorrelationId=" + nextParent + " ");
		assertEquals(1, total.size());
		// The second request has no service info of its own, so null fields show that the first
		// request's service did not carry over.
		assertTrue(total.get(0).contains("serviceName=null, serviceVersion=null"), total.get(0));
		assertEquals(1, lines("[JRFREQ]", "requestURI=/plain", "parentCorrelationId=" + nextParent + " ").size());
		assertTrue(lines("[JRFEXEC_TIME]", "[/plain]").isEmpty());
	}

	@Test
	void skippedUriIsNotLogged() throws Exception {
		mvc.perform(get("/v2/api-docs")).andExpect(content().string("docs"));
		assertTrue(lines("[JRFREQ]").isEmpty());
		// Without the closing bracket this matches every response code beginning `[JRFRES`,
		// including the timing ones.
		assertTrue(lines("[JRFRES").isEmpty());
	}

	@Test
	void repositoryCalledOutsideAnyRequestAnswersUnlogged(@Autowired Store store) {
		// as from a scheduled job: no request on this thread
		RequestContextHolder.resetRequestAttributes();
		// The proxied call still returns the repository's value with no request bound to the
		// thread.
		assertEquals("found", store.find());
		assertTrue(lines("[JRFREQ]").isEmpty());
		assertTrue(lines("[JRFRES").isEmpty());
	}

	/**
	 * Keeps messages containing every given text, in logging order; with no texts, every message
	 * is kept.
	 */
	private List<String> lines(String... texts) {
		return log.list.stream().map(ILoggingEvent::getFormattedMessage)
				.filter(line -> java.util.Arrays.stream(texts).allMatch(line::contains)).collect(Collectors.toList());
	}

}
