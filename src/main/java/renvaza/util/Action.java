package renvaza.util;

import java.util.Hashtable;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VarLocation;
import renvaza.expression.ExpressionType;
import renvaza.expression.Placeholder;
import renvaza.expression.Variable;
import renvaza.visual.VisualElem;

/**
 * One input action of an element or a key binding. Its parameter is a variable (toggle, tap,
 * input), a visu name (zoom) or a command (internal).
 */
public class Action
{
	public static final int TOGGLE   = 0;
	public static final int TAP      = 1;
	public static final int INPUT    = 2;
	public static final int ZOOM     = 3;
	public static final int INTERNAL = 4;

	/** The write of the last tap */
	private static WriteThread s_wtTap = null;

	private int           m_nAction;
	private String        m_stParam;
	/** The variable of toggle, tap and input: a Variable or a Placeholder */
	private ExpressionType m_etVariable = null;
	/** Further settings such as min and max of an input */
	private Hashtable     m_htAttributes = new Hashtable();

	public Action(int nAction, String stParam, VisualElem ve)
	{
		m_nAction = nAction;
		m_stParam = stParam.trim();
		if (nAction == TOGGLE || nAction == TAP || nAction == INPUT)
		{
			if (m_stParam.indexOf('$') >= 0)
				m_etVariable = new Placeholder(m_stParam, ve);
			else
				m_etVariable = new Variable(m_stParam);
		}
	}

	/** toggle, tap, input, zoom or internal to the action code; -1 if unknown */
	public static int getActionCode(String stType)
	{
		String[] stTypes = { "toggle", "tap", "input", "zoom", "internal" };
		for (int i = 0; i < stTypes.length; i++)
		{
			if (stTypes[i].equalsIgnoreCase(stType.trim()))
				return i;
		}
		return -1;
	}

	public void setAttribute(String stName, String stValue)
	{
		m_htAttributes.put(stName.toLowerCase(), stValue);
	}

	public String getAttribute(String stName, String stDefault)
	{
		String st = (String)m_htAttributes.get(stName.toLowerCase());
		return (st == null) ? stDefault : st;
	}

	/** @return the variable written by the action, null for zoom and internal */
	public String getVariable()
	{
		if (m_etVariable instanceof Variable)
			return ((Variable)m_etVariable).getVariable();
		return null;
	}

	public Action clone(VisualElem ve)
	{
		Action action = new Action(m_nAction, m_stParam, ve);
		action.m_htAttributes = m_htAttributes;
		return action;
	}

	/** Runs the action for a press (bPressed) or a release of the element. */
	public void execute(RenvaZa renvaZa, VisualElem ve, boolean bPressed)
	{
		String stParam = (m_etVariable != null) ? getVariable() : m_stParam;
		if (m_nAction == INPUT)
		{
			if (bPressed)
				openInput(renvaZa, ve, stParam);
			return;
		}
		doAction(renvaZa, m_nAction, null, null, stParam, ve, bPressed);
	}

	/**
	 * Opens the input for the variable stVariable, as the attribute kind says: numpad, keypad or
	 * text (the inline field over the element). Without kind numbers take the numpad, all else
	 * the inline field.
	 */
	private void openInput(RenvaZa renvaZa, VisualElem ve, String stVariable)
	{
		VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(stVariable);
		if (varLoc == null)
			return;
		int nType = varLoc.getType();
		boolean bNumber = (nType >= 1 && nType <= 6) || (nType >= 14 && nType <= 17) || nType == 22;
		String stKind = getAttribute("kind", bNumber ? "numpad" : "text");
		boolean bPassword = getAttribute("password", "false").equals("true");
		Vector v = new Vector();
		v.addElement(getAttribute("title", stVariable));
		if (stKind.equals("keypad"))
		{
			v.addElement(varLoc.getValue());
			v.addElement(new Boolean(bPassword));
			v.addElement(null);
			v.addElement(varLoc);
			renvaZa.openPanel(BasicPanel.KEYPAD, v);
		}
		else if (stKind.equals("text"))
			renvaZa.openTextField(ve, stVariable, varLoc, getAttribute("min", ""), getAttribute("max", ""), bPassword);
		else
		{
			v.addElement(getAttribute("min", ""));
			v.addElement(getAttribute("max", ""));
			v.addElement(varLoc.getValue());
			v.addElement(varLoc);
			v.addElement(new Boolean(bPassword));
			renvaZa.openPanel(BasicPanel.NUMPAD, v);
		}
	}

	/**
	 * Runs an action.
	 * @param renvaZa         the program
	 * @param nAction         TOGGLE, TAP, INPUT, ZOOM or INTERNAL
	 * @param htPlaceholders  placeholder values for the visu zoomed to, or null
	 * @param htSymbolsZoom   symbols handed on to the visu zoomed to, or null
	 * @param stParam         the variable, the visu or the command
	 * @param ve              the element, null for the PLC's CurrentVisu and key bindings
	 * @param bPressed        true on press, false on release
	 */
	public static void doAction(RenvaZa renvaZa, int nAction, Hashtable htPlaceholders, Hashtable htSymbolsZoom, String stParam, VisualElem ve, boolean bPressed)
	{
		switch (nAction)
		{
			case TOGGLE:
				if (bPressed)
				{
					VarLocation varLoc = RenvaZa.getOnlineLayer().getVarLocation(stParam);
					if (varLoc != null)
					{
						Number n = varLoc.getValueAsNumberObject();
						boolean bOn = n != null && n.doubleValue() != 0.0;
						new WriteThread(renvaZa, RenvaZa.getOnlineLayer(), stParam, bOn ? "0" : "1").start();
					}
				}
				break;
			case TAP:
				// the 0 of the release waits for the 1 of the press
				try
				{
					if (!bPressed && s_wtTap != null)
						s_wtTap.join();
				}
				catch (InterruptedException ex)
				{
				}
				s_wtTap = new WriteThread(renvaZa, RenvaZa.getOnlineLayer(), stParam, bPressed ? "1" : "0");
				s_wtTap.start();
				break;
			case ZOOM:
				// on the release, as the PLC's CurrentVisu check calls it
				if (!bPressed)
					renvaZa.loadVisualisation(stParam, htPlaceholders, htSymbolsZoom, renvaZa, false, "");
				break;
			case INTERNAL:
				if (bPressed)
					doInternal(renvaZa, stParam);
				break;
			default:
				break;
		}
	}

	/** The internal commands and the dialog kinds they open; "config" opens the diagnostics */
	private static final String[] INTERNAL_COMMANDS = { "changeuserlevel", "changepassword", "fileopen", "filesave", "loginconfig", "language" };
	private static final int[]    INTERNAL_PANELS   = { BasicPanel.CHANGE_USER_LEVEL, BasicPanel.CHANGE_PASSWORD, BasicPanel.FILE_OPEN,
	                                                    BasicPanel.FILE_SAVE, BasicPanel.LOGIN_CONFIG, BasicPanel.LANGUAGE_DIALOG };

	/** Runs an internal command: opens its dialog, each kind fetching what it shows. */
	private static void doInternal(RenvaZa renvaZa, String stCommand)
	{
		if (stCommand.equalsIgnoreCase("config"))
		{
			RenvaZa.getOnlineLayer().openConfig();
			return;
		}
		for (int i = 0; i < INTERNAL_COMMANDS.length; i++)
		{
			if (INTERNAL_COMMANDS[i].equalsIgnoreCase(stCommand))
				renvaZa.openPanel(INTERNAL_PANELS[i], new Vector());
		}
	}
}
