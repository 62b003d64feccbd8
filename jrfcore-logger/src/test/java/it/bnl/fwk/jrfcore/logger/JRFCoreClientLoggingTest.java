/*
 * Captures logback events to check the bracketed prefix that JRFCoreLogger puts on messages. It
 * then sends one POST through a RestTemplate against MockRestServiceServer to see what
 * JRFCoreLogUtils records at each logger level. At TRACE the built data hold bodies, the query
 * string and headers; at INFO those stay empty while the URI is still recorded.
 */
package it.bnl.fwk.jrfcore.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;
import it.bnl.fwk.jrfcore.logger.model.HttpRequestData;
import it.bnl.fwk.jrfcore.logger.model.HttpResponseData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

/**
 * JRFCoreLogger's lines, and what JRFCoreLogUtils takes from a RestTemplate exchange.
 */
class JRFCoreClientLoggingTest {

	/**
	 * Empty classes used only as logger names, so each can be given its own level.
	 */
	static class TraceLevel {
	}

	static class InfoLevel {
	}

	@Test
	void jrfLoggerPrefixesTheEventOfItsOwnLineOnly() {
		// A started ListAppender keeps every event in its list, in order, for the assertions
		// below.
		ListAppender<ILoggingEvent> log = new ListAppender<>();
		log.start();
		ch.qos.logback.classic.Logger slf4jLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(InfoLevel.class);
		slf4jLogger.addAppender(log);
		// Same class as the logback logger above, so lines through this logger reach the attached
		// appender.
		INxtLogger logger = NxtLoggerFactory.getLogger(InfoLevel.class);

		// The placeholder takes "remote" and the trailing exception becomes the event's throwable;
		// through JRFCoreLogger the event shows as "[JRFCALL_REQ]".
		JRFCoreLogger.warn(logger, JRFCoreLogEvents.CALL_REQ, "call to {} failed", "remote", new IllegalStateException("down"));
		// The same event logged directly shows as "[CALL_REQ]", so the other prefix comes only
		// from JRFCoreLogger.
		logger.warn(JRFCoreLogEvents.CALL_REQ, "not through JRFCoreLogger");

		assertEquals("[JRFCALL_REQ] call to remote failed", log.list.get(0).getFormattedMessage());
		assertEquals("down", log.list.get(0).getThrowableProxy().getMessage());
		assertEquals("[CALL_REQ] not through JRFCoreLogger", log.list.get(1).getFormattedMessage());
	}

	@Test
	void clientExchangeDataHoldBodiesOnlyAtTraceAndDetailsOnlyAtDebug() {
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(TraceLevel.class)).setLevel(Level.TRACE);
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(InfoLevel.class)).setLevel(Level.INFO);

		List<Object> trace = exchange(NxtLoggerFactory.getLogger(TraceLevel.class));
		HttpRequestData request = (HttpRequestData) trace.get(0);
		assertEquals("{\"q\":1}", request.getBody());
		assertEquals("items", request.getServiceName());
		// The URI is recorded without its query, which is kept apart as "page=2"; the service name
		// is taken from the "service-name" header.
		assertEquals("http://remote/api/items", request.getRequestURI());
		assertEquals("page=2", request.getQueryString());
		assertEquals("POST", request.getHttpMethod());
		assertEquals("3", request.getHeaders().getFirst("service-version"));
		// Building the request data also puts the service name into the thread's
		// JRFCoreLocalContext.
		assertEquals("items", JRFCoreLocalContext.get("service-name"));
		HttpResponseData response = (HttpResponseData) trace.get(1);
		assertEquals("{\"items\":[]}", response.getBody());
		assertEquals(200, response.getHttpResponseCode());
		assertEquals("OK", response.getHttpResponseDescription());
		assertEquals("items", response.getServiceName());

		List<Object> info = exchange(NxtLoggerFactory.getLogger(InfoLevel.class));
		request = (HttpRequestData) info.get(0);
		// At INFO the body, query string and headers are left unset, with the headers an empty
		// object rather than null, while the URI is kept.
		assertNull(request.getBody());
		assertNull(request.getQueryString());
		assertTrue(request.getHeaders().isEmpty());
		assertEquals("http://remote/api/items", request.getRequestURI());
		assertNull(((HttpResponseData) info.get(1)).getBody());
	}

	/**
	 * One POST through a RestTemplate whose interceptor builds the request and response data.
	 */
	private static List<Object> exchange(INxtLogger logger) {
		RestTemplate rest = new RestTemplate();
		// bufferContent lets the interceptor read the response body and still hand it whole to
		// RestTemplate.
		MockRestServiceServer server = MockRestServiceServer.bindTo(rest).bufferContent().build();
		server.expect(requestTo("http://remote/api/items?page=2"))
				.andRespond(withSuccess("{\"items\":[]}", MediaType.APPLICATION_JSON));
		List<Object> built = new ArrayList<>();
		// Request data are built before the call and response data after it, so the returned list
		// holds them in that order.
		rest.getInterceptors().add((request, body, execution) -> {
			built.add(JRFCoreLogUtils.buildClientRequestData(request, body, logger));
			ClientHttpResponse response = execution.execute(request, body);
			built.add(JRFCoreLogUtils.buildClientResponseData(request, response, logger));
			return response;
		});
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("service-name", "items");
		headers.set("service-version", "3");
		assertEquals("{\"items\":[]}", rest.exchange("http://remote/api/items?page=2", HttpMethod.POST,
				new HttpEntity<>("{\"q\":1}", headers), String.class).getBody());
		// Fails if the expected request to the query URL was not made.
		server.verify();
		return built;
	}

}
