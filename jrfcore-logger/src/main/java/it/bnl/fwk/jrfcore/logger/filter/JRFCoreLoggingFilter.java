/*
 * Times each request whose URI is not on a skip list and logs the total time, plus warnings when
 * limits for the service are reached. doFilterInternal passes skipped requests straight down the
 * chain. For other requests, initLogModel fills the log model from a rebuilt request context.
 * doFilterWrapped then runs the chain on content-caching wrappers, measures elapsed time and body
 * sizes, copies the cached body out and logs. Per-request state goes through JRFCoreLocalContext:
 * an external-call counter seeded at zero, the service name and version, and a JRFCoreLogWarnings
 * entry. Each of these is read after the chain returns and then removed.
 */
package it.bnl.fwk.jrfcore.logger.filter;

import it.bnl.fwk.common.lognext.NxtLoggerContext;
import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.common.lognext.model.EventCode;
import it.bnl.fwk.common.lognext.model.INxtLogModel;
import it.bnl.fwk.common.lognext.model.UserId;
import it.bnl.fwk.jrfcore.common.JRFCoreConstants;
import it.bnl.fwk.jrfcore.common.context.IRequestContext;
import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;
import it.bnl.fwk.jrfcore.common.utils.HttpUtils;
import it.bnl.fwk.jrfcore.common.web.util.ContentCachingRequestWrapper;
import it.bnl.fwk.jrfcore.common.web.util.ContentCachingResponseWrapper;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogEvents;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogWarnings;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogger;
import it.bnl.fwk.jrfcore.logger.aspect.JRFCoreLoggingServiceAspect;
import it.bnl.fwk.jrfcore.logger.model.HttpResponseTimeData;

import java.io.IOException;
import java.security.Principal;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * {@link OncePerRequestFilter} that produces a log message after every
 * request whose URI is not skipped.
 */
@Component
@Order(0)
public class JRFCoreLoggingFilter extends OncePerRequestFilter {

    private static final INxtLogger nxtLogger = NxtLoggerFactory.getLogger(JRFCoreLoggingFilter.class) ;

    /**
     * Context key for the count of external services called. doFilterWrapped seeds it with 0
     * before the chain runs. handleLoggingWarning compares the value read back afterwards against
     * the limit.
     */
    private static final String EXTERNAL_SERVICES_CALLED_COUNTER = "EXTERNAL_SERVICES_CALLED_COUNTER" ;

    public static final String GREG_SERVICE_NAME = "service-name" ;

    public static final String GREG_SERVICE_TYPE = "service-type" ;

    public static final String GREG_SERVICE_VERSION = "service-version" ;

