package renvaza.parser;

import java.io.Reader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import renvaza.RenvaZa;
import renvaza.VarLocation;

/**
 * Reads visu_ini.xml: each &lt;system-variable&gt;CurrentVisu&lt;/system-variable&gt; becomes a
 * VarLocation of the system symbols, keyed by its lower-case name.
 */
public class XMLIniFileParser extends DefaultHandler
{
	private RenvaZa      m_renvaZa;
	private Hashtable    m_htSystemSymbols;
	private StringBuffer m_sbText = new StringBuffer();

	public XMLIniFileParser(RenvaZa renvaZa, Hashtable htSystemSymbols)
	{
		m_renvaZa = renvaZa;
		m_htSystemSymbols = htSystemSymbols;
	}

	public void parse(Reader reader) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		m_sbText.setLength(0);
	}

	public void characters(char[] ch, int start, int length)
	{
		m_sbText.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		String stText = m_sbText.toString().trim();
		if (qName.equalsIgnoreCase("system-variable") && stText.length() > 0)
			m_htSystemSymbols.put(stText.toLowerCase(), new VarLocation(stText));
		m_sbText.setLength(0);
	}
}
