package renvaza.xmlout;

/**
 * Text inside a tag.
 */
public class XMLDataNode extends XMLNode
{
	private String m_stData;

	public XMLDataNode(String stData)
	{
		m_stData = stData;
	}

	public String getData()
	{
		return m_stData;
	}

	public int getType()
	{
		return 0;
	}

	/** Writes the text, with '&', '<' and '>' escaped. */
	public void dump(StringBuffer strBuf, int nLevel)
	{
		strBuf.append(m_stData.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}
}
