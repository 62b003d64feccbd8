package it.bnl.fwk.jrfcore.common.naming;

import java.util.Map;

import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * Local JNDI environment for the dev profile, where no application server provides one.
 */
@SuppressWarnings("deprecation")
public class NamingContextBuilder extends SimpleNamingContextBuilder {

	/**
	 * Binds each entry under its key.
	 */
	public void bind(Map<String, Object> objectsToBind) {
		for (Map.Entry<String, Object> entry : objectsToBind.entrySet()) {
			bind(entry.getKey(), entry.getValue());
		}
	}

}
