package renvaza.parser;

import java.io.Reader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the login file of the web server into a table of users:
 * &lt;login-config&gt;&lt;user&gt;&lt;username&gt;..&lt;/username&gt;&lt;password&gt;..&lt;/password&gt;
 * &lt;startvisu&gt;..&lt;/startvisu&gt;&lt;userid&gt;..&lt;/userid&gt;&lt;userlevel&gt;..&lt;/userlevel&gt;&lt;/user&gt;...
 * Each row is a Vector of username, password, start visu, user id and user level. A text that is
 * not XML raises a SAXParseException.
 */
public class XMLLoginConfigParser extends DefaultHandler
{
	private static final String[] COLUMNS = { "username", "password", "startvisu", "userid", "userlevel" };

	private Vector       m_vTable = new Vector();
	private Vector       m_vLine  = null;
	private StringBuffer m_sbText = new StringBuffer();

	public XMLLoginConfigParser()
	{
	}

	public void parse(Reader reader) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		m_sbText.setLength(0);
		if (qName.equals("user"))
		{
			m_vLine = new Vector();
			for (int i = 0; i < COLUMNS.length; i++)
				m_vLine.addElement("");
			m_vTable.addElement(m_vLine);
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		m_sbText.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		for (int i = 0; m_vLine != null && i < COLUMNS.length; i++)
		{
			if (qName.equals(COLUMNS[i]))
				m_vLine.setElementAt(m_sbText.toString().trim(), i);
		}
		if (qName.equals("user"))
			m_vLine = null;
		m_sbText.setLength(0);
	}

	public Vector getTable()
	{
		return m_vTable;
	}
}
