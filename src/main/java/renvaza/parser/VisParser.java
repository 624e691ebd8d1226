package renvaza.parser;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads a .vis language file into language to (text id to text): a line "[language]" starts the
 * texts of a language, each following line "id=text" is one text. Languages and text ids are kept
 * in lower case; the languages are added to the known languages.
 */
public class VisParser
{
	private String    m_stBuffer;
	private Hashtable m_htLanguages;
	private Hashtable m_htLanguageMap;

	public VisParser(String stBuffer, Hashtable htLanguages, Hashtable htLanguageMap)
	{
		m_stBuffer = stBuffer;
		m_htLanguages = htLanguages;
		m_htLanguageMap = htLanguageMap;
	}

	public void parse() throws Exception
	{
		Hashtable htTexts = null;
		StringTokenizer strTokLines = new StringTokenizer(m_stBuffer, "\r\n");
		while (strTokLines.hasMoreTokens())
		{
			String stLine = strTokLines.nextToken();
			int nPos = stLine.indexOf('=');
			if (stLine.trim().startsWith("[") && stLine.trim().endsWith("]"))
			{
				String stLanguage = stLine.trim().substring(1, stLine.trim().length() - 1).trim().toLowerCase();
				m_htLanguages.put(stLanguage, stLanguage);
				htTexts = (Hashtable)m_htLanguageMap.get(stLanguage);
				if (htTexts == null)
				{
					htTexts = new Hashtable();
					m_htLanguageMap.put(stLanguage, htTexts);
				}
			}
			else if (htTexts != null && nPos > 0)
				htTexts.put(stLine.substring(0, nPos).trim().toLowerCase(), stLine.substring(nPos + 1));
		}
	}

	public Hashtable getLanguageMap()
	{
		return m_htLanguageMap;
	}
}
