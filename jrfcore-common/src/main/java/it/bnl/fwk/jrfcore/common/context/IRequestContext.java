/*
 * Read-only view of per-request data: client address, service URI, three correlation ids, service
 * name and version, and principal.
 */
package it.bnl.fwk.jrfcore.common.context;

import java.security.Principal;

public interface IRequestContext {

    /**
     * RequestContext reads these incoming headers to derive the parent and root correlation ids.
     */
    public static final String CORRELATION_ID_HEADER = "X-correlationId";
    public static final String ROOT_CORRELATION_ID_HEADER = "X-rootCorrelationId";
    public static final String PARENT_CORRELATION_ID_HEADER = "X-parentCorrelationId";

    public String getIpAddress();

    public String getServiceUri();

    public String getCorrelationId();

    public String getParentCorrelationId();

    public String getRootCorrelationId();
    
    public String getGregServiceName();

    public String getGregServiceVersion();
    
    public Principal getPrincipal();

}
