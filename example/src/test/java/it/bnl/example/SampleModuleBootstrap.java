package it.bnl.example;

import it.bnl.fwk.jrfcore.core.module.IJRFCoreModuleBootstrap;

import java.net.URL;
import java.util.Map;
import java.util.Properties;

/**
 * A module found by the runner's bootstrap scan; what it binds names the root folder and profiles
 * it was given.
 */
public class SampleModuleBootstrap implements IJRFCoreModuleBootstrap {

	@Override
	public void bootstrap(URL jrfCoreRootFolder, Map<String, Object> envObjectsToBind,
			Map<String, Properties> profilesAndProperties) {
		envObjectsToBind.put("java:comp/env/sample.module", jrfCoreRootFolder + " " + profilesAndProperties.keySet());
	}

	@Override
	public void shutdown(URL jrfCoreRootFolder, Map<String, Properties> profileAndProperties) {
	}

}
