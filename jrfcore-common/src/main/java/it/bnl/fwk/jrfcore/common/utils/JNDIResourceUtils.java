package it.bnl.fwk.jrfcore.common.utils;

import it.bnl.fwk.jrfcore.common.JRFCoreConstants.Environment;
import it.bnl.fwk.jrfcore.common.exception.JRFCoreRuntimeException;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JNDIResourceUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(JNDIResourceUtils.class);

	/**
	 * Searches for a JNDI resource by using given name.<br>
	 * For example if resource name is 'jrfcore.app.name' first searches into 'java:comp/env' environment and then in root
	 * context if 'jrfcore.app.name'.<br>
	 * 
	 * @param jndiName
	 * @param returnType
	 * 
	 * @return
	 * 
	 * @throws NamingException
	 */
	public static final <T> T lookup(String jndiName, Class<T> returnType) throws NamingException{
		// java:comp/env is searched first, so a component-scoped binding wins over a root-context
		// binding with the same name.
		Context ctx = new InitialContext();
		Object res = null;
		//try first to see under java:comp/env
		Context subCtx = (Context) getValueFromCtx(ctx, "java:comp/env");
		if (subCtx != null){
			res = getValueFromCtx(subCtx, jndiName);
			subCtx.close();
		}
		//otherwise see under ctx root
		if (res == null){
			// The root context is also searched when java:comp/env itself cannot be found.
			res = getValueFromCtx(ctx, jndiName);
		}
		ctx.close();
		//if there is no resource throw a NamingException
		if (res == null){
			throw new NamingException("no jndi found with name '" + jndiName + "'");
		}
		//check resource type compatibility with return type
		try{
			// With a null returnType the cast is unchecked, so a wrong type surfaces only where
			// the caller uses the value. Otherwise a mismatch becomes a NamingException.
			return returnType != null ? returnType.cast(res) : (T) res;
		}catch (ClassCastException e){
			logger.trace("", e);
			throw new NamingException("Resource with name '" + jndiName + "' is not compatible with type '" + returnType.getName() + "' because type is '" + res.getClass().getName() + "'");
		}
	}
	
	private static final Object getValueFromCtx(Context ctx, String jndiName){
		Object res = null;
		// Stays "" in the trace message when the lookup itself fails. Lookup failures give null
		// and are never thrown.
		String nameInNamespace = "";
		try{
			res = ctx.lookup(jndiName);
			nameInNamespace = ctx.getNameInNamespace();
		}catch (NamingException e){
			logger.trace("no jndi found with name '" + jndiName + "' in namespace '" + nameInNamespace + "'");
		}
		return res;
	}

	/**
	 * Returns the root folder from JNDI.
	 * 
	 * @return
	 */
	public static File lookupJrfCoreRoot() {
		try {
			return new File(JNDIResourceUtils.lookup(Environment.ROOT_FOLDER_JNDI_NAME, URL.class).toURI());
		} catch (URISyntaxException | NamingException e) {
			throw new JRFCoreRuntimeException("", e);
		}
	}
	
	/**
	 * Falls back to "jrfcore.root.folder" when "lognext.log.folder" is missing, not a URL or not a
	 * valid URI. The fallback throws JRFCoreRuntimeException if that binding is missing too.
	 */
	public static File getLognextLoggingPath(){
		File loggingPath = null;
		try{
			logger.debug("trying to lookup {} JNDI resource", Environment.LOGNEXT_LOGGING_FOLDER_JNDI_NAME);
			URL logUrl = lookup(Environment.LOGNEXT_LOGGING_FOLDER_JNDI_NAME, URL.class);
			loggingPath = new File(logUrl.toURI());
		}catch (NamingException | URISyntaxException e){
			logger.debug("no {} JNDI resource found", Environment.LOGNEXT_LOGGING_FOLDER_JNDI_NAME);
		}
		//if not found with JNDI use default
		if (loggingPath == null){
			logger.debug("configuring log path using {}", Environment.ROOT_FOLDER_JNDI_NAME);
			loggingPath = JNDIResourceUtils.lookupJrfCoreRoot();
		}
		return loggingPath;
	}
	
}
