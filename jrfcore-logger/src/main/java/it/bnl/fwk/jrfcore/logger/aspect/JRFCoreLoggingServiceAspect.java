package it.bnl.fwk.jrfcore.logger.aspect;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.common.lognext.model.EventCode;
import it.bnl.fwk.jrfcore.common.JRFCoreConstants;
import it.bnl.fwk.jrfcore.common.StackServiceInfo;
import it.bnl.fwk.jrfcore.common.annotation.ServiceInfo;
import it.bnl.fwk.jrfcore.common.context.JRFCoreLocalContext;
import it.bnl.fwk.jrfcore.common.utils.HttpUtils;
import it.bnl.fwk.jrfcore.common.web.util.ContentCachingRequestWrapper;
import it.bnl.fwk.jrfcore.common.web.util.ContentCachingResponseWrapper;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogEvents;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogUtils;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogWarnings;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogger;
import it.bnl.fwk.jrfcore.logger.model.HttpRequestData;
import it.bnl.fwk.jrfcore.logger.model.HttpResponseData;
import it.bnl.fwk.jrfcore.logger.model.HttpResponseTimeData;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Logs incoming/outcoming http services and logs the response time of each service
 * @see JRFCoreLogEvents
 */
@Component
@Aspect
public class JRFCoreLoggingServiceAspect {

	/** Aspect logger */
	private static final INxtLogger logger = NxtLoggerFactory.getLogger(JRFCoreLoggingServiceAspect.class);

	/** Services to be skipped */
	private static final String[] URI_TO_SKIP = new String[] { "/webjars", "/v2/api-docs", "/swagger-resources", "/swagger-ui.html", "/error", "/csrf" };

	/**
	 * Define pointcut on repositories, controllers, rest controllers and endpoints
	 */
	@Pointcut("within(@org.springframework.stereotype.Repository *)"
		+ " || within(@org.springframework.web.bind.annotation.RestController *)"
		+ " || within(@org.springframework.stereotype.Controller *)"
		+ " || within(@org.springframework.ws.server.endpoint.annotation.Endpoint *)")
	private void timeExecution() { /* entry point */ }

	/**
	 * Define pointcut on repositories, controllers, rest controllers and endpoints
	 */
	@Pointcut("within(@org.springframework.stereotype.Repository *)"
		+ " || within(@org.springframework.web.bind.annotation.RestController *)"
		+ " || within(@org.springframework.stereotype.Controller *)"
		+ " || within(@org.springframework.ws.server.endpoint.annotation.Endpoint *)")
	private void initInfo() { /* entry point */ }

	/**
	 * Define pointcut on repositories, controllers, rest controllers and endpoints
	 */
	@Pointcut("within(@org.springframework.stereotype.Repository *)"
		+ " || within(@org.springframework.web.bind.annotation.RestController *)"
		+ " || within(@org.springframework.stereotype.Controller *)"
		+ " || within(@org.springframework.ws.server.endpoint.annotation.Endpoint *)")
	private void endInfo() { /* entry point */ }

