/*
 * Checks two web responses without a Spring context. SwaggerRootController answers 404 until its
 * swaggerUiEnabled field is true, and then a temporary redirect under the request's context path.
 * JRFCoreExceptionHandler maps any Throwable to 500 and a constraint violation to 400, each with a
 * one-entry body keyed by a message code.
 */
package it.bnl.fwk.jrfcore.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import it.bnl.fwk.jrfcore.core.exception.JRFCoreExceptionHandler;
import it.bnl.fwk.jrfcore.logger.model.LogConfiguration;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import javax.validation.ConstraintViolationException;
import javax.validation.Validation;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.util.ReflectionTestUtils;

class CoreWebTest {

	/**
	 * Built directly with new, so nothing is injected into it and one instance serves every test.
	 */
	private final JRFCoreExceptionHandler handler = new JRFCoreExceptionHandler();

	@Test
	void rootRedirectsToSwaggerUnderTheContextPathOnlyWhenEnabled() {
		SwaggerRootController controller = new SwaggerRootController();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/");
		request.setContextPath("/app");
		ResponseEntity<String> disabled = controller.redirect(request);
		assertEquals(HttpStatus.NOT_FOUND, disabled.getStatusCode());
		assertNull(disabled.getHeaders().getLocation());

		// The field is set by reflection because no property source exists here to enable it; the
		// same request then gets "/app" plus "/swagger-ui.html".
		ReflectionTestUtils.setField(controller, "swaggerUiEnabled", true);
		ResponseEntity<String> enabled = controller.redirect(request);
		assertEquals(HttpStatus.TEMPORARY_REDIRECT, enabled.getStatusCode());
		assertEquals(URI.create("/app/swagger-ui.html"), enabled.getHeaders().getLocation());
	}

	@Test
	void anyThrowableAnswers500WithTheMessageOfItsRealCause() {
		// The IOException sits two wrappers deep, so the handler has to unwrap more than once to
		// reach "disk full".
		ResponseEntity<Map<String, String>> unwrapped = handler.handleThrowable(
				new UndeclaredThrowableException(new UndeclaredThrowableException(new IOException("disk full"))));
		assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, unwrapped.getStatusCode());
		assertEquals(Collections.singletonMap("jrfcore.handled.exception.generic", "disk full"), unwrapped.getBody());

		// A null message falls through to the cause's message; with neither a message nor a cause,
		// the fixed "Unknown error message" text is used.
		assertEquals("inner", handler.handleThrowable(new RuntimeException(null, new IllegalStateException("inner")))
				.getBody().get("jrfcore.handled.exception.generic"));
		assertEquals("Unknown error message",
				handler.handleThrowable(new RuntimeException()).getBody().get("jrfcore.handled.exception.generic"));
	}

	@Test
	void constraintViolationAnswers400WithItsMessage() {
		// The name is non-blank and the level is whitespace only, so @NotBlank fails for the level
		// alone, giving one violation and a one-entry body.
		LogConfiguration noLevel = new LogConfiguration("it.bnl", " ");
		ConstraintViolationException violation = new ConstraintViolationException(
				Validation.buildDefaultValidatorFactory().getValidator().validate(noLevel));
		ResponseEntity<Map<String, String>> response = handler.handleConstraintViolationException(violation);
		assertEquals(HttpStatus.BAD_REQUEST, response.getStatusCode());
		assertEquals(Collections.singletonMap("jrfcore.input.validation.error", "must not be blank"), response.getBody());
	}

}
