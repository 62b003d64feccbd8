/*
 * Turns incoming servlet exchanges and outgoing client calls into HttpRequestData and
 * HttpResponseData records for logging. The caller's logger level decides the content: bodies are
 * decoded only at trace, and query string, method and headers only at debug. Service identity
 * comes from JRFCoreLocalContext. For an incoming request, buildIncomingRequestData peeks the
 * StackServiceInfo stack and buildOutcomingResponseData pops it, so the request must be built
 * before its response. Client requests write the service name and version from their headers into
 * the same context.
 */
package it.bnl.fwk.jrfcore.logger;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.common.JRFCoreConstants;
import it.bnl.fwk.jrfcore.common.StackServiceInfo;
import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;
import it.bnl.fwk.jrfcore.common.web.util.ContentCachingRequestWrapper;
import it.bnl.fwk.jrfcore.common.web.util.ContentCachingResponseWrapper;
import it.bnl.fwk.jrfcore.logger.model.HttpRequestData;
import it.bnl.fwk.jrfcore.logger.model.HttpResponseData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;

public final class JRFCoreLogUtils {

    /**
     * Logs this class's own diagnostics, such as unsupported charsets and unbuffered responses,
     * apart from the caller's logger.
     */
    private static final INxtLogger nxtLogger = NxtLoggerFactory.getLogger(JRFCoreLogUtils.class);

	private JRFCoreLogUtils() {}

    /**
     * A body is decoded only at trace level, only for a text, xml or json content type, and only
     * when non-empty. The charset comes from determineCharset.
     */
    public static HttpRequestData buildClientRequestData(final HttpRequest request, final byte[] body,
            final INxtLogger logger) {
        final HttpRequestData requestData = new HttpRequestData();
        if (logger.isTraceEnabled() && hasTextBody(request.getHeaders()) && body != null && body.length > 0) {
            final String bodyText = new String(body, determineCharset(request.getHeaders()));
            requestData.setBody(bodyText);
        }

        // Missing headers become empty strings here. buildClientResponseData keeps them as null.
        final String serviceName = request.getHeaders().getFirst(JRFCoreConstants.SERVICE_NAME);
        final String serviceVersion = request.getHeaders().getFirst(JRFCoreConstants.SERVICE_VERSION);
        requestData.setServiceName(serviceName != null ? serviceName : "");
        requestData.setServiceVersion(serviceVersion != null ? serviceVersion : "");
        
        // Overwrites any earlier SERVICE_NAME and SERVICE_VERSION in the local context with this
        // call's values.
        JRFCoreLocalContext.put(JRFCoreConstants.SERVICE_NAME, requestData.getServiceName());
        JRFCoreLocalContext.put(JRFCoreConstants.SERVICE_VERSION, requestData.getServiceVersion());
        requestData.setRequestURI(getURL(request.getURI().toString()));
        if (logger.isDebugEnabled()) {
			requestData.setQueryString(request.getURI().getRawQuery());
			requestData.setHttpMethod(request.getMethod().toString());
			requestData.setHeaders(request.getHeaders());
        }
        return requestData;
    }

    /**
     * The body is read from the wrapper's cached bytes, not from the input stream. An unknown
     * request encoding name makes the String constructor throw UnsupportedEncodingException to the
     * caller.
     */
    public static HttpRequestData buildIncomingRequestData(final ContentCachingRequestWrapper request,
            final INxtLogger logger) throws UnsupportedEncodingException {
        final HttpRequestData requestData = new HttpRequestData();
        if (logger.isTraceEnabled()) {
            final byte[] body = request.getContentAsByteArray();
            if (body != null && body.length > 0) {
                final String bodyText = new String(body, request.getCharacterEncoding());
                requestData.setBody(bodyText);
            }
        }
        // Peek, not pop: the entry stays for buildOutcomingResponseData to pop. If no stack is
        // stored, or it is empty, service name and version stay unset.
        Stack<StackServiceInfo> stack = (Stack<StackServiceInfo>) JRFCoreLocalContext.get(JRFCoreConstants.STACK_SERVICE_INFO);            
        try {
            StackServiceInfo si = stack.peek();
            requestData.setServiceName(si.getName());
            requestData.setServiceVersion(si.getVersion());
        } 
        catch (NullPointerException | EmptyStackException e){}
        requestData.setRequestURI(getURL(request.getRequestURI()));
        if (logger.isDebugEnabled()) {
			requestData.setQueryString(request.getQueryString());
			requestData.setHttpMethod(request.getMethod().toString());
			Enumeration<String> headerNames = request.getHeaderNames();

        	// The container may return null instead of an enumeration of header names
        	if (headerNames != null) {
        		String headerName = null;
        		while (headerNames.hasMoreElements()) {
					headerName = headerNames.nextElement();
					
					// Collections.list copies every value of a repeated header, so "Accept" sent
					// twice maps to a two-element list.
					requestData.getHeaders().put(headerName, Collections.list(request.getHeaders(headerName)));
        		}
        	}
    	}
        return requestData;
    }

