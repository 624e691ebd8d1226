/*
 * Parses an error configuration file with SAX into the given table from error code to ErrorInfo,
 * filled as the callbacks arrive. An error tag creates the ErrorInfo, registers it under its
 * trimmed code attribute and reads an optional position. Each closing tag inside it hands its
 * name, the language of the most recently opened tag and its trimmed text to ErrorInfo.setText,
 * which keeps only html-file, default-text and status-text. Closing the error tag ends the record,
 * so text outside any error is dropped.
 */
package renvaza.parser;

import java.awt.Rectangle;
import java.io.Reader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import renvaza.util.ErrorInfo;

/**
 * Reads error_ini.xml into code to ErrorInfo:
 * &lt;error code="404" position="x,y,w,h"&gt;&lt;status-text language="english"&gt;...&lt;/status-text&gt;
 * &lt;html-file&gt;...&lt;/html-file&gt;&lt;default-text&gt;...&lt;/default-text&gt;&lt;/error&gt;
 */
public class XMLErrorFileParser extends DefaultHandler
{
	private Hashtable    m_htErrorSymbols;
	/**
	 * The error whose child tags are being read; null between error tags, so tags outside one are
	 * ignored.
	 */
	private ErrorInfo    m_errorInfo  = null;
	private String       m_stLanguage = "";
	private StringBuffer m_sbText     = new StringBuffer();

	public XMLErrorFileParser(Hashtable htErrorSymbols)
	{
		m_htErrorSymbols = htErrorSymbols;
	}

	public void parse(Reader reader) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		m_sbText.setLength(0);
		if (qName.equalsIgnoreCase("error"))
		{
			m_errorInfo = new ErrorInfo();
			m_htErrorSymbols.put(attributes.getValue("code").trim(), m_errorInfo);
			String stPos = attributes.getValue("position");
			if (stPos != null)
			{
				// A position needs four integers, so "10,20,400,200" gives x 10, y 20, width 400,
				// height 200; fewer tokens throw NoSuchElementException and a non-number
				// NumberFormatException, either ending the parse.
				StringTokenizer strTok = new StringTokenizer(stPos, ",");
				m_errorInfo.setPosition(new Rectangle(Integer.parseInt(strTok.nextToken().trim()), Integer.parseInt(strTok.nextToken().trim()),
				                                      Integer.parseInt(strTok.nextToken().trim()), Integer.parseInt(strTok.nextToken().trim())));
			}
		}
		// Every opening tag resets the language, so a tag without one, such as html-file, is
		// stored under "", which ErrorInfo returns for any language without its own text.
		String stLanguage = attributes.getValue("language");
		m_stLanguage = (stLanguage == null) ? "" : stLanguage.trim();
	}

	public void characters(char[] ch, int start, int length)
	{
		m_sbText.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		if (m_errorInfo != null)
			m_errorInfo.setText(qName, m_stLanguage, m_sbText.toString().trim());
		if (qName.equalsIgnoreCase("error"))
			m_errorInfo = null;
		m_sbText.setLength(0);
	}
}
