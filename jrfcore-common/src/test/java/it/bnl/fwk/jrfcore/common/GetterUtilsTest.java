/*
 * Pins down how GetterUtils turns strings into typed values, falling back to a default, and how
 * JRFCoreDateFormatter is shared per pattern and formats in the default time zone.
 */
package it.bnl.fwk.jrfcore.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.bnl.fwk.jrfcore.common.utils.GetterUtils;
import it.bnl.fwk.jrfcore.common.utils.JRFCoreDateFormatter;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class GetterUtilsTest {

	@Test
	void numbersFallBackToTheDefaultWhenMissingOrMalformed() {
		assertEquals(12, GetterUtils.getInt("12", 7));
		assertEquals(7, GetterUtils.getInt(null, 7));
		// 3000000000 is beyond int range, so getInt returns the default 7, while getLong below
		// parses the same text.
		assertEquals(7, GetterUtils.getInt("3000000000", 7));
		assertNull(GetterUtils.getInt(null, null));
		assertEquals(3000000000L, GetterUtils.getLong("3000000000", 1L));
		// A leading blank makes getLong fall back to the default, whereas getDouble on the next
		// line accepts surrounding blanks.
		assertEquals(1L, GetterUtils.getLong(" 5", 1L));
		assertEquals(1000.0, GetterUtils.getDouble(" 1e3 ", 2.0));
		assertEquals(2.5f, GetterUtils.getFloat("x", 2.5f));
		assertEquals("fallback", GetterUtils.getString(null, "fallback"));
	}

	@Test
	void booleansTakeTheDefaultOnlyWhenMissing() {
		assertEquals(true, GetterUtils.getBoolean("TRUE", false));
		// "yes" gives false rather than the default; only a null value yields the default.
		assertEquals(false, GetterUtils.getBoolean("yes", true));
		assertEquals(true, GetterUtils.getBoolean(null, true));
		assertNull(GetterUtils.getBoolean(null, null));
	}

	@Test
	void datesFallBackToTheDefaultWhenMissingOrMalformed() {
		Date fallback = new Date(0);
		// The same leap day read through two different patterns must give the same instant.
		assertEquals(GetterUtils.getDate("2020-02-29", "yyyy-MM-dd", fallback).getTime(),
				GetterUtils.getDate("29/02/2020", "dd/MM/yyyy", fallback).getTime());
		// Month 13 is rejected instead of rolling over, and the very same fallback instance is
		// returned.
		assertSame(fallback, GetterUtils.getDate("2020-13", "yyyy-MM-dd", fallback));
		assertSame(fallback, GetterUtils.getDate(null, "yyyy-MM-dd", fallback));
		// An invalid pattern letter is not treated as a parse failure: it throws
		// IllegalArgumentException instead of returning the fallback.
		assertThrows(IllegalArgumentException.class, () -> GetterUtils.getDate("2020", "bad pattern q", fallback));
	}

	@Test
	void dateFormatterIsCachedPerPatternAndUsesTheDefaultTimeZone() {
		JRFCoreDateFormatter formatter = JRFCoreDateFormatter.getInstance("yyyy-MM-dd HH:mm");
		assertSame(formatter, JRFCoreDateFormatter.getInstance("yyyy-MM-dd HH:mm"));
		// Shifting the epoch by the zone's offset lands on local midnight; for example, at UTC+1
		// the offset is 3600000, and Date(-3600000) formats as 1970-01-01 00:00.
		long offset = TimeZone.getDefault().getOffset(0);
		assertEquals("1970-01-01 00:00", formatter.format(new Date(-offset)));
		assertThrows(NullPointerException.class, () -> formatter.format(null));
	}

}
