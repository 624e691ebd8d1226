/*
 * Builds a VisualList from a visualisation file with SAX, then merges the list's language file
 * through the online layer and hands the finished list to the store. Nesting is tracked with two
 * parallel stacks: one of open elements, whose new elements become children of the top one or
 * top-level items of the list, and one holding, for each open element, a stack of its open parts.
 * Inside an expr tag, var, const, op and placeholder tags collect operands in document order into
 * one Vector. Any other closing tag becomes an attribute of the innermost open part, else of the
 * element.
 */
package renvaza.parser;

import java.awt.Dimension;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import renvaza.RenvaZa;
import renvaza.VisualList;
import renvaza.VisualListStore;
import renvaza.expression.Constant;
import renvaza.expression.Operator;
import renvaza.expression.Placeholder;
import renvaza.expression.Variable;
import renvaza.util.Action;
import renvaza.util.UtilFunctions;
import renvaza.visual.VisualAlarmTable;
import renvaza.visual.VisualElem;
import renvaza.visual.VisualGroup;
import renvaza.visual.VisualReference;
import renvaza.visual.VisualTrend;

/**
 * Reads a visu file into a VisualList and hands it to the store:
 * <pre>
 * &lt;visualisation name="main" size="640,480" background="#FFFFFF" language-file="main.tlt"&gt;
 *   &lt;element type="simple|group|reference|trend|alarmtable"&gt;
 *     &lt;rect&gt;10,10,100,30&lt;/rect&gt;                  any attribute: setAttribute(tag, text)
 *     &lt;expr name="text-display"&gt;&lt;var&gt;a&lt;/var&gt;&lt;const&gt;2&lt;/const&gt;&lt;op&gt;*&lt;/op&gt;&lt;/expr&gt;
 *     &lt;action type="toggle|tap|input|zoom|internal" min="0"&gt;variable, visu or command&lt;/action&gt;
 *     &lt;element ...&gt;                                  the elements of a group
 *   &lt;/element&gt;
 * &lt;/visualisation&gt;
 * </pre>
 * A tag that an element takes as a part (VisualElem.beginPart) routes the attributes and
 * expressions inside it to that part. Placeholders are written $name$.
 */
public class XMLVisuParser extends DefaultHandler
{
	private VisualListStore m_store;
	/**
	 * Created by the visualisation tag; parse needs it set, since it reads the language file from
	 * it afterwards.
	 */
	private VisualList      m_list     = null;
	/** The open elements, the innermost on top */
	private Stack           m_stElems  = new Stack();
	/** For each open element a Stack of its open parts, each {tag, part} */
	private Stack           m_stParts  = new Stack();
	/**
	 * Operands of the expr being read, non-null only between its start and end; while set, other
	 * tags open no parts.
	 */
	private Vector          m_vExpr    = null;
	private String          m_stExprName = null;
	private Attributes      m_attrAction = null;
	private int             m_nActionCode = -1;
	private StringBuffer    m_sbText   = new StringBuffer();

	public XMLVisuParser(VisualListStore store)
	{
		m_store = store;
	}