    /**
     * URIs to skip
     */
    private static final String[] URI_TO_SKIP = { "/webjars", "/v2/api-docs", "/swagger-resources", "/swagger-ui.html", "/error",
            "/csrf" };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response,
            final FilterChain filterChain) throws ServletException, IOException {
        final String requestedUri = HttpUtils.getCurrentServiceUri(request) ;
        boolean skipRequest = false ;

        // Matching is by substring, so a URI holding a fragment anywhere is skipped; for example,
        // "/api/error/list" contains "/error". The root "/" is also skipped, tested inside the
        // loop.
        for (final String uriToSkip : URI_TO_SKIP) {
            if (requestedUri.contains(uriToSkip) || requestedUri.equals("/")) {
                skipRequest = true ;
                break ;
            }
        }
        if (skipRequest) {
            // Skipped requests go on unwrapped, with no log model setup and no timing or warning
            // logs.
            filterChain.doFilter(request, response);
        } else {
            // The log model is filled before the chain runs, and the wrappers are reused if the
            // request or response is already caching.
            initLogModel();
            doFilterWrapped(wrapRequest(request), wrapResponse(response), filterChain);
        }
    }

    /**
     * Copies into the log model the request context's IP address, correlation ids, service name
     * and version, and the principal's name as user id when there is one.
     */
    private void initLogModel() {
        // 1. get the log model from NxtLoggerContext
        final INxtLogModel logModel = NxtLoggerContext.getLogModel() ;

        // 2. get the request context from JRFCoreLocalContext, built from this request: the
        // thread may still hold the one of an earlier request
        JRFCoreLocalContext.cleanRequestContext() ;
        final IRequestContext requestContext = JRFCoreLocalContext.getRequestContext() ;

        // 3. init the common fields in the log model
        logModel.setIpAddress(requestContext.getIpAddress()) ;
        logModel.setCorrelationId(requestContext.getCorrelationId()) ;
        logModel.setParentCorrelationId(requestContext.getParentCorrelationId()) ;
        logModel.setRootCorrelationId(requestContext.getRootCorrelationId()) ;
        
        // With no principal the user id is not set and only a trace line is written.
        final Principal principal = requestContext.getPrincipal() ;
        // if not authenticate service
        if (principal == null) {
            JRFCoreLogger.trace(nxtLogger, EventCode.build("TRACE"), "Unauthenticated servce") ;
        }
        else {
            logModel.setUserId(UserId.build(principal.getName())) ;
        }

        logModel.setGregServiceName(requestContext.getGregServiceName()) ;
        logModel.setGregServiceVersion(requestContext.getGregServiceVersion()) ;
    }

    /**
     * Logs, in order: any IOException, the total response time and, when WARN is enabled, the
     * limit warnings. An IOException is caught and logged rather than rethrown, so callers can
     * only see a ServletException.
     */
    protected void doFilterWrapped(final ContentCachingRequestWrapper request, final ContentCachingResponseWrapper response,
            final FilterChain filterChain) throws ServletException {

        long executionTime = 0 ;
        int requestBodySize = 0 ;
        int responseBodySize = 0 ;

        JRFCoreLocalContext.cleanRequestContext() ;

        // Elapsed time is the millisecond difference between this Date and the one taken after the
        // body copy, so it includes copying the response out and logging an exception; for
        // example, 1000 and 1250 give 250.
        Date before = new Date() ;
        JRFCoreLocalContext.put(EXTERNAL_SERVICES_CALLED_COUNTER, 0) ;
        IOException exception = null ;

        try {
            filterChain.doFilter(request, response);
            // Read only when the chain returns normally; after an IOException the request size
            // stays 0.
            requestBodySize = request.getContentAsByteArray().length;
        } catch (final IOException e) {
            exception = e ;
        } finally {
            // Done in finally so the response body is measured and copied out even when the chain
            // throws. The size is taken before copyBodyToResponse is called.
            responseBodySize = response.getContentAsByteArray().length;
            try {
                response.copyBodyToResponse() ;
            } catch (final IOException e) {
                // An IOException from the copy replaces one from the chain, so only the later one
                // is logged.
                exception = e ;
            }
        }

        if (exception != null) {
            JRFCoreLogger.error(nxtLogger, JRFCoreLogEvents.EXCEPTION, "Exception occurred while executing service", exception) ;
        }

        Date after = new Date() ;
        executionTime = after.getTime() - before.getTime() ;

        final HttpResponseTimeData responseTimeData = new HttpResponseTimeData() ;
        // These are whatever the context holds under the service info keys once the chain has
        // returned.
        responseTimeData.setServiceName((String) JRFCoreLocalContext.get(JRFCoreConstants.SERVICE_INFO_NAME)) ;
        responseTimeData.setServiceVersion((String) JRFCoreLocalContext.get(JRFCoreConstants.SERVICE_INFO_VERSION)) ;
        // removed once read, so that a later request on this thread does not log them as its own
        JRFCoreLocalContext.remove(JRFCoreConstants.SERVICE_INFO_NAME) ;
        JRFCoreLocalContext.remove(JRFCoreConstants.SERVICE_INFO_VERSION) ;
        // Time is logged as the decimal string of milliseconds, for example "250".
        responseTimeData.setTime(String.valueOf(executionTime)) ;

        JRFCoreLogger.info(nxtLogger, JRFCoreLogEvents.RES_TIME_TOTAL, responseTimeData) ;

        // The counter is removed only in this branch, so with WARN disabled it stays in the
        // context until the next doFilterWrapped puts 0 under its key.
        if (nxtLogger.isWarnEnabled()) {
            // Cast to Integer and then unboxed into the int parameter of handleLoggingWarning.
            final Integer externalServicesCalledCounter = (Integer) JRFCoreLocalContext.get(EXTERNAL_SERVICES_CALLED_COUNTER) ;
            JRFCoreLocalContext.remove(EXTERNAL_SERVICES_CALLED_COUNTER) ;

            handleLoggingWarning(executionTime, requestBodySize, responseBodySize, externalServicesCalledCounter,
                    request.getRequestURI()) ;
        }
    }

    private static ContentCachingRequestWrapper wrapRequest(final HttpServletRequest request) {
        return (request instanceof ContentCachingRequestWrapper) ? (ContentCachingRequestWrapper) request
                : new ContentCachingRequestWrapper(request) ;
    }
    
    private static ContentCachingResponseWrapper wrapResponse(final HttpServletResponse response) {
        return (response instanceof ContentCachingResponseWrapper) ? (ContentCachingResponseWrapper) response
                : new ContentCachingResponseWrapper(response);
    }

    /**
     * Reads the JRFCoreLogWarnings limits for this request, removes them from the context, and
     * writes one WARN for each metric that reaches its limit. No limits under the key means no
     * warnings.
     */
    private static void handleLoggingWarning(final long executionTime, final int requestBodySize, final int responseBodySize,
            final int externalServicesCalledCounter, final String requestURI) {

          // The key is the two fully qualified class names joined by an underscore.
          String key = JRFCoreLoggingServiceAspect.class.getName() + "_" + JRFCoreLogWarnings.class.getName() ;
          final JRFCoreLogWarnings logWarnings = (JRFCoreLogWarnings) JRFCoreLocalContext.get(key) ;

          //rimuovo attributo da context
          JRFCoreLocalContext.remove(key);
          
          if (logWarnings != null) {
              // Every check uses >=, so a value equal to its limit warns; for example, 500 ms
              // against a maxExecutionTime of 500 logs EXEC_TIME.
              if (executionTime >= logWarnings.maxExecutionTime()) {
                StringBuffer sb = new StringBuffer();
                sb.append("Total execution time (") ;
                sb.append(String.valueOf(executionTime)) ;
                sb.append(" ms) of service [") ;
                sb.append(requestURI) ;
                sb.append("] has exceeded the max allowed one (") ;
                sb.append(logWarnings.maxExecutionTime()) ;
                sb.append(" ms)") ;
                  JRFCoreLogger.warn(nxtLogger, JRFCoreLogEvents.EXEC_TIME, sb.toString()) ;
              }

              if (requestBodySize >= logWarnings.maxRequestBodySize()) {
                StringBuffer sb = new StringBuffer();
                sb.append("Request body size (") ;
                sb.append(String.valueOf(requestBodySize)) ;
                sb.append(" bytes) of service [") ;
                sb.append(requestURI) ;
                sb.append("] has exceeded the max allowed one (") ;
                sb.append(logWarnings.maxRequestBodySize()) ;
                sb.append(" bytes)") ;
                  JRFCoreLogger.warn(nxtLogger, JRFCoreLogEvents.REQ_BODY_SIZE, sb.toString()) ;
              }
              if (responseBodySize >= logWarnings.maxResponseBodySize()) {
                StringBuffer sb = new StringBuffer();
                sb.append("Response body size (") ;
                sb.append(String.valueOf(responseBodySize)) ;
                sb.append(" bytes) of service [") ;
                sb.append(requestURI) ;
                sb.append("] has exceeded the max allowed one (") ;
                sb.append(logWarnings.maxResponseBodySize()) ;
                sb.append(" bytes)") ;
                  JRFCoreLogger.warn(nxtLogger, JRFCoreLogEvents.RES_BODY_SIZE, sb.toString()) ;
              }
              // The counter is the context value after the chain, compared against
              // maxExternalServicesCalled and logged as NUM_CALL_REQ.
              if (externalServicesCalledCounter >= logWarnings.maxExternalServicesCalled()) {
                StringBuffer sb = new StringBuffer();
                sb.append("External services called (") ;
                sb.append(String.valueOf(externalServicesCalledCounter)) ;
                sb.append(") by the service [") ;
                sb.append(requestURI) ;
                sb.append("] has exceeded the max allowed one (") ;
                sb.append(logWarnings.maxExternalServicesCalled()) ;
                sb.append(")") ;
                  JRFCoreLogger.warn(nxtLogger, JRFCoreLogEvents.NUM_CALL_REQ, sb.toString()) ;
              }
          }
      }
}
