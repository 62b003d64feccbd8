/*
 * Builds the per-request context once, at construction. It reads the client address, service URI,
 * principal and two service headers from the HttpServletRequest and derives three correlation ids.
 * Spring creates it request-scoped behind an interface proxy, and JRFCoreLocalContext also builds
 * one directly. Either way, the constructor registers the instance in the thread-local context.
 * The correlation id is a fresh UUID. The parent id comes from the incoming correlation header or
 * falls back to that UUID. The root id comes from the root header, then the parent header, then
 * the parent id.
 */
package it.bnl.fwk.jrfcore.common.context;

import it.bnl.fwk.jrfcore.common.JRFCoreConstants;
import it.bnl.fwk.jrfcore.common.StringPool;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;
import it.bnl.fwk.jrfcore.common.utils.GetterUtils;
import it.bnl.fwk.jrfcore.common.utils.HttpUtils;
import it.bnl.fwk.jrfcore.common.utils.StringUtils;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ConfigurableWebApplicationContext;

@Component
@Scope(value = ConfigurableWebApplicationContext.SCOPE_REQUEST, proxyMode = ScopedProxyMode.INTERFACES)
public class RequestContext implements IRequestContext {

    private HttpServletRequest request;

    private String ipAddress;
    private String serviceUri;
    private String correlationId;
    private String parentCorrelationId;
    private String rootCorrelationId;
    private String gregServiceName;
    private String gregServiceVersion;
    private Principal principal;

    /**
     * With no request, the text fields are blank, the principal stays null, and all three ids
     * equal one new UUID.
     */
    public RequestContext() {
        this(null);
    }

    /**
     * All values are computed here, so header changes made to the request later are not seen.
     */
    @Autowired
    public RequestContext(HttpServletRequest request) {
        this.request = request;
        postConstruct();
    }

    /**
     * On a null request, text fields become blank and the principal stays null. Otherwise each
     * value falls back to blank when the request yields null. The last step replaces any context
     * already cached for this thread.
     */
    private void postConstruct() {
        if (request == null) {
            this.ipAddress = StringPool.BLANK;
            this.serviceUri = StringPool.BLANK;
            this.gregServiceName = StringPool.BLANK;
            this.gregServiceVersion = StringPool.BLANK;
        }
        else {
            // HttpUtils is called twice: once to test for null and once to take the value.
            this.ipAddress = HttpUtils.getClientIpAddr(request) != null ? HttpUtils.getClientIpAddr(request)
                : StringPool.BLANK;
            this.serviceUri = HttpUtils.getCurrentServiceUri(request) != null ? HttpUtils.getCurrentServiceUri(request)
                : StringPool.BLANK;
            this.principal = request.getUserPrincipal();
            this.gregServiceName = request.getHeader(JRFCoreConstants.GREG_SERVICE_NAME) != null ? request.getHeader(JRFCoreConstants.GREG_SERVICE_NAME)
                : StringPool.BLANK;
            this.gregServiceVersion = request.getHeader(JRFCoreConstants.GREG_SERVICE_VERSION) != null ? request
                .getHeader(JRFCoreConstants.GREG_SERVICE_VERSION) : StringPool.BLANK;
        }
        // The order matters: the parent id falls back to correlationId and the root id falls back
        // to the parent id. An invalid header throws before the registration below, so a failed
        // instance is never cached.
        generateCorrelationId(request);
        generateParentCorrelationId(request);
        generateRootCorrelationId(request);
        JRFCoreLocalContext.put(IRequestContext.class.getName(), this);
    }

    /**
     * Every instance gets a new UUID, whatever headers arrive.
     */
    private void generateCorrelationId(HttpServletRequest request) {
        this.correlationId = StringUtils.generateUUID();
    }

    private void generateParentCorrelationId(HttpServletRequest request) {
        this.parentCorrelationId = GetterUtils.getString(
            request == null ? null : request.getHeader(IRequestContext.CORRELATION_ID_HEADER), null);
        if (this.parentCorrelationId == null) {
            this.parentCorrelationId = this.correlationId;
        }
        else {
            // The check uses the trimmed text, so surrounding spaces are accepted and then removed
            // on the next step.
            if (!StringUtils.isValidUUID(this.parentCorrelationId.trim())) {
                throw new JRFCoreRuntimeException("received an invalid " + IRequestContext.CORRELATION_ID_HEADER
                    + " in HTTP HEADER");
            }
        }
        this.parentCorrelationId = this.parentCorrelationId.trim();
    }

    private void generateRootCorrelationId(HttpServletRequest request) {
        this.rootCorrelationId = GetterUtils.getString(
            request == null ? null : request.getHeader(IRequestContext.ROOT_CORRELATION_ID_HEADER), null);
        if (this.rootCorrelationId == null) {
            // The parent header is consulted only when the root header is absent.
            this.rootCorrelationId = GetterUtils.getString(
                request == null ? null : request.getHeader(IRequestContext.PARENT_CORRELATION_ID_HEADER), null);
        }
        else {
            if (!StringUtils.isValidUUID(this.rootCorrelationId.trim())) {
                throw new JRFCoreRuntimeException("received an invalid " + IRequestContext.ROOT_CORRELATION_ID_HEADER
                    + " in HTTP HEADER");
            }
        }
        // A value from the root header has already passed the check above, so a failure here can
        // only come from the parent header, which the message names.
        if (this.rootCorrelationId == null) {
            // Example: a request with none of the three headers gets root = parent =
            // correlationId, all the same UUID.
            this.rootCorrelationId = this.parentCorrelationId;
        }
        else {
            if (!StringUtils.isValidUUID(this.rootCorrelationId.trim())) {
                throw new JRFCoreRuntimeException("received an invalid " + IRequestContext.PARENT_CORRELATION_ID_HEADER
                    + " in HTTP HEADER");
            }
        }
        this.rootCorrelationId = this.rootCorrelationId.trim();
    }

    @Override
    public String getIpAddress() {
        return ipAddress;
    }

    @Override
    public String getServiceUri() {
        return serviceUri;
    }

    @Override
    public String getCorrelationId() {
        return correlationId;
    }

    @Override
    public String getParentCorrelationId() {
        return parentCorrelationId;
    }

    @Override
    public String getRootCorrelationId() {
        return rootCorrelationId;
    }

    @Override
    public String getGregServiceName() {
        return gregServiceName;
    }

    @Override
    public String getGregServiceVersion() {
        return gregServiceVersion;
    }

    @Override
    public Principal getPrincipal() {
        return principal;
    }

    @Override
    public String toString() {
        // The output includes the request object itself as well as the derived fields.
        return "RequestContext [request=" + request + ", ipAddress=" + ipAddress + ", serviceUri=" + serviceUri
            + ", correlationId=" + correlationId + ", parentCorrelationId=" + parentCorrelationId
            + ", rootCorrelationId=" + rootCorrelationId + ", gregServiceName=" + gregServiceName
            + ", gregServiceVersion=" + gregServiceVersion + ", principal=" + principal + "]";
    }

}
