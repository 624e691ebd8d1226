package renvaza.parser;

import java.io.Reader;
import java.util.Hashtable;

import renvaza.VisualList;

/**
 * Reads a dynamic text .xml file into the visu's prefix tables.
 */
public class XMLDynamicTextParser
{
	private VisualList m_visualList;
	private Hashtable  m_htLanguages;

	public XMLDynamicTextParser(VisualList visualList, Hashtable htLanguages)
	{
		m_visualList = visualList;
		m_htLanguages = htLanguages;
	}

	public void parse(Reader reader) throws Exception
	{
	}
}
