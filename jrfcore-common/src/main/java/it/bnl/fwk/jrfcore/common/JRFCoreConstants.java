/*
 * Shared string constants: a JSON key for the core header, JNDI and property names for the root
 * and logging folders, keys for request-context values, request and correlation header names, and
 * service name and version keys.
 */
package it.bnl.fwk.jrfcore.common;

public interface JRFCoreConstants {

    
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++GENERAL PURPOSE++++++++++++++++++++++++++++++++++++++++

    String                    CORE_HEADER_JSON_KEY = "jrfcoreheader";
    
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++ENVIRONMENT
	
	interface Environment {
		
		/**
		 * The JNDI name and the system property key have the same value, so both lookups use one
		 * name.
		 */
		String ROOT_FOLDER_JNDI_NAME = "jrfcore.root.folder";
		String ROOT_FOLDER_PROPERTY_KEY = "jrfcore.root.folder";
		String LOGNEXT_LOGGING_FOLDER_JNDI_NAME = "lognext.log.folder";
		
		interface Junit {
			
			/**
			 * Shadows the outer ROOT_FOLDER_JNDI_NAME with a different value, so code must qualify
			 * which one it means.
			 */
			String ROOT_FOLDER_JNDI_NAME = "jrfcore-root";

		}

	}
	
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++REQUEST CONTEXT
	
	String               IPADDRESS = "IPADDRESS";
    String               SESSIONID = "SESSIONID";
    String               SERVICEURI = "SERVICEURI";
    
    String REQUEST_ID = "X-REQUEST-ID";
    /**
     * Not the header RequestContext reads; it reads IRequestContext.CORRELATION_ID_HEADER instead.
     */
    String CORRELATION_ID = "X-CORRELATION-ID";
	
    String SERVICE_INFO_NAME = "serviceInfoName";
    String SERVICE_INFO_VERSION = "serviceInfoVersion";
    
    /**
     * RequestContext reads these two as HTTP header names for the service name and version.
     */
    String GREG_SERVICE_NAME = "greg-service-name";
    String GREG_SERVICE_VERSION = "greg-service-version";

    String SERVICE_NAME = "service-name";
    String SERVICE_VERSION = "service-version";
    String STACK_SERVICE_INFO = "stack-service-info";
	
}
