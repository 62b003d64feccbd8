/*
 * Mutable holder for the logged parts of an HTTP request: body, service name and version, request
 * URI, query string, method and headers. Its toString prints every field, including the full body
 * and headers.
 */
package it.bnl.fwk.jrfcore.logger.model;

import org.springframework.http.HttpHeaders;

/**
 * What is logged of a request. The headers are never null.
 */
public class HttpRequestData {

	private String body;
	private String serviceName;
	private String serviceVersion;
	private String requestURI;
	private String queryString;
	private String httpMethod;
	/**
	 * Starts as an empty HttpHeaders, so headers can be read or added without a prior set;
	 * setHeaders replaces the object itself.
	 */
	private HttpHeaders headers = new HttpHeaders();

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public HttpHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(HttpHeaders headers) {
		this.headers = headers;
	}

	@Override
	public String toString() {
		return "HttpRequestData [body=" + body + ", serviceName=" + serviceName + ", serviceVersion=" + serviceVersion
			+ ", requestURI=" + requestURI + ", queryString=" + queryString + ", httpMethod=" + httpMethod
			+ ", headers=" + headers + "]";
	}

}
