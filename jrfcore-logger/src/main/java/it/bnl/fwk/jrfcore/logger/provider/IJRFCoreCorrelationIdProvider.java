/*
 * Contract for getting the current, root and parent correlation ids from an HTTP request, with
 * constants naming the header for each id.
 */
package it.bnl.fwk.jrfcore.logger.provider;

import javax.servlet.http.HttpServletRequest;

public interface IJRFCoreCorrelationIdProvider {

    public static final String CORRELATION_ID_HEADER = "X-correlationId" ;

    public static final String ROOT_CORRELATION_ID_HEADER = "X-rootCorrelationId" ;

    public static final String PARENT_CORRELATION_ID_HEADER = "X-parentCorrelationId" ;

    String getCorrelationId(HttpServletRequest request) ;

    String getRootCorrelationId(HttpServletRequest request) ;

    String getParentCorrelationId(HttpServletRequest request) ;
}
