package it.bnl.fwk.jrfcore.common.web.util;

import javax.servlet.http.HttpServletResponse;

/**
 * Caches the response body until it is copied to the response, so that it can be logged.
 */
public class ContentCachingResponseWrapper extends org.springframework.web.util.ContentCachingResponseWrapper {

	public ContentCachingResponseWrapper(HttpServletResponse response) {
		super(response);
	}

}
