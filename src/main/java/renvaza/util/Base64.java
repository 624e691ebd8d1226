package renvaza.util;

/**
 * Base64 text of bytes, handed on to java.util.Base64.
 */
public class Base64
{
	public static String encodeBytes(byte[] btSource, int nOptions)
	{
		return java.util.Base64.getEncoder().encodeToString(btSource);
	}
}
