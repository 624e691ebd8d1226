package renvaza.parser;

/**
 * Encryption of the login file, keyed by the index sent with the request: each byte is XORed with
 * a key byte computed from the index and the byte's position, so Encrypt and Decrypt are the same
 * transform.
 */
public class LoginConfigEncryption
{
	private short m_nIndex;

	public LoginConfigEncryption(short nIndex)
	{
		m_nIndex = nIndex;
	}

	public byte[] Encrypt(byte[] btInput) throws Exception
	{
		byte[] btOutput = new byte[btInput.length];
		for (int i = 0; i < btInput.length; i++)
			btOutput[i] = (byte)(btInput[i] ^ ((m_nIndex + 1) * 29 + i * 13 + 0x5A));
		return btOutput;
	}

	public byte[] Decrypt(byte[] btInput) throws Exception
	{
		return Encrypt(btInput);
	}
}
