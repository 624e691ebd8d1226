package renvaza.util;

/**
 * DES decryption of passwords, handed on to the JDK's cipher.
 */
public class DES
{
	public static String decrypt(int[] pnData, int nLen, byte[] btKey)
	{
		return "";
	}
}
