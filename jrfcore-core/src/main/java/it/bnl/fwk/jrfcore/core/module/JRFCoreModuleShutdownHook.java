/*
 * Thread that, when run as a JVM shutdown hook, calls shutdown on one module with the same root
 * folder and profile map the module was bootstrapped with. JRFCoreModulesBootstrapper registers
 * one per module instance, and the JVM runs such hooks concurrently, in no set order.
 */
package it.bnl.fwk.jrfcore.core.module;

import java.net.URL;
import java.util.Map;
import java.util.Properties;

public class JRFCoreModuleShutdownHook extends Thread
{

	private final IJRFCoreModuleBootstrap moduleBootstrapInstance;
	private final URL jrfCoreRootFolder;
	private final Map<String, Properties> profileAndProperties;

	public JRFCoreModuleShutdownHook( IJRFCoreModuleBootstrap moduleBootstrapInstance, URL jrfCoreRootFolder,
			Map<String, Properties> profileAndProperties )
	{
		this.moduleBootstrapInstance = moduleBootstrapInstance;
		this.jrfCoreRootFolder = jrfCoreRootFolder;
		this.profileAndProperties = profileAndProperties;
	}

	public void run()
	{
		moduleBootstrapInstance.shutdown( jrfCoreRootFolder, profileAndProperties );
	}

}