	/**
	 * Before the intercepted method runs, pushes its {@link ServiceInfo} on the
	 * service info stack and logs the incoming request
	 * @param pjp the join point (method) to execute
	 * @throws Throwable any possible error
	 */
	@Before("initInfo()")
	public void logInitInfo(JoinPoint pjp) throws Throwable {
		try {

			// 1. get stack
			@SuppressWarnings("unchecked")
			Stack<StackServiceInfo> stack = (Stack<StackServiceInfo>) JRFCoreLocalContext.get(JRFCoreConstants.STACK_SERVICE_INFO);
			if (stack == null) {
				stack = new Stack<>();
			}
			HttpServletRequest request = HttpUtils.getHttpServletRequest();
			if (!isUriToSkip(request)) {
				// consider method
				MethodSignature methodSignature = (MethodSignature) pjp.getStaticPart().getSignature();
				Method method = methodSignature.getMethod();
				// 2. get annotation @serviceinfo
				Annotation[] annotations = method.getAnnotations();
				boolean annotationFound = false;
				for (Annotation annotation : annotations) {
					if (annotation instanceof ServiceInfo) {
						annotationFound = true;
						ServiceInfo ann = (ServiceInfo) annotation;
						// set in the context
						StackServiceInfo si = new StackServiceInfo();
						si.setName(ann.name());
						si.setVersion(ann.version());
						// 3 put on stack
						stack.push(si);
						JRFCoreLocalContext.put(JRFCoreConstants.STACK_SERVICE_INFO, stack);
					}
				}
				if (!annotationFound) {
					JRFCoreLogger.warn(logger, "No @ServiceInfo found; impossible to log service info");
				}
				HttpRequestData requestData = JRFCoreLogUtils.buildIncomingRequestData(wrapRequest(request), logger);
				if (logger.isTraceEnabled()) {
					JRFCoreLogger.trace(logger, JRFCoreLogEvents.REQ, requestData);
				} else if (logger.isDebugEnabled()) {
					JRFCoreLogger.debug(logger, JRFCoreLogEvents.REQ, requestData);
				} else if (logger.isInfoEnabled()) {
					JRFCoreLogger.info(logger, JRFCoreLogEvents.REQ, requestData);
				}
			}
		} catch (UnsupportedEncodingException e) {
			JRFCoreLogger.error(logger, "Impossible to log incoming request", e);
		}
	}

	/**
	 * After the intercepted method runs, logs the outgoing response
	 * @param pjp the join point (method) executed
	 * @throws Throwable any possible error
	 */
	@After("endInfo()")
	public void logEndInfo(JoinPoint pjp) throws Throwable {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes != null ? attributes.getRequest() : null;
		HttpServletResponse response = attributes != null ? attributes.getResponse() : null;
		if (!isUriToSkip(request)) {
			try {
				HttpResponseData responseData = JRFCoreLogUtils.buildOutcomingResponseData(wrapRequest(request), wrapResponse(response), logger);
				if (logger.isTraceEnabled()) {
					JRFCoreLogger.trace(logger, JRFCoreLogEvents.RES, responseData);
				} else if (logger.isDebugEnabled()) {
					JRFCoreLogger.debug(logger, JRFCoreLogEvents.RES, responseData);
				} else if (logger.isInfoEnabled()) {
					JRFCoreLogger.info(logger, JRFCoreLogEvents.RES, responseData);
				}
			} catch (UnsupportedEncodingException e) {
				JRFCoreLogger.error(logger, "impossible to log incoming request", e);
			}
		}

	}

	/**
	 * Check if the request is not available to be logged
	 * @param request the current request, or null outside a web request
	 * @return true if the request is not available to be logged, false otherwise
	 */
	private static boolean isUriToSkip(HttpServletRequest request) {
		// a call outside any web request, such as from a scheduled job, is not logged
		if (request == null) {
			return true;
		}
		boolean skipRequest = false;
		String requestedUri = HttpUtils.getCurrentServiceUri(request);
		for (String uriToSkip : URI_TO_SKIP) {
			if (requestedUri.contains(uriToSkip) || requestedUri.equals("/")) {
				skipRequest = true;
				break;
			}
		}
		return skipRequest;
	}

	/**
	 * Logging the response time using Around annotation to intercept the
	 * methods matched by the pointcut
	 * @param pjp the join point (method) to execute
	 * @return the result of the execution of the joint point (method)
	 * @throws Throwable any possible error
	 */
	@Around("timeExecution()")
	public Object logResponseTimeService(ProceedingJoinPoint pjp) throws Throwable {
		return handleLoggingPointcut(pjp, JRFCoreLogEvents.RES_TIME_SERVICE);
	}

	/**
	 * @param pjp the join point (method) to execute
	 * @return the name of the class of the method to execute
	 */
	private static String getClassName(JoinPoint pjp) {
		return pjp.getTarget().getClass().getName();
	}

	/**
	 * @param pjp the join point (method) to execute
	 * @return the name of the method (joint point) to execute
	 */
	private static String getMethodName(JoinPoint pjp) {
		return pjp.getSignature().getName();
	}

