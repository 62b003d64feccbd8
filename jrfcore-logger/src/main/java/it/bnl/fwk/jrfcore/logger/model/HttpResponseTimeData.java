/*
 * Holder for the service name, version and elapsed time logged for a call, with the time kept as a
 * String rather than a number.
 */
package it.bnl.fwk.jrfcore.logger.model;

/**
 * What is logged of the time a service took, in milliseconds.
 */
public class HttpResponseTimeData {

	private String serviceName;
	private String serviceVersion;
	private String time;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "HttpResponseTimeData [serviceName=" + serviceName + ", serviceVersion=" + serviceVersion + ", time="
			+ time + "]";
	}

}
