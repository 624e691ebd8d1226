package renvaza.parser;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads a .tlt language file into language to (text id to text). The file is a table separated
 * by tabs: the first line "id", then the languages; each further line a text id, then its text in
 * each language. Languages and text ids are kept in lower case; the languages are added to the
 * known languages.
 */
public class TltParser
{
	private String    m_stBuffer;
	private Hashtable m_htLanguages;
	private Hashtable m_htLanguageMap = new Hashtable();

	public TltParser(String stBuffer, Hashtable htLanguages)
	{
		m_stBuffer = stBuffer;
		m_htLanguages = htLanguages;
	}

	public void parse() throws Exception
	{
		StringTokenizer strTokLines = new StringTokenizer(m_stBuffer, "\r\n");
		if (!strTokLines.hasMoreTokens())
			return;
		String[] astLanguages = strTokLines.nextToken().split("\t");
		for (int i = 1; i < astLanguages.length; i++)
		{
			astLanguages[i] = astLanguages[i].trim().toLowerCase();
			m_htLanguages.put(astLanguages[i], astLanguages[i]);
			m_htLanguageMap.put(astLanguages[i], new Hashtable());
		}
		while (strTokLines.hasMoreTokens())
		{
			String[] astTexts = strTokLines.nextToken().split("\t");
			for (int i = 1; i < astTexts.length && i < astLanguages.length; i++)
				((Hashtable)m_htLanguageMap.get(astLanguages[i])).put(astTexts[0].trim().toLowerCase(), astTexts[i]);
		}
	}

	public Hashtable getLanguageMap()
	{
		return m_htLanguageMap;
	}
}