	/**
	 * Executes the current joint point (method), storing context info, handling
	 * debug/error/success logging: logs the response time for the given
	 * LogEvent only when OK
	 * @param pjp              the join point (method) to execute
	 * @param successEventCode  the code to log in the case of success
	 * @return the result of the execution of the joint point
	 * @throws Throwable any possible error
	 */
	public static Object handleLoggingPointcut(ProceedingJoinPoint pjp, EventCode successEventCode) throws Throwable {
		if (logger.isDebugEnabled()) {
			JRFCoreLogger.debug(logger, "Executing method <{}> of class <{}>", getMethodName(pjp), getClassName(pjp));
		}
		Throwable exception = null;
		Date before = new Date();
		Object retVal = null;
		try {
			// run the real method
			retVal = pjp.proceed();
		} catch (Throwable t) {
			exception = t;
		}
		Date after = new Date();
		long executionTime = after.getTime() - before.getTime();
		if (exception == null) {
			HttpServletRequest request = HttpUtils.getHttpServletRequest();
			if (!isUriToSkip(request)) {
				HttpResponseTimeData responseTimeData = new HttpResponseTimeData();
				if (successEventCode == JRFCoreLogEvents.RES_TIME_SERVICE) {
					// service info taken from the stack filled by logInitInfo
					@SuppressWarnings("unchecked")
					Stack<StackServiceInfo> stack = (Stack<StackServiceInfo>) JRFCoreLocalContext.get(JRFCoreConstants.STACK_SERVICE_INFO);
					try {
					StackServiceInfo si = stack.peek();
					responseTimeData.setServiceName(si.getName());
					responseTimeData.setServiceVersion(si.getVersion());
					} catch (NullPointerException | EmptyStackException e) {
						// no service info available: name and version are not set
					}
					
				} else {
					responseTimeData.setServiceName((String) JRFCoreLocalContext.get(JRFCoreConstants.SERVICE_NAME));
					responseTimeData.setServiceVersion((String) JRFCoreLocalContext.get(JRFCoreConstants.SERVICE_VERSION));
				}

				responseTimeData.setTime(String.valueOf(executionTime));
				JRFCoreLogger.info(logger, successEventCode, responseTimeData);
				if (logger.isWarnEnabled()) {
					storeLogWarningsInContext(pjp);
				}
			}
			return retVal;
		} else {
			JRFCoreLocalContext.put(JRFCoreLogEvents.EXCEPTION.getEventCode(), "Error occurred executing "
					+ " method <" + getMethodName(pjp) + "> of class <" + getClassName(pjp) + ">");
			throw exception;
		}
	}

	/**
	 * Store into the local context the {@link JRFCoreLogWarnings} annotation
	 * of the executed method, if present
	 * @param pjp the join point (method) executed
	 */
	private static void storeLogWarningsInContext(ProceedingJoinPoint pjp) {

		MethodSignature signature = (MethodSignature) pjp.getSignature();
		Method method = signature.getMethod();

		if (method.isAnnotationPresent(JRFCoreLogWarnings.class)) {
			JRFCoreLogWarnings logWarnings = method.getAnnotation(JRFCoreLogWarnings.class);
			JRFCoreLocalContext.put(
					JRFCoreLoggingServiceAspect.class.getName() + "_" + JRFCoreLogWarnings.class.getName(), logWarnings);
			// from now on, during the request it can be read through JRFCoreLocalContext
		}

	}

	/**
	 * Wrap the request if not already wrapped
	 * @param request the current request
	 * @return a wrapped content caching request
	 */
	private static ContentCachingRequestWrapper wrapRequest(HttpServletRequest request) {
		if (request instanceof ContentCachingRequestWrapper)
			return (ContentCachingRequestWrapper) request;
		return new ContentCachingRequestWrapper(request);
	}

	/**
	 * Wrap the response if not already wrapped
	 * @param response the current response
	 * @return a wrapped content caching response
	 */
	private static ContentCachingResponseWrapper wrapResponse(HttpServletResponse response) {
		if (response instanceof ContentCachingResponseWrapper)
			return (ContentCachingResponseWrapper) response;
		return new ContentCachingResponseWrapper(response);
	}
}
