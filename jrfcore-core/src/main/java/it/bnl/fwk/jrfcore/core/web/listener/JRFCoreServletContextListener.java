/*
 * Stops the Hazelcast instance, if one was injected, when the servlet context is destroyed. A
 * property chooses between an immediate terminate and a graceful shutdown. The property defaults
 * to false, so shutdown is graceful unless it is set. Context initialization does nothing beyond
 * logging.
 */
package it.bnl.fwk.jrfcore.core.web.listener;

import com.hazelcast.core.HazelcastInstance;

import it.bnl.fwk.common.lognext.NxtLoggerFactory;
import it.bnl.fwk.common.lognext.logger.INxtLogger;
import it.bnl.fwk.jrfcore.logger.JRFCoreLogger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * jrfcore advanced servlet context listener adds feature handling if 
 *  hazelcast instance shall be terminated instead of being shutdown
 *  
 */
@WebListener
@Component
public class JRFCoreServletContextListener implements ServletContextListener{
	private static final INxtLogger logger = NxtLoggerFactory.getLogger(JRFCoreServletContextListener.class);

	/**
	 * force terminate instead of graceful shutdown
	 */
	@Value("${jrfcore.hazelcast.immediate.shutdown.on.contex.destroyed:false}")
	private boolean hazelcastImmediateShutdownOnContextDestroyed;
	
	/**
	 * Optional injection: when no HazelcastInstance bean exists this stays null and
	 * contextDestroyed only logs.
	 */
	@Autowired(required=false)
	private HazelcastInstance hazelcastInstance;
	
    public void contextDestroyed(ServletContextEvent contextEvent) {
    	JRFCoreLogger.debug(logger, "destroy context");
    	// Both null checks make the method a no-op instead of throwing when no instance or
    	// lifecycle service is available.
    	if ( this.hazelcastInstance != null  ) { 
	    	if ( this.hazelcastInstance.getLifecycleService() != null ) {
	        	JRFCoreLogger.info(logger, "destroying hazelcast instance {}", 
	        			new Object[]{ this.hazelcastImmediateShutdownOnContextDestroyed ? "immediately" : "gracefully" } );
	        	// True calls terminate, which stops the member at once; false calls shutdown,
	        	// Hazelcast's graceful stop.
	        	if ( this.hazelcastImmediateShutdownOnContextDestroyed ) {
	        		JRFCoreLogger.info(logger, "destroying hazelcast instance immediately");
	        		this.hazelcastInstance.getLifecycleService().terminate();
	        	} else {
	        		JRFCoreLogger.info(logger, "destroying hazelcast instance gracefully");
	        		this.hazelcastInstance.getLifecycleService().shutdown();
	        	}	    		
	    	}    		
    	}
    }

	@Override
	public void contextInitialized(ServletContextEvent contextEvent) {
		// Nothing needs setting up at startup; the instance is only acted on at destroy time.
		logger.info("init context");
		
	}

}
