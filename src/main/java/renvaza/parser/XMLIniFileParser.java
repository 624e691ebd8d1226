/*
 * Parses the ini file with SAX, filling the given system symbol table and collecting key bindings,
 * which parse hands to the program only after the whole document is read. System-variable text
 * becomes a VarLocation under its lower-case name. A key-binding tag opens a KeyInfo that the
 * following action tags fill with Actions until the binding closes. Each action's attributes are
 * copied at its start and used at its end, when its text is known.
 */
package renvaza.parser;

import java.awt.AWTKeyStroke;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import renvaza.RenvaZa;
import renvaza.VarLocation;
import renvaza.util.Action;
import renvaza.util.KeyInfo;

/**
 * Reads visu_ini.xml: each &lt;system-variable&gt;CurrentVisu&lt;/system-variable&gt; becomes a
 * VarLocation of the system symbols, keyed by its lower-case name. A key binding runs its actions
 * (as in a visu file) on the key, written as for java.awt.AWTKeyStroke ("F2", "ctrl shift F3"):
 * &lt;key-binding key="ctrl F2"&gt;&lt;action type="zoom"&gt;input&lt;/action&gt;&lt;/key-binding&gt;
 */
public class XMLIniFileParser extends DefaultHandler
{
	private RenvaZa      m_renvaZa;
	private Hashtable    m_htSystemSymbols;
	private StringBuffer m_sbText = new StringBuffer();
	/**
	 * Key bindings in document order, holding only those whose key text parsed.
	 */
	private Vector       m_vKeyInfos = new Vector();
	private KeyInfo      m_kiCurrent = null;
	private Attributes   m_attrAction = null;

	public XMLIniFileParser(RenvaZa renvaZa, Hashtable htSystemSymbols)
	{
		m_renvaZa = renvaZa;
		m_htSystemSymbols = htSystemSymbols;
	}

	public void parse(Reader reader) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
		// With no program given only the system symbols are filled.
		if (m_renvaZa != null)
			m_renvaZa.setKeyInfos(m_vKeyInfos);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		m_sbText.setLength(0);
		if (qName.equalsIgnoreCase("key-binding"))
		{
			try
			{
				AWTKeyStroke ks = AWTKeyStroke.getAWTKeyStroke(attributes.getValue("key"));
				m_kiCurrent = new KeyInfo();
				m_kiCurrent.setKey(ks.getKeyCode());
				// Modifier bits outside RenvaZa.KEY_MODIFIERS are dropped before they are stored.
				m_kiCurrent.setModifiers(ks.getModifiers() & RenvaZa.KEY_MODIFIERS);
				m_vKeyInfos.addElement(m_kiCurrent);
			}
			catch (IllegalArgumentException ex)
			{
				// A key text AWTKeyStroke rejects, or a missing key attribute, is only logged;
				// m_kiCurrent stays null, so the actions of that binding are skipped.
				RenvaZa.outputErrorMessage(ex, "key-binding " + attributes.getValue("key"));
			}
		}
		else if (qName.equalsIgnoreCase("action"))
			m_attrAction = new org.xml.sax.helpers.AttributesImpl(attributes);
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
		else if (qName.equalsIgnoreCase("action") && m_kiCurrent != null)
		{
			// No element is passed, so a placeholder here has no element of its own; an unknown
			// type gives code -1, which doAction passes over.
			Action action = new Action(Action.getActionCode(m_attrAction.getValue("type")), stText, null);
			for (int i = 0; i < m_attrAction.getLength(); i++)
				action.setAttribute(m_attrAction.getQName(i), m_attrAction.getValue(i));
			m_kiCurrent.getActionList().addAction(action);
		}
		else if (qName.equalsIgnoreCase("key-binding"))
			m_kiCurrent = null;
		m_sbText.setLength(0);
	}
}
