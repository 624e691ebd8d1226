package renvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import renvaza.util.DateTimeConverter;
import renvaza.util.Password;

/** The input checks and conversions of VarLocation, DateTimeConverter, and DES passwords. */
public class InputConversionTest
{
	/**
	 * Checks st with no minimum, no maximum and no buffer for an error message.
	 */
	private static boolean check(VarLocation varLoc, String st, boolean bUseTimeFormat)
	{
		return varLoc.checkTextInput(st, "", "", null, bUseTimeFormat);
	}

	@Test
	public void checksAndConversions()
	{
		VarLocation vlEnum = new VarLocation("colour");
		// Names are split at commas with spaces dropped and matched without case, so blue gives
		// index 2; a number is not taken as a name.
		vlEnum.setEnumNames("RED, GREEN,BLUE");
		assertEquals("2", vlEnum.getEnumIntValue("blue"));
		assertNull(vlEnum.getEnumIntValue("1"));
		StringBuffer strBuf = new StringBuffer();
		assertFalse(vlEnum.checkTextInput("PINK", "", "", strBuf, false));
		assertEquals("Unknown value.", strBuf.toString());
		vlEnum.setType("xsd:int");
		assertEquals(10, vlEnum.getType());

		// Times are milliseconds: T#1h2m3s4ms is 3600000 + 120000 + 3000 + 4 = 3723004, and the
		// held 90000 shows as T#1m30s; a missing prefix or an unknown unit gives null.
		VarLocation vlTime = new VarLocation(7, "90000", "t", true);
		assertEquals("3723004", vlTime.getTimeLongValue("T#1h2m3s4ms"));
		assertEquals("86400000", vlTime.getTimeLongValue("time#1D"));
		assertNull(vlTime.getTimeLongValue("T#5x"));
		assertNull(vlTime.getTimeLongValue("5s"));
		assertEquals("T#1m30s", vlTime.getValueAsObject(true));
		// Plain hh:mm:ss text passes only with the time format on.
		assertTrue(check(vlTime, "00:01:30", true));
		assertFalse(check(vlTime, "00:01:30", false));

		// Dates are seconds at midnight of the day, and either prefix works; an impossible day or
		// trailing text is refused.
		VarLocation vlDate = new VarLocation(18, "1714521600", "d", true);
		assertEquals("1714521600", vlDate.getDateLongValue("D#2024-05-01"));
		assertEquals("1714521600", vlDate.getDateLongValue("DATE#2024-05-01"));
		assertFalse(check(vlDate, "D#2024-02-30", false));
		assertFalse(check(vlDate, "D#2024-05-01x", false));
		assertEquals("D#2024-05-01", vlDate.getValueAsObject(true));
		assertTrue(check(vlDate, "2024-05-01", true));

		// Time of day is milliseconds: 12:30:15 is 45015 s, so 45015000, plus 250 for the
		// fraction.
		VarLocation vlTod = new VarLocation(19, "45015000", "tod", true);
		assertEquals("45015000", vlTod.getTimeOfDayLongValue("TOD#12:30:15"));
		assertEquals("45015250", vlTod.getTimeOfDayLongValue("TIME_OF_DAY#12:30:15.250"));
		assertEquals("TOD#12:30:15", vlTod.getValueAsObject(true));
		// Date-and-time is seconds, here the date's 1714521600 plus 45000 for 12:30; a space
		// instead of the dash before the time gives null.
		assertEquals("1714566600", new VarLocation(20, "", "dt", true).getDateAndTimeLongValue("DT#2024-05-01-12:30:00"));
		assertNull(vlTod.getDateAndTimeLongValue("DT#2024-05-01 12:30:00"));

		VarLocation vlInt = new VarLocation(14, "0", "i", true);
		// Bounds are inclusive: for 0..100, 100 passes and 101 fails; a fraction is not an
		// integer.
		assertTrue(vlInt.checkTextInput("100", "0", "100", null, false));
		assertFalse(vlInt.checkTextInput("101", "0", "100", null, false));
		assertFalse(vlInt.checkTextInput("1.5", "", "", null, false));
		assertTrue(check(new VarLocation(8, "", "s", true), "any text", false));

		assertEquals("D#2024-05-01", DateTimeConverter.helpConvertFormattedDateTimeToIEC("01.05.2024", "dd.MM.yyyy", 18));
		assertEquals("DT#2024-05-01-08:09:10", DateTimeConverter.helpConvertFormattedDateTimeToIEC("01.05.2024 08:09:10", "dd.MM.yyyy HH:mm:ss", 20));
		assertEquals("T#1h2m3s0ms", DateTimeConverter.helpConvertFormattedDateTimeToIEC("01:02:03", "HH:mm:ss", 7));
		// Text that does not fit the format is returned unchanged.
		assertEquals("1.5.24", DateTimeConverter.helpConvertFormattedDateTimeToIEC("1.5.24", "dd.MM.yyyy HH", 18));
	}

	@Test
	public void desPasswords()
	{
		Password password = new Password();
		// Sixteen hex digits are taken and read back as text; eight are refused.
		assertTrue(password.setDesAscii("C2A01233BAB96084"));
		assertEquals("OPER1", password.desToReadable());
		assertFalse(password.setDesAscii("C2110B48"));
	}
}
