package renvaza.xmlout;

/**
 * A node of an XML document being written: a tag (XMLTagNode, type 1) or text (XMLDataNode,
 * type 0).
 */
public abstract class XMLNode
{
	public XMLNode()
	{
	}

	public abstract int getType();

	public abstract void dump(StringBuffer strBuf, int nLevel);

	/** Starts a new line indented by nLevel. */
	protected void lineFeed(StringBuffer strBuf, int nLevel)
	{
		strBuf.append("\r\n");
		for (int i = 0; i < nLevel; i++)
			strBuf.append("  ");
	}
}
