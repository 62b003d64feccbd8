/*
 * Hands out one shared formatter per date pattern from a concurrent cache and formats Date values
 * with logback's CachingDateFormatter.
 */
package it.bnl.fwk.jrfcore.common.utils;

import ch.qos.logback.core.util.CachingDateFormatter;

import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class JRFCoreDateFormatter {

	private static final Map<String, JRFCoreDateFormatter> dateFormatterCache = new ConcurrentHashMap<>();
	
	private CachingDateFormatter dateFormatter;
	
	private JRFCoreDateFormatter(String dateFormat){
		dateFormatter = new CachingDateFormatter(dateFormat);
		// The time zone is read once here, so a later change to the default zone does not reach an
		// instance already in the cache.
		dateFormatter.setTimeZone(TimeZone.getDefault());
	}
	
	public static final JRFCoreDateFormatter getInstance(String dateFormat){
		Objects.requireNonNull(dateFormat);
		JRFCoreDateFormatter instance = dateFormatterCache.get(dateFormat);
		if (instance == null){
				instance = new JRFCoreDateFormatter(dateFormat);
				dateFormatterCache.put(dateFormat, instance);
		}
		return instance;
	}
	
	public String format(Date date){
		Objects.requireNonNull(date);
		return dateFormatter.format(date.getTime());
	}
	
}