	public void parse(Reader reader) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
		// The language file's tables: .tlt/.vis texts by text id, .xml dynamic texts by prefix
		String stFile = m_list.getLanguageFile();
		// Without a language file or an online layer no texts are merged.
		Hashtable ht = (stFile == null || RenvaZa.getOnlineLayer() == null) ? null : RenvaZa.getOnlineLayer().uploadLanguageFile(stFile, m_list, true);
		if (ht != null)
			(stFile.toLowerCase().endsWith(".xml") ? m_list.getPrefixHashtables() : m_list.getLanguages()).putAll(ht);
		// The store receives the list only after its texts are merged.
		m_store.setVisualList(m_list);
	}

	/** The element kind of a type attribute; an unknown type is a plain element. */
	protected VisualElem createElement(String stType)
	{
		if (stType == null)
			return new VisualElem();
		if (stType.equalsIgnoreCase("group"))
			return new VisualGroup();
		if (stType.equalsIgnoreCase("reference"))
			return new VisualReference();
		if (stType.equalsIgnoreCase("trend"))
			return new VisualTrend();
		if (stType.equalsIgnoreCase("alarmtable"))
			return new VisualAlarmTable();
		return new VisualElem();
	}

	private VisualElem currentElem()
	{
		return m_stElems.empty() ? null : (VisualElem)m_stElems.peek();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		m_sbText.setLength(0);
		VisualElem ve = currentElem();
		if (qName.equalsIgnoreCase("visualisation"))
		{
			m_list = new VisualList(attributes.getValue("name"));
			String st = attributes.getValue("size");
			if (st != null)
				m_list.setSize(new Dimension(Integer.parseInt(st.substring(0, st.indexOf(',')).trim()), Integer.parseInt(st.substring(st.indexOf(',') + 1).trim())));
			st = attributes.getValue("background");
			if (st != null)
				m_list.setBackground(UtilFunctions.readColor(st));
			m_list.setLanguageFile(attributes.getValue("language-file"));
		}
		else if (qName.equalsIgnoreCase("element"))
		{
			VisualElem veNew = createElement(attributes.getValue("type"));
			// An element outside any other goes into the list, which needs the visualisation tag
			// to have come first.
			if (ve == null)
				m_list.addElement(veNew);
			else
				ve.addChild(veNew);
			m_stElems.push(veNew);
			// Each element gets its own part stack, popped together with it on its end tag, which
			// keeps both stacks the same depth.
			m_stParts.push(new Stack());
		}
		else if (qName.equalsIgnoreCase("expr"))
		{
			m_vExpr = new Vector();
			m_stExprName = attributes.getValue("name");
		}
		else if (qName.equalsIgnoreCase("action"))
		{
			m_nActionCode = Action.getActionCode(attributes.getValue("type"));
			// The attributes are copied because SAX may reuse the object after this callback; they
			// are applied once the end tag supplies the parameter text.
			m_attrAction = new org.xml.sax.helpers.AttributesImpl(attributes);
		}
		else if (ve != null && m_vExpr == null)
		{
			// Any other tag in an element, outside an expr, is offered to the element as a part;
			// when it returns null the tag is later read as a plain attribute.
			Object part = ve.beginPart(qName);
			if (part != null)
				((Stack)m_stParts.peek()).push(new Object[] { qName, part });
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		m_sbText.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		String stText = m_sbText.toString().trim();
		m_sbText.setLength(0);
		VisualElem ve = currentElem();
		// The innermost open part is looked up before any pop, so the end tag is handled against
		// the state in which its content was read.
		Stack stParts = m_stParts.empty() ? null : (Stack)m_stParts.peek();
		Object[] aPart = (stParts == null || stParts.empty()) ? null : (Object[])stParts.peek();
		Object part = (aPart == null) ? null : aPart[1];
		if (qName.equalsIgnoreCase("element"))
		{
			// Parts still open in the element are discarded with its part stack.
			m_stElems.pop();
			m_stParts.pop();
		}
		else if (m_vExpr != null && qName.equalsIgnoreCase("expr"))
		{
			// An expression inside an open part goes to that part, else to the element; one
			// outside every element is dropped.
			if (part != null)
				ve.setPartExpression(part, m_stExprName, m_vExpr);
			else if (ve != null)
				ve.setExpression(m_stExprName, m_vExpr);
			m_vExpr = null;
		}
		else if (m_vExpr != null)
		{
			if (qName.equalsIgnoreCase("var"))
				m_vExpr.addElement(new Variable(stText));
			else if (qName.equalsIgnoreCase("const"))
				m_vExpr.addElement(new Constant(stText));
			else if (qName.equalsIgnoreCase("op"))
				m_vExpr.addElement(new Operator(stText));
			else if (qName.equalsIgnoreCase("placeholder"))
				m_vExpr.addElement(new Placeholder(stText, ve));
		}
		else if (qName.equalsIgnoreCase("action"))
		{
			// An action with an unknown type, code -1, or outside any element is dropped.
			if (ve != null && m_nActionCode >= 0)
			{
				Action action = new Action(m_nActionCode, stText, ve);
				for (int i = 0; i < m_attrAction.getLength(); i++)
					action.setAttribute(m_attrAction.getQName(i), m_attrAction.getValue(i));
				ve.addAction(action);
			}
		}
		else if (aPart != null && aPart[0].equals(qName))
		{
			// Only the end tag named exactly like the innermost part's tag closes it; this
			// comparison is case-sensitive, unlike the other tag checks here.
			stParts.pop();
			ve.endPart(part);
		}
		else if (ve != null)
		{
			// A rect tag with text 10,10,100,30 gives setAttribute("rect", "10,10,100,30") on the
			// innermost part or the element.
			if (part != null)
				ve.setPartAttribute(part, qName, stText);
			else
				ve.setAttribute(qName, stText);
		}
	}
}
