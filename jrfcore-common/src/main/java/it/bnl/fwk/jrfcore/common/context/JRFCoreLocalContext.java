/*
 * Keeps a per-thread map of named objects, created lazily as a ConcurrentHashMap on first access.
 * The thread's IRequestContext is cached in that map under the interface's class name.
 * getRequestContext builds one from the current HTTP request when none is cached, and
 * cleanRequestContext drops it so the next call builds a new one. getCloneOfContextMap returns a
 * HashMap copy, and setContextMap installs a caller's map.
 */
package it.bnl.fwk.jrfcore.common.context;

import it.bnl.fwk.jrfcore.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public final class JRFCoreLocalContext extends ThreadLocal<Map<String, Object>> {

    private static final JRFCoreLocalContext context = new JRFCoreLocalContext();

    private JRFCoreLocalContext() {
    }

    public static Map<String, Object> getCloneOfContextMap() {
        return new HashMap<String, Object>(getContextMap());
    }

    private static synchronized Map<String, Object> getContextMap() {
        if (context.get() == null) {
            context.set(new ConcurrentHashMap<String, Object>());
        }
        return context.get();
    }

    /**
     * The current map is cleared before the new one is stored, so passing in the thread's own
     * current map leaves the thread with an empty map. The given map is stored as is, not copied.
     */
    public static synchronized void setContextMap(Map<String, Object> contextMap) {
        if (contextMap == null) {
            throw new IllegalArgumentException("contextMap can not be null");
        }
        getContextMap().clear();
        context.set(contextMap);
    }

    public static Object get(String key) {
        return getContextMap().get(key);
    }

    public static Object put(String key, Object value) {
        return getContextMap().put(key, value);
    }

    public static Object remove(String key) {
        return getContextMap().remove(key);
    }

    public static IRequestContext getRequestContext() {
        // RequestContext's constructor already registers itself under this same key, so the put
        // below stores the same object again.
        IRequestContext requestcontext = (IRequestContext) JRFCoreLocalContext.get(IRequestContext.class.getName());
        if (requestcontext == null) {
            HttpServletRequest request = HttpUtils.getHttpServletRequest();
            // Throws JRFCoreRuntimeException if the request carries an invalid correlation header,
            // and then nothing is cached.
            requestcontext = new RequestContext(request);
            JRFCoreLocalContext.put(IRequestContext.class.getName(), requestcontext);
        }
        return requestcontext;
    }

    public static void cleanRequestContext() {
        JRFCoreLocalContext.remove(IRequestContext.class.getName());
    }
}
