package renvaza.util;

/**
 * Conversion of formatted date and time texts to IEC texts.
 */
public class DateTimeConverter
{
	public static String helpConvertFormattedDateTimeToIEC(String stInput, String stFormat, int nType)
	{
		return stInput;
	}
}
