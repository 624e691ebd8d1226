package renvaza.util;

import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * How one error code of error_ini.xml is shown: an HTML page of the server, a default text and a
 * status line text, each by language, and the position of the page or text over the visu.
 */
public class ErrorInfo
{
	private Hashtable m_htHtmlFiles   = new Hashtable();
	private Hashtable m_htDefaultTexts= new Hashtable();
	private Hashtable m_htStatusTexts = new Hashtable();
	private Rectangle m_rPosition     = new Rectangle(0, 0, 400, 200);

	public ErrorInfo()
	{
	}

	/**
	 * Sets a text of the error: html-file, default-text or status-text, for a language ("" for
	 * every language).
	 */
	public void setText(String stKind, String stLanguage, String stText)
	{
		Hashtable ht = stKind.equalsIgnoreCase("html-file") ? m_htHtmlFiles
		             : stKind.equalsIgnoreCase("default-text") ? m_htDefaultTexts
		             : stKind.equalsIgnoreCase("status-text") ? m_htStatusTexts : null;
		if (ht != null)
			ht.put(stLanguage.toLowerCase(), stText);
	}

	public void setPosition(Rectangle r)
	{
		m_rPosition = r;
	}

	public Rectangle getPosition()
	{
		return m_rPosition;
	}

	/** The text of the language, else the one for every language. */
	private static String get(Hashtable ht, String stLanguage)
	{
		String st = (stLanguage == null) ? null : (String)ht.get(stLanguage.toLowerCase());
		return (st != null) ? st : (String)ht.get("");
	}

	public String getHtmlFile(String stLanguage)
	{
		return get(m_htHtmlFiles, stLanguage);
	}

	public String getDefaultText(String stLanguage)
	{
		return get(m_htDefaultTexts, stLanguage);
	}

	public String getStatusText(String stLanguage)
	{
		return get(m_htStatusTexts, stLanguage);
	}
}
