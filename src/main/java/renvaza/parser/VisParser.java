package renvaza.parser;

import java.util.Hashtable;

/**
 * Reads a .vis language file into language to (text id to text).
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
	}

	public Hashtable getLanguageMap()
	{
		return m_htLanguageMap;
	}
}
