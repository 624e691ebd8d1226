/*
 * Builds XML text from a tree of nodes: each tag node keeps its name, paired attribute name and
 * value lists, and an ordered child list, and dump writes the element and then recurses into the
 * children one indent deeper. Children whose getType is 0 count as data, and normalize casts them
 * to XMLDataNode. normalize merges each run of adjacent data children into one node and recurses
 * into the tag children. Line breaks go before children only when a node holds some non-data
 * child, so an element that holds only data stays on one line.
 */
package renvaza.xmlout;

import java.util.Vector;

public class XMLTagNode extends XMLNode
    {
        public XMLTagNode (String stTag)
        {
            m_stTag = stTag;
        }

        public void dump (StringBuffer stBuf, int nIndent)
        {
            // A node whose tag equals ROOT_NODE writes no tags of its own, only its children, at
            // one indent deeper.
            boolean bRootNode = m_stTag.compareTo (ROOT_NODE) == 0;
            // Stays true when there are no children, so an empty element closes on the same line.
            boolean bDataOnly = true;
    // determine whether we have to break lines for child nodes
            for (int i = 0; i < m_vecXMLNodes.size(); i++)
            {
                XMLNode node = (XMLNode) m_vecXMLNodes.elementAt(i);
                if (node.getType() != 0)
                {
                    bDataOnly = false;
                    break;
                }
            }

            if (!bRootNode)
            {
                lineFeed (stBuf, nIndent);
                stBuf.append ('<');
                stBuf.append (m_stTag);

    // add attributes
                for (int i = 0; i < m_vecAttributes.size(); i++)
                {
                    stBuf.append (' ');
                    stBuf.append ((String) m_vecAttributes.elementAt(i));
                    stBuf.append ("=\"");
                    stBuf.append ((String) m_vecValues.elementAt(i));
                    stBuf.append ('\"');
                }
                // The open tag ends with a space and the close tag starts with one, so data
                // between them is padded on both sides.
                stBuf.append ("> ");
            }

    // add child nodes
            for (int i = 0; i < m_vecXMLNodes.size(); i++)
            {

                XMLNode node = (XMLNode) m_vecXMLNodes.elementAt(i);
                if (!bDataOnly)
                {
                    if (node.getType() == 0)
                    {
                        ; // don't insert linefeed
                    }
                    else
                    {
                        // Only tag children start a new line; data children in a mixed element
                        // continue the current line.
                        lineFeed (stBuf, nIndent + 1);
                    }
                }
                node.dump (stBuf, nIndent + 1);
            }

            if (!bRootNode)
            {
                // The close tag goes on its own line at this node's indent only when the children
                // broke lines.
                if (!bDataOnly) lineFeed (stBuf, nIndent);
                stBuf.append (" </");
                stBuf.append (m_stTag);
                stBuf.append ('>');
            }
        }

        public int getType()
        {
            // Tag nodes report 1, and dump and normalize treat any nonzero type as a tag.
            return 1;
        }

        public void addAttribute (String stAttribute, String stValue)
        {
            // Name and value are appended together so that index i of both lists stays paired,
            // which dump relies on; duplicate names are kept.
            m_vecAttributes.addElement (stAttribute);
            m_vecValues.addElement (stValue);
        }

        public void addAttribute (String stAttribute, int nValue)
        {
            // Decimal text, so 42 becomes "42".
            String stValue = new Integer(nValue).toString();
            addAttribute (stAttribute, stValue);
        }

        public void addNode (XMLNode node)
        {
            m_vecXMLNodes.addElement (node);

        }

        final static String ROOT_NODE = " r o o t ";

        protected String m_stTag = "";
        protected Vector m_vecAttributes = new Vector();
        protected Vector m_vecValues = new Vector();
        protected Vector m_vecXMLNodes = new Vector();

    // normalizing means that we reduce all successive data nodes to one single
    // data node
        void normalize()
        {
            for (int i = 0; i < m_vecXMLNodes.size(); i++)
            {
                XMLNode node = (XMLNode) m_vecXMLNodes.elementAt(i);
                int nStart = i;
                int nEnd = i;
                if (node.getType() == 0)
                {
                    int j;
                    for (j=i+1; j<m_vecXMLNodes.size(); j++)
                    {
                        XMLNode node2 = (XMLNode) m_vecXMLNodes.elementAt(j);
                        if (node2.getType() != 0) break;
                    }
                    // j stops at the first tag child or at the end of the list, so the run covers
                    // nStart through nEnd.
                    nEnd = j-1;
                    StringBuffer stConcat = new StringBuffer();
                    // Example: for children [d1, d2, t], nEnd is 1; k=0 reads index 0, and k=1
                    // reads index 1 and removes it, leaving [merged, t], so the outer loop next
                    // visits t at index 1.
                    for (int k=nStart; k<=nEnd; k++)
                    {
                        // each node after the first is removed once read, so the next one moves up
                        stConcat.append (((XMLDataNode)m_vecXMLNodes.elementAt(k>nStart ? nStart+1 : nStart)).getData());
                        if (k>nStart)
                        {
                            m_vecXMLNodes.removeElementAt(nStart+1);
                        }
                    }
                    // A lone data child is also replaced, by a new node holding the same data.
                    m_vecXMLNodes.setElementAt (new XMLDataNode (stConcat.toString()), nStart);
                }
                else
                {
                    // recursively call normalize
                    XMLTagNode tagNode = (XMLTagNode) node;
                    tagNode.normalize();
                }
            }

        }
    }
