package renvaza.util;

import java.util.Hashtable;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VarLocation;
import renvaza.visual.VisualElem;

/**
 * The actions of an element or a key binding, run in their order.
 */
public class Actionlist
{
	private Vector m_vActions = new Vector();

	public Actionlist()
	{
	}

	public void addAction(Action action)
	{
		m_vActions.addElement(action);
	}

	public Action getAction(int i)
	{
		return (Action)m_vActions.elementAt(i);
	}

	public int size()
	{
		return m_vActions.size();
	}

	public void execute(RenvaZa renvaZa, VisualElem ve, boolean bPressed)
	{
		for (int i = 0; i < m_vActions.size(); i++)
			getAction(i).execute(renvaZa, ve, bPressed);
	}

	/**
	 * Adds the variables that the actions write to the symbol table; an action's attribute enum
	 * ("RED,GREEN,BLUE") declares its variable an enum with these names.
	 */
	public void collectSymbols(Hashtable htSymbols)
	{
		for (int i = 0; i < m_vActions.size(); i++)
		{
			String stVariable = getAction(i).getVariable();
			VisualElem.addSymbol(htSymbols, stVariable);
			String stEnum = getAction(i).getAttribute("enum", null);
			if (stEnum != null && stVariable != null)
				((VarLocation)htSymbols.get(stVariable.toLowerCase())).setEnumNames(stEnum);
		}
	}

	public Actionlist clone(VisualElem ve)
	{
		Actionlist al = new Actionlist();
		for (int i = 0; i < m_vActions.size(); i++)
			al.addAction(getAction(i).clone(ve));
		return al;
	}
}
