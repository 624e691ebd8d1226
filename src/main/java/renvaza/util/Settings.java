package renvaza.util;

/**
 * The settings kept in the cookie: the language chosen last.
 */
public class Settings
{
	private CookieManager m_cookieManager;
	private String        m_stSavedLanguage = null;

	public Settings(CookieManager cookieManager)
	{
		m_cookieManager = cookieManager;
	}

	public void SetSavedLanguage(String stLanguage)
	{
		m_stSavedLanguage = stLanguage;
		m_cookieManager.Modified();
	}

	public String GetSavedLanguage()
	{
		return m_stSavedLanguage;
	}
}
