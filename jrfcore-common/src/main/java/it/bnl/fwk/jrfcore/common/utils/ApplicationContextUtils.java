/*
 * Keeps the first Spring application context handed to this configuration bean in a static field
 * so static code can reach it. It also checks whether a profile name appears in an array.
 */
package it.bnl.fwk.jrfcore.common.utils;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;

@Configuration("ApplicationContextUtils")
public class ApplicationContextUtils {

	private static ApplicationContext applicationContext;
	
	public ApplicationContextUtils(@Autowired ApplicationContext applicationContext){
		// Any context from a later instance is ignored, and the getter returns null until one
		// instance is built.
		if (ApplicationContextUtils.applicationContext == null){
			ApplicationContextUtils.applicationContext = applicationContext;
		}
	}
	
	public static ApplicationContext getApplicationContext(){
		return applicationContext;
	}
	
	public static boolean isProfileActive(String[] profiles, String profile){
		Objects.requireNonNull(profile);
		// A null array gives false, while a null profile has already thrown.
		if (profiles == null){
			return false;
		}
		boolean found = false;
		for (String prof : profiles){
			if (profile.equals(prof)){
				found = true;
				break;
			}
		}
		return found;
	}
	
}
