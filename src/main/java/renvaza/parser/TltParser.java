package renvaza.parser;

import java.util.Hashtable;

/**
 * Reads a .tlt language file into language to (text id to text).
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
	}

	public Hashtable getLanguageMap()
	{
		return m_htLanguageMap;
	}
}
