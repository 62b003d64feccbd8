package it.bnl.fwk.jrfcore.common.web.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Caches the request body as it is read, so that it can be logged afterwards.
 */
public class ContentCachingRequestWrapper extends org.springframework.web.util.ContentCachingRequestWrapper {

	public ContentCachingRequestWrapper(HttpServletRequest request) {
		super(request);
	}

}
