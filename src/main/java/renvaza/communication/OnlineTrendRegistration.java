package renvaza.communication;

import java.util.Enumeration;
import java.util.Hashtable;

import renvaza.VarLocation;

/**
 * The variables of the trends, monitored besides the visu's symbols even when no element of the
 * visu shows them.
 */
public class OnlineTrendRegistration
{
	private Hashtable m_htVariables = new Hashtable();
	private ITrendRegistrationChangeNotify m_notify = null;

	public OnlineTrendRegistration()
	{
	}

	public void setNotificationClient(ITrendRegistrationChangeNotify notify)
	{
		m_notify = notify;
	}

	/** Registers a variable; the notification client is told of a new one. */
	public void registerVariable(String stName, VarLocation varLoc)
	{
		if (!m_htVariables.containsKey(stName))
		{
			m_htVariables.put(stName, varLoc);
			if (m_notify != null)
				m_notify.notifyRegistryChange();
		}
	}

	public boolean isRegistered(String stName)
	{
		return m_htVariables.containsKey(stName);
	}

	public VarLocation getVarlocation(String stName)
	{
		return (VarLocation)m_htVariables.get(stName);
	}

	/**
	 * Puts the registered variables into a symbol table (lower-case name to VarLocation), in place
	 * of the table's own, so that the one that getVarLocation finds first is monitored.
	 */
	public void addToTable(Hashtable htSymbols)
	{
		for (Enumeration e = m_htVariables.keys(); e.hasMoreElements();)
		{
			String stName = (String)e.nextElement();
			htSymbols.put(stName.toLowerCase(), m_htVariables.get(stName));
		}
	}
}
