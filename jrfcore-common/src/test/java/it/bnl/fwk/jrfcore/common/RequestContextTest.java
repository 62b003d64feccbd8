/*
 * Checks how RequestContext takes its ids from the correlation headers and its address and URI
 * from the servlet request. It covers the fallbacks used when headers or the request itself are
 * missing, and the refusal of ids that are not UUIDs. Each context built here also stores itself
 * in JRFCoreLocalContext under the IRequestContext class name.
 */
package it.bnl.fwk.jrfcore.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.bnl.fwk.jrfcore.common.context.IRequestContext;
import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;
import it.bnl.fwk.jrfcore.common.context.RequestContext;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.common.utils.StringUtils;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class RequestContextTest {

	private static final String PARENT = UUID.randomUUID().toString();
	private static final String ROOT = UUID.randomUUID().toString();

	/**
	 * Headers come as name-value pairs. The request is /app/orders under the context path /app,
	 * from remote address 192.0.2.7.
	 */
	private static MockHttpServletRequest request(String... headers) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/orders");
		request.setContextPath("/app");
		request.setRemoteAddr("192.0.2.7");
		for (int i = 0; i < headers.length; i += 2) {
			request.addHeader(headers[i], headers[i + 1]);
		}
		return request;
	}

	@Test
	void idsComeFromTheHeadersAndTheRequestFromTheServletRequest() {
		// The correlation header is padded with blanks to show that it is trimmed. A parent header
		// is also sent, but it is ignored because the correlation header takes that role.
		RequestContext context = new RequestContext(request(IRequestContext.CORRELATION_ID_HEADER, " " + PARENT + " ",
				IRequestContext.ROOT_CORRELATION_ID_HEADER, ROOT, IRequestContext.PARENT_CORRELATION_ID_HEADER,
				UUID.randomUUID().toString(), JRFCoreConstants.GREG_SERVICE_NAME, "orders"));
		// A new correlation id is generated for each context, and the incoming correlation id
		// becomes the parent.
		assertTrue(StringUtils.isValidUUID(context.getCorrelationId()));
		assertNotEquals(PARENT, context.getCorrelationId());
		assertEquals(PARENT, context.getParentCorrelationId());
		assertEquals(ROOT, context.getRootCorrelationId());
		assertEquals("192.0.2.7", context.getIpAddress());
		assertEquals("/orders", context.getServiceUri());
		assertEquals("orders", context.getGregServiceName());
		// With no version header the version is an empty string, not null.
		assertEquals("", context.getGregServiceVersion());
		assertEquals(context, JRFCoreLocalContext.get(IRequestContext.class.getName()));
	}

	@Test
	void missingHeadersFallBackInTurn() {
		// The root id falls back first to the parent header and then to the correlation header;
		// here it comes from the parent header.
		RequestContext rootFromParentHeader = new RequestContext(request(IRequestContext.CORRELATION_ID_HEADER, PARENT,
				IRequestContext.PARENT_CORRELATION_ID_HEADER, ROOT, "X-Forwarded-For", "198.51.100.1, 10.0.0.1"));
		assertEquals(ROOT, rootFromParentHeader.getRootCorrelationId());
		assertEquals("198.51.100.1", rootFromParentHeader.getIpAddress());

		RequestContext rootFromParent = new RequestContext(request(IRequestContext.CORRELATION_ID_HEADER, PARENT));
		assertEquals(PARENT, rootFromParent.getRootCorrelationId());

		// With no headers at all, the freshly generated id also serves as parent and root.
		RequestContext noHeaders = new RequestContext(request());
		assertEquals(noHeaders.getCorrelationId(), noHeaders.getParentCorrelationId());
		assertEquals(noHeaders.getCorrelationId(), noHeaders.getRootCorrelationId());

		// Without a servlet request, the address and service URI are empty strings.
		RequestContext noRequest = new RequestContext();
		assertEquals(noRequest.getCorrelationId(), noRequest.getRootCorrelationId());
		assertEquals("", noRequest.getIpAddress());
		assertEquals("", noRequest.getServiceUri());
	}

	@Test
	void aHeaderThatIsNotAUuidIsRefusedNamingTheHeader() {
		for (String header : new String[] { IRequestContext.CORRELATION_ID_HEADER,
				IRequestContext.ROOT_CORRELATION_ID_HEADER, IRequestContext.PARENT_CORRELATION_ID_HEADER }) {
			JRFCoreRuntimeException refused = assertThrows(JRFCoreRuntimeException.class,
					() -> new RequestContext(request(header, "1-2-3-4-5")));
			// Each of the three headers is validated, and the message names the header that
			// carried the bad value.
			assertEquals("received an invalid " + header + " in HTTP HEADER", refused.getMessage());
		}
	}

}