    /**
     * Pops the entry that buildIncomingRequestData only peeked, so each request/response pair
     * takes one entry off the stack. The popped values are also kept under SERVICE_INFO_NAME and
     * SERVICE_INFO_VERSION. A missing or empty stack leaves the service fields unset.
     */
    public static HttpResponseData buildOutcomingResponseData(final ContentCachingRequestWrapper request, final ContentCachingResponseWrapper response,
            final INxtLogger logger) throws UnsupportedEncodingException {
        final HttpResponseData responseData = new HttpResponseData();
        if (logger.isTraceEnabled()) {
            final byte[] body = response.getContentAsByteArray();
            if (body != null && body.length > 0) {
                final String bodyText = new String(body, response.getCharacterEncoding());
                responseData.setBody(bodyText);
            }
        }
        Stack<StackServiceInfo> stack = (Stack<StackServiceInfo>) JRFCoreLocalContext.get(JRFCoreConstants.STACK_SERVICE_INFO);            
        try {
            StackServiceInfo si = stack.pop();
            responseData.setServiceName(si.getName());
            responseData.setServiceVersion(si.getVersion());
            JRFCoreLocalContext.put(JRFCoreConstants.SERVICE_INFO_NAME, si.getName());
            JRFCoreLocalContext.put(JRFCoreConstants.SERVICE_INFO_VERSION, si.getVersion());            
        } 
        catch (NullPointerException | EmptyStackException e){}

        responseData.setHttpResponseCode(response.getStatusCode());
        // The reason phrase comes from the HttpStatus enum, so a code such as 404 yields "Not
        // Found". A code with no constant makes valueOf throw IllegalArgumentException.
        responseData.setHttpResponseDescription(HttpStatus.valueOf(response.getStatusCode()).getReasonPhrase());

        if(logger.isDebugEnabled()) {
        	Iterator<String> headerNames = response.getHeaderNames().iterator();
        	String headerName = null;
        	while(headerNames.hasNext()) {
        		headerName = headerNames.next();
        		// Each header's values are copied into a new list, so the record does not share
        		// the response's collection.
        		responseData.getHeaders().put(headerName, new ArrayList<String>(response.getHeaders(headerName)));
        	}
        }
        return responseData;
    }
    
    /**
     * Unlike buildClientRequestData, a missing service name or version header stays null here.
     */
    public static HttpResponseData buildClientResponseData(final HttpRequest request, final ClientHttpResponse response, final INxtLogger logger) {
        final HttpResponseData responseData = new HttpResponseData();
        final HttpHeaders responseHeaders = response.getHeaders();
        responseData.setServiceName(request.getHeaders().getFirst(JRFCoreConstants.SERVICE_NAME));
        responseData.setServiceVersion(request.getHeaders().getFirst(JRFCoreConstants.SERVICE_VERSION));        
        try {
            if (logger.isTraceEnabled()) {
                // HttpHeaders reports -1 when no length is declared. Only an explicit 0 skips the
                // body; an unknown length still tries to read it.
                final long contentLength = responseHeaders.getContentLength();
                // The body is read only from a buffering wrapper, whose stream can be read again.
                // That leaves the body available to the RestTemplate caller after logging.
                if (contentLength != 0 && hasTextBody(responseHeaders) && isBuffered(response)) {
                    final String bodyText = StreamUtils.copyToString(response.getBody(),
                            determineCharset(responseHeaders));
                    responseData.setBody(bodyText);
                }
            }
            responseData.setHttpResponseCode(response.getRawStatusCode());
            responseData.setHttpResponseDescription(response.getStatusCode().getReasonPhrase());
            if(logger.isDebugEnabled())
            	responseData.setHeaders(responseHeaders);
        } catch (final IOException e) {
            JRFCoreLogger.warn(logger, "Failed to log response for {} request to {}", request.getMethod(), request.getURI(), e);
        }
        return responseData;
    }

    private static boolean hasTextBody(final HttpHeaders headers) {
        final MediaType contentType = headers.getContentType();
        if (contentType != null) {
            final String subtype = contentType.getSubtype();
            return "text".equalsIgnoreCase(contentType.getType()) || "xml".equalsIgnoreCase(subtype)
                    || "json".equalsIgnoreCase(subtype);
        }
        return false;
    }

    /**
     * Uses the content type's charset parameter when present and supported; otherwise UTF-8. So
     * "application/json" alone decodes as UTF-8, and "text/plain;charset=ISO-8859-1" as
     * ISO-8859-1.
     */
    private static Charset determineCharset(final HttpHeaders headers) {
        final MediaType contentType = headers.getContentType();
        if (contentType != null) {
            try {
                final Charset charSet = contentType.getCharset();
                if (charSet != null) {
                    return charSet;
                }
            } catch (final UnsupportedCharsetException e) {
            	
            	nxtLogger.debug("{}", e);
            }
        }
        return StandardCharsets.UTF_8;
    }

    /**
     * Matches the exact class name only, so a subclass or any other wrapper counts as unbuffered.
     * Each such call logs the warning again.
     */
    private static boolean isBuffered(final ClientHttpResponse response) {
        final String responseClassName = response.getClass().getName();
        final String bufferingClientHttpResponseWrapperClassName = "org.springframework.http.client.BufferingClientHttpResponseWrapper";
        final boolean buffered = bufferingClientHttpResponseWrapperClassName.equals(responseClassName);
        if (!buffered) {
            JRFCoreLogger.warn(nxtLogger,
                    "Can't log HTTP response bodies, as you haven't configured the RestTemplate with a BufferingClientHttpRequestFactory");
        }
        return buffered;
    }
    
    /**
     * Returns everything before the first '?'. "/api/x?y=1&z=2" becomes "/api/x", and a URI
     * without '?' is returned unchanged.
     */
    public static String getURL(final String uri) {
        String url = uri;
        int index = uri.indexOf('?');
        if (index != -1)
            url = uri.substring(0, index);
        return url;
    }
}
