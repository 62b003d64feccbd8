package it.bnl.fwk.jrfcore.common;

/**
 * Name and version of a service, from its @ServiceInfo, kept on the request's service info stack.
 */
public class StackServiceInfo {

	private String name;
	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
