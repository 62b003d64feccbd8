package it.bnl.fwk.jrfcore.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class HttpUtils {

	private static final String FORWARDED_FOR_HEADER = "X-Forwarded-For";

	private HttpUtils() {

	}

	/**
	 * Returns the request bound to the current thread, or null outside a request.
	 */
	public static HttpServletRequest getHttpServletRequest() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return attributes instanceof ServletRequestAttributes ? ((ServletRequestAttributes) attributes).getRequest() : null;
	}

	/**
	 * The first address of X-Forwarded-For, the client's as seen by the first proxy, or else the
	 * remote address.
	 */
	public static String getClientIpAddr(HttpServletRequest request) {
		String forwardedFor = request.getHeader(FORWARDED_FOR_HEADER);
		if (org.springframework.util.StringUtils.hasText(forwardedFor)) {
			return forwardedFor.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * The request URI less the context path, e.g. "/app/checkAlive" under "/app" gives "/checkAlive".
	 */
	public static String getCurrentServiceUri(HttpServletRequest request) {
		return request.getRequestURI().substring(request.getContextPath().length());
	}

}
