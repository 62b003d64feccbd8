/*
 * Gives other beans the framework root folder and the active profile names.
 */
package it.bnl.fwk.jrfcore.core;

import java.io.File;

public interface IJRFCoreEnvironment {

	public File getJrfcoreRootPath();

	public String[] getActiveProfile();

}
