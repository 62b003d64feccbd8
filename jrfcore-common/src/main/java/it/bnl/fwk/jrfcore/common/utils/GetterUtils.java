package it.bnl.fwk.jrfcore.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GetterUtils {

	private static final Logger logger = LoggerFactory.getLogger(GetterUtils.class);

	private GetterUtils(){}
	
	/**
	 * A null value falls back to the default's String form. If both are null the result is null,
	 * which the numeric getters treat as a parse failure.
	 */
	private static String getString(String value, Object defaultValue){
		String lvalue = value;
		if (lvalue == null && defaultValue != null){
			lvalue = String.valueOf(defaultValue);
		}
		return lvalue;
	}
	
	/**
	 * Return the property value as String or the given default value if the property is missing.
	 * 
	 * @param string
	 * @param defaultValue
	 * @return
	 */
	public static String getString(String string, String defaultValue){
		return getString(string, (Object) defaultValue);
	}

	/**
	 * Return the property value as Integer or the given default value if the property is missing or malformed.
	 * 
	 * @param string
	 * @param defaultValue
	 * @return
	 */
	public static Integer getInt(String string, Integer defaultValue){
		// A missing value is parsed from the stringified default. Any failure returns the default,
		// including null, "abc" or "3000000000", which overflows int.
		String value = getString(string, defaultValue);
		Integer result;
		try{
			result = Integer.parseInt(value);
		}catch (Exception e){
			logger.trace("value [{}] is not a valid Integer value. Returning default value [{}]", value, defaultValue);
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Return the property value as Long or the given default value if the property is missing or malformed.
	 * 
	 * @param string
	 * @param defaultValue
	 * @return
	 */
	public static Long getLong(String string, Long defaultValue){
		String value = getString(string, defaultValue);
		Long result;
		try{
			result = Long.parseLong(value);
		}catch (Exception e){
			logger.trace("value [{}] is not a valid Long value. Returning default value [{}]", value, defaultValue);
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Return the property value as Double or the given default value if the property is missing or malformed.
	 * 
	 * @param string
	 * @param defaultValue
	 * @return
	 */
	public static Double getDouble(String string, Double defaultValue){
		String value = getString(string, defaultValue);
		Double result;
		try{
			// Double.parseDouble ignores surrounding whitespace and accepts forms such as "1e3"
			// and "NaN". Integer.parseInt and Long.parseLong reject whitespace.
			result = Double.parseDouble(value);
		}catch (Exception e){
			logger.trace("value [{}] is not a valid Double value. Returning default value [{}]", value, defaultValue);
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Return the given property value as Float or the given default value if the property is missing or malformed.
	 * 
	 * @param string
	 * @param defaultValue
	 * @return
	 */
	public static Float getFloat(String string, Float defaultValue){
		String value = getString(string, defaultValue);
		Float result;
		try{
			result = Float.parseFloat(value);
		}catch (Exception e){
			logger.trace("value [{}] is not a valid Float value. Returning default value [{}]", value, defaultValue);
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Return the property value as Boolean or the given default value if the property is missing.
	 * 
	 * @param string
	 * @param defaultValue
	 * @return
	 */
	public static Boolean getBoolean(String string, Boolean defaultValue){
		String value = getString(string, defaultValue);
		// Any text other than "true", in any case, gives false. A malformed value therefore never
		// falls back to the default, and the result is null only when value and default are both
		// null.
		return value != null ? Boolean.parseBoolean(value) : null;
	}
	
	/**
	 * Return the given property value as a Date object or the default date instance if the property is missing or malformed.
	 * 
	 * @param string the property value
	 * @param dateFormat the date format
	 * @param defaultDate the default date
	 * @return
	 */
	public static Date getDate(String string, DateFormat dateFormat, Date defaultDate){
		// A missing value becomes "", which makes parse throw and so returns defaultDate.
		String stringDate = getString(string, "");
		Date date;
		try{
			date = dateFormat.parse(stringDate);
		}catch (Exception e){
			String defaultDateToString = null;
			if (defaultDate != null){
				// The default date is formatted only for the trace message.
				defaultDateToString = dateFormat.format(defaultDate);
			}
			logger.trace("date [{}] is not a valid Date string. Returning default date [{}]", stringDate, defaultDateToString);
			date = defaultDate;
		}
		return date;
	}
	
	/**
	 * Returns the Date found in the given string or the default given date if the string is missing or mal formed.<br>
	 * The date is parsed using the SimpleDateFormatter with the given dataFormat parameter.
	 * 
	 * @param string
	 * @param dateFormat
	 * @param defaultDate
	 * @return
	 */
	public static Date getDate(String string, String dateFormat, Date defaultDate){
		// A new SimpleDateFormat is built on every call. An invalid pattern throws
		// IllegalArgumentException here, outside the fallback to defaultDate.
		DateFormat dFormat = new SimpleDateFormat(dateFormat);
		return getDate(string, dFormat, defaultDate);
	}
	
}
