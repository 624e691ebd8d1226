package renvaza;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.visual.VisualElem;
import renvaza.visual.alarm.AlarmGroupList;

/**
 * A parsed visualisation: its name, its elements (those of the master part are marked), the
 * symbol table (lower-case name to VarLocation) that monitoring reads, the language tables and
 * the files it was loaded from with their dates.
 */
public class VisualList implements Cloneable
{
	private String    m_stName;
	private Vector    m_vElements      = new Vector();
	private Hashtable m_htSymbols      = new Hashtable();
	private Hashtable m_htLanguages    = new Hashtable();
	private Hashtable m_htPrefixHashtables = new Hashtable();
	private Hashtable m_htCurrentVisuFiles = new Hashtable();
	private String    m_stCurrentDate  = "";
	private String    m_stLanguageFile = null;
	private Dimension m_dSize          = new Dimension(640, 480);
	private Color     m_cBackground    = Color.white;
	/** The element that embeds this list (VisualReference or VisualGroup), null for a visu */
	private Object    m_oOwner         = null;

	public VisualList(String stName)
	{
		m_stName = stName;
	}

	public String getName()
	{
		return m_stName;
	}

	public void addElement(VisualElem ve)
	{
		ve.setMyList(this);
		m_vElements.addElement(ve);
	}

	public Vector getElements()
	{
		return m_vElements;
	}

	public Object getOwner()
	{
		return m_oOwner;
	}

	public void setOwner(Object oOwner)
	{
		m_oOwner = oOwner;
	}

	public Hashtable getSymbols()
	{
		return m_htSymbols;
	}

	public Hashtable getLanguages()
	{
		return m_htLanguages;
	}

	public Hashtable getPrefixHashtables()
	{
		return m_htPrefixHashtables;
	}

	public Hashtable getCurrentVisuFiles()
	{
		return m_htCurrentVisuFiles;
	}

	public void setCurrentVisuFiles(Hashtable ht)
	{
		m_htCurrentVisuFiles = ht;
	}

	public void setCurrentDate(String stDate)
	{
		m_stCurrentDate = stDate;
	}

	public String getCurrentDate()
	{
		return m_stCurrentDate;
	}

	public String getLanguageFile()
	{
		return m_stLanguageFile;
	}

	public void setLanguageFile(String stFile)
	{
		m_stLanguageFile = stFile;
	}

	public Dimension getSize()
	{
		return m_dSize;
	}

	public void setSize(Dimension d)
	{
		m_dSize = d;
	}

	public Color getBackground()
	{
		return m_cBackground;
	}

	public void setBackground(Color c)
	{
		m_cBackground = c;
	}

	/**
	 * Copy with its own elements, whose expressions are bound to the copy, and a symbol table of
	 * its own.
	 */
	public Object clone()
	{
		VisualList list = new VisualList(m_stName);
		list.m_htLanguages = m_htLanguages;
		list.m_htPrefixHashtables = m_htPrefixHashtables;
		list.m_htCurrentVisuFiles = m_htCurrentVisuFiles;
		list.m_stCurrentDate = m_stCurrentDate;
		list.m_stLanguageFile = m_stLanguageFile;
		list.m_dSize = m_dSize;
		list.m_cBackground = m_cBackground;
		for (int i = 0; i < m_vElements.size(); i++)
		{
			VisualElem ve = ((VisualElem)m_vElements.elementAt(i)).cloneElem(list);
			if (ve != null)
				list.m_vElements.addElement(ve);
		}
		return list;
	}

	/** Removes the elements of the master part. */
	public void removeMaster()
	{
		for (int i = m_vElements.size() - 1; i >= 0; i--)
		{
			if (((VisualElem)m_vElements.elementAt(i)).isMaster())
				m_vElements.removeElementAt(i);
		}
	}

	/**
	 * Rebuilds the symbol table from the elements. The zoom symbols (name to VarLocation), handed
	 * on by the visu that zoomed here, are taken over first.
	 * @param htPlaceholders  unused for a visu shown on its own; placeholders resolve through
	 *                        their owners
	 */
	public void updateSymbols(Hashtable htSymbols, Hashtable htPlaceholders, Hashtable htSymbolsZoom)
	{
		m_htSymbols = (htSymbols != null) ? htSymbols : new Hashtable();
		if (htSymbolsZoom != null)
		{
			for (Enumeration e = htSymbolsZoom.keys(); e.hasMoreElements();)
			{
				Object oKey = e.nextElement();
				if (htSymbolsZoom.get(oKey) instanceof VarLocation)
					m_htSymbols.put(oKey.toString().toLowerCase(), htSymbolsZoom.get(oKey));
			}
		}
		collectSymbols(m_htSymbols);
	}

	/** Adds the variables of the elements to the symbol table. */
	public void collectSymbols(Hashtable htSymbols)
	{
		for (int i = 0; i < m_vElements.size(); i++)
			((VisualElem)m_vElements.elementAt(i)).collectSymbols(htSymbols);
	}

	/** @return the topmost element that takes the input at p, null if none */
	public VisualElem getInputElement(Point p)
	{
		for (int i = m_vElements.size() - 1; i >= 0; i--)
		{
			VisualElem ve = ((VisualElem)m_vElements.elementAt(i)).getInputElement(p);
			if (ve != null)
				return ve;
		}
		return null;
	}

	/** The states of the elements, to find a change. */
	public String getState()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_vElements.size(); i++)
			sb.append(((VisualElem)m_vElements.elementAt(i)).getState()).append(';');
		return sb.toString();
	}

	public void paint(Graphics g)
	{
		for (int i = 0; i < m_vElements.size(); i++)
			((VisualElem)m_vElements.elementAt(i)).paint(g);
	}

	/** The trends of the elements take their samples. */
	public void sample()
	{
		for (int i = 0; i < m_vElements.size(); i++)
			((VisualElem)m_vElements.elementAt(i)).sample();
	}

	public void invalidateAllElements()
	{
		for (int i = 0; i < m_vElements.size(); i++)
			((VisualElem)m_vElements.elementAt(i)).invalidate();
	}

	/** The visu is no longer shown; its elements hold nothing to release. */
	public void visuUnloaded()
	{
	}

	/** Adds the paths of all alarm groups: their alarms are checked whatever visu is shown. */
	public void getAlarmGroupLists(Vector vGroups)
	{
		AlarmGroupList agl = RenvaZa.getAlarmConfig().getAlarmGroups();
		for (int i = 0; i < agl.getCount(); i++)
			vGroups.addElement(agl.getAlarmGroupByIndex(i).getPath());
	}
}
