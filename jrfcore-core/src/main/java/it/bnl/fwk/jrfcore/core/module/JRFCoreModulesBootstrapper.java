/*
 * Discovers module bootstrap classes, starts each in turn and registers a shutdown hook for it.
 * ReflectionUtils finds the classes by the "*ModuleBootstrap" name pattern, keeping only
 * non-interface types that implement IJRFCoreModuleBootstrap. Every module receives the same
 * envObjectsToBind map, so later modules see, and can overwrite, entries put by earlier ones.
 */
package it.bnl.fwk.jrfcore.core.module;

import it.bnl.fwk.jrfcore.common.exception.JRFCoreException;
import it.bnl.fwk.jrfcore.common.naming.NamingContextBuilder;
import it.bnl.fwk.jrfcore.common.utils.ReflectionUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JRFCoreModulesBootstrapper
{

	private static final Logger logger = LoggerFactory.getLogger( JRFCoreModulesBootstrapper.class );

	private JRFCoreModulesBootstrapper()
	{}

	public static void bootstrapModules( URL jrfCoreRootFolder, NamingContextBuilder builder,
			Map<String, Properties> profileAndProperties )
	throws Exception
	{

		List<Class<?>> modulesToBootstrap = ReflectionUtils.findClassesInClassLoader( "",
				new ReflectionUtils.ClassFilter()
				{
					public String getClassNameAcceptPattern()
					{
						return "*ModuleBootstrap";
					}

					public boolean acceptClass( Class<?> clazz )
					{
						return IJRFCoreModuleBootstrap.class.isAssignableFrom( clazz ) && !clazz.isInterface();
					}
				} );

		
		logger.info( "found {} modules to bootsrap", modulesToBootstrap.size() );

		Map<String, Object> envObjectsToBind = new HashMap<String, Object>();
		IJRFCoreModuleBootstrap moduleBootstrapInstance = null;
		// Modules run in the order ReflectionUtils returns them. A failed instantiation is logged
		// and skipped, but an exception of any other type leaves the method, skipping the
		// remaining modules and the final binding.
		for(Class<?> moduleBootstrap : modulesToBootstrap)
		{
			try
			{
				logger.info( "executing bootstrap of module {}", moduleBootstrap.getName() );
				moduleBootstrapInstance = ( IJRFCoreModuleBootstrap ) ReflectionUtils.instantiateObject( moduleBootstrap );
				executeBootstrap( moduleBootstrapInstance, jrfCoreRootFolder, envObjectsToBind, profileAndProperties );
				// Reached even when the module's bootstrap failed, since executeBootstrap swallows
				// every Throwable, so that module's shutdown still runs at JVM exit.
				registerShutdownHook( moduleBootstrapInstance, jrfCoreRootFolder, profileAndProperties );

			}
			catch(JRFCoreException e)
			{
				logger.error( "Error while creating instance of module bootstrap '" + moduleBootstrap.getName() + "'", e );
			}

		}
		
		// Binding happens once, after every module has run; with a null builder the collected
		// objects are dropped.
		if(builder != null)
		{
			builder.bind( envObjectsToBind );
		}
		

	}

	private static void executeBootstrap( IJRFCoreModuleBootstrap moduleBootstrapInstance, URL jrfCoreRootFolder,
			Map<String, Object> envObjectsToBind, Map<String, Properties> profileAndProperties )
	{
		try
		{
			moduleBootstrapInstance.bootstrap( jrfCoreRootFolder, envObjectsToBind, profileAndProperties );
		}
		catch(Throwable t)
		{
			logger.error( "Error bootstrapping module " + moduleBootstrapInstance.getClass().getName(), t );
		}
	}

	private static void registerShutdownHook( IJRFCoreModuleBootstrap moduleBootstrapInstance, URL jrfCoreRootFolder,
			Map<String, Properties> profileAndProperties )
	{
		Runtime.getRuntime().addShutdownHook( new JRFCoreModuleShutdownHook( moduleBootstrapInstance, jrfCoreRootFolder,
				profileAndProperties ) );

	}

}
