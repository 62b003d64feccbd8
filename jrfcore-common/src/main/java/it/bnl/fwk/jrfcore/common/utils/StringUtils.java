package it.bnl.fwk.jrfcore.common.utils;

import java.util.UUID;
import java.util.regex.Pattern;

public final class StringUtils {

	private static final Pattern UUID_PATTERN = Pattern
			.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

	private StringUtils() {

	}

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * True only for the 8-4-4-4-12 hexadecimal form of a UUID; null gives false.
	 */
	public static boolean isValidUUID(String value) {
		return value != null && UUID_PATTERN.matcher(value).matches();
	}

}
