/*
 * Contract for discovered modules: bootstrap may add objects to a map shared across modules, and
 * shutdown runs from a JVM shutdown hook.
 */
package it.bnl.fwk.jrfcore.core.module;

import java.net.URL;
import java.util.Map;
import java.util.Properties;

public interface IJRFCoreModuleBootstrap
{

	void bootstrap( URL jrfCoreRootFolder, Map<String, Object> envObjectsToBind,
			Map<String, Properties> profilesAndProperties ) throws Exception;

	void shutdown( URL jrfCoreRootFolder, Map<String, Properties> profileAndProperties );

}
