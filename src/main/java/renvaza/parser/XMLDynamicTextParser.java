package renvaza.parser;

import java.io.Reader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import renvaza.VisualList;

/**
 * Reads a dynamic text .xml file into the visu's prefix tables (prefix to index to language to
 * text): each &lt;text prefix="State" index="1" language="english"&gt;On&lt;/text&gt; is one text,
 * under any root element. The language is kept in lower case and added to the known languages.
 */
public class XMLDynamicTextParser extends DefaultHandler
{
	private VisualList   m_visualList;
	private Hashtable    m_htLanguages;
	private Hashtable    m_htTexts = null;
	private String       m_stLanguage = null;
	private StringBuffer m_sbText  = new StringBuffer();

	public XMLDynamicTextParser(VisualList visualList, Hashtable htLanguages)
	{
		m_visualList = visualList;
		m_htLanguages = htLanguages;
	}

	public void parse(Reader reader) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		m_sbText.setLength(0);
		m_htTexts = null;
		if (!qName.equalsIgnoreCase("text"))
			return;
		String stPrefix = attributes.getValue("prefix").trim();
		String stIndex = attributes.getValue("index").trim();
		String stLanguage = attributes.getValue("language").trim().toLowerCase();
		m_htLanguages.put(stLanguage, stLanguage);
		Hashtable htPrefix = (Hashtable)m_visualList.getPrefixHashtables().get(stPrefix);
		if (htPrefix == null)
		{
			htPrefix = new Hashtable();
			m_visualList.getPrefixHashtables().put(stPrefix, htPrefix);
		}
		m_htTexts = (Hashtable)htPrefix.get(stIndex);
		if (m_htTexts == null)
		{
			m_htTexts = new Hashtable();
			htPrefix.put(stIndex, m_htTexts);
		}
		m_stLanguage = stLanguage;
	}

	public void characters(char[] ch, int start, int length)
	{
		m_sbText.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		if (m_htTexts != null)
			m_htTexts.put(m_stLanguage, m_sbText.toString().trim());
		m_htTexts = null;
		m_sbText.setLength(0);
	}
}
