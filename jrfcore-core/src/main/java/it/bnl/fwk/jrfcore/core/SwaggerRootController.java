/*
 * Maps the application root to either a temporary redirect to the Swagger page or an empty 404,
 * chosen by one configuration flag read at injection time.
 */
package it.bnl.fwk.jrfcore.core;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Redirects the root path to the Swagger UI when it is enabled.
 *
 */
@Controller
@ApiIgnore
public class SwaggerRootController {
	/**
	 * An absent property reads as false, so by default the root path answers 404.
	 */
	@Value("${jrfcore.swagger.ui.enabled:false}")
	private boolean swaggerUiEnabled;

	@RequestMapping(path = "/")
	public ResponseEntity<String> redirect(HttpServletRequest request) {
		ResponseEntity<String> responseEntity;
		if (swaggerUiEnabled) {
			HttpHeaders headers = new HttpHeaders();
			// The context path is prefixed so the redirect works under a non-root deployment, e.g.
			// /app becomes /app/swagger-ui.html.
			headers.setLocation(URI.create(request.getContextPath() + "/swagger-ui.html"));
			// A 307 tells the client to repeat the same method against the new location.
			responseEntity = new ResponseEntity<String>("redirect to test page", headers, HttpStatus.TEMPORARY_REDIRECT);
		} else {
			responseEntity = new ResponseEntity<String>(HttpStatus.NOT_FOUND);
		}
		return responseEntity;
	}
}
