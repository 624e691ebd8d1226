/*
 * Holds a DES-encrypted password given as a hex string, parsed into 32-bit words, and decrypts it
 * with the class's static key on request. setDesAscii must succeed before desToReadable is called,
 * since only it creates the word array.
 */
package renvaza.util;

public class Password
{
	private String password;

	// DES key
	private static final byte ms_acDESKey[] = new byte[]
	{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	// DES strings
	private int m_pbyDES[];
	private int m_nLen = 0;

	public String desToReadable()
	{
		return DES.decrypt(m_pbyDES, m_nLen, ms_acDESKey);
	}

	public boolean setDesAscii(String stAscii)
	{
		int nLen = stAscii.length();

		// Input must be whole 64-bit blocks of 16 hex digits each. Any other length is rejected
		// and leaves the previous value in place.
		if ((nLen % 16) != 0)
			return false;

		// Each int holds 8 hex digits, so 32 characters give 4 words.
		m_nLen = nLen / 8;
		m_pbyDES = new int[m_nLen];

		for (int i = 0; i < m_nLen; i++)
		{
			// Lowercasing lets upper-case hex parse; a non-hex character makes that whole word 0.
			m_pbyDES[i] = getIntFromHexString(stAscii.substring(i * 8, i * 8 + 8).toLowerCase());
		}

		return true;
	}

	public static int getIntFromHexString(String stHex)
	{
		int result = 0;
		int end = stHex.length();
		for (int i = 0; i < end; i++)
		{
			char chr = stHex.charAt(i);
			if (chr >= '0' && chr <= '9')
				result = result * 16 + (chr - '0');
			else if (chr >= 'a' && chr <= 'f')
				result = result * 16 + (chr - 'a' + 10);
			else
				return 0;
		}
		return result;
	}
}
