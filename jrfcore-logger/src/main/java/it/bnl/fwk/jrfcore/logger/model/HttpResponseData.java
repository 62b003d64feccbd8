/*
 * Mutable holder for the logged parts of an HTTP response: body, service name and version, status
 * code with its description, and headers. Its toString prints every field in full.
 */
package it.bnl.fwk.jrfcore.logger.model;

import org.springframework.http.HttpHeaders;

/**
 * What is logged of a response. The headers are never null.
 */
public class HttpResponseData {

	private String body;
	private String serviceName;
	private String serviceVersion;
	/**
	 * A primitive, so it reads 0 until a code is set.
	 */
	private int httpResponseCode;
	private String httpResponseDescription;
	/**
	 * Starts as an empty HttpHeaders, so headers can be read or added without a prior set.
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

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public String getHttpResponseDescription() {
		return httpResponseDescription;
	}

	public void setHttpResponseDescription(String httpResponseDescription) {
		this.httpResponseDescription = httpResponseDescription;
	}

	public HttpHeaders getHeaders() {
		return headers;
	}

	public void setHeaders(HttpHeaders headers) {
		this.headers = headers;
	}

	@Override
	public String toString() {
		return "HttpResponseData [body=" + body + ", serviceName=" + serviceName + ", serviceVersion=" + serviceVersion
			+ ", httpResponseCode=" + httpResponseCode + ", httpResponseDescription=" + httpResponseDescription
			+ ", headers=" + headers + "]";
	}

}
