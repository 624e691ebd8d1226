package renvaza.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Conversion of formatted date and time texts to IEC texts.
 */
public class DateTimeConverter
{
	/**
	 * Turns a text in the SimpleDateFormat stFormat into the IEC text of the type code: 18 D#, 19
	 * TOD#, 20 DT#, 7 T# (the hours, minutes, seconds and milliseconds of the text).
	 * @return the IEC text; the input unchanged if it does not match the format
	 */
	public static String helpConvertFormattedDateTimeToIEC(String stInput, String stFormat, int nType)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(stFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = sdf.parse(stInput.trim(), pos);
		if (date == null || pos.getIndex() != stInput.trim().length())
			return stInput;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTime(date);
		switch (nType)
		{
			case 18:
				return "D#" + format("yyyy-MM-dd", date);
			case 19:
				return "TOD#" + format("HH:mm:ss.SSS", date);
			case 20:
				return "DT#" + format("yyyy-MM-dd-HH:mm:ss", date);
			case 7:
				return "T#" + cal.get(Calendar.HOUR_OF_DAY) + "h" + cal.get(Calendar.MINUTE) + "m" + cal.get(Calendar.SECOND) + "s"
				       + cal.get(Calendar.MILLISECOND) + "ms";
			default:
				return stInput;
		}
	}

	/** Formats a date in UTC. */
	public static String format(String stFormat, Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(stFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}
}
