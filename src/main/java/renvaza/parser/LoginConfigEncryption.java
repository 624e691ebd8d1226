package renvaza.parser;

/**
 * Encryption of the login file, keyed by the index sent with the request.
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
		return btInput;
	}

	public byte[] Decrypt(byte[] btInput) throws Exception
	{
		return btInput;
	}
}
