package renvaza.parser;

import java.io.Reader;
import java.util.Vector;

/**
 * Reads the login file of the web server into a table of users.
 */
public class XMLLoginConfigParser
{
	private Vector m_vTable = new Vector();

	public XMLLoginConfigParser()
	{
	}

	public void parse(Reader reader) throws Exception
	{
	}

	public Vector getTable()
	{
		return m_vTable;
	}
}
