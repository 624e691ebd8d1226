package renvaza.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES decryption of passwords, handed on to the JDK's cipher.
 */
public class DES
{
	/**
	 * @param pnData  the encrypted bytes, four to an int, the first byte in the highest bits
	 * @param nLen    number of ints used (a multiple of 2: DES works on 8-byte blocks)
	 * @param btKey   the 8-byte key
	 * @return the decrypted text up to its first 0 byte; "" if it can not be decrypted
	 */
	public static String decrypt(int[] pnData, int nLen, byte[] btKey)
	{
		byte[] btData = new byte[nLen * 4];
		for (int i = 0; i < btData.length; i++)
			btData[i] = (byte)(pnData[i / 4] >>> (24 - 8 * (i % 4)));
		try
		{
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(btKey, "DES"));
			byte[] btPlain = cipher.doFinal(btData);
			int nEnd = 0;
			while (nEnd < btPlain.length && btPlain[nEnd] != 0)
				nEnd++;
			return new String(btPlain, 0, nEnd, "ISO-8859-1");
		}
		catch (Exception ex)
		{
			return "";
		}
	}
}
