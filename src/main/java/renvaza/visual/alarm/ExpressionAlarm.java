package renvaza.visual.alarm;

import java.util.Hashtable;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.communication.OnlineLayer;
import renvaza.expression.Constant;
import renvaza.expression.ExpressionType;
import renvaza.expression.Variable;
import renvaza.visual.VisualElem;

/**
 * The alarm that alm_ini.xml defines: its expressions (AE_EXPRESSION..AE_ACK) are postfix
 * Vectors of ExpressionType, whose variables are found through the alarm symbols.
 */
public class ExpressionAlarm extends Alarm
{
	private Vector[]   m_avExpressions = new Vector[AE_MAX];
	private String     m_stGroupPath   = null;
	private AlarmGroup m_agGroup       = null;
	// ROC: value and time of the last sample and the rate per second measured then
	private double     m_dRocValue;
	private long       m_lRocTime      = 0;
	private double     m_dRate         = 0;

	/**
	 * @return the value of the expression iIndex, NaN if it is missing or has no number yet
	 */
	public double getExpressionValue(int iIndex)
	{
		ExpressionType et = ExpressionType.evaluate(m_avExpressions[iIndex]);
		Number n = (et == null) ? null : et.getNumberValue();
		return (n == null) ? Double.NaN : n.doubleValue();
	}

	public void setAlarmExpression(Vector vLimits, int iIndex)
	{
		m_avExpressions[iIndex] = vLimits;
		if (iIndex == AE_EXPRESSION)
		{
			String st = "";
			for (int i = 0; i < vLimits.size(); i++)
				st += ((i > 0) ? " " : "") + vLimits.elementAt(i);
			setAlarmExpressionString(st);
		}
	}

	/**
	 * Sets the expression iIndex to the constant st, as a stored record gives it.
	 */
	protected void setExpressionValue(int i, String st)
	{
		Vector v = new Vector();
		v.addElement(new Constant(st));
		m_avExpressions[i] = v;
	}

	/**
	 * The alarm condition. An alarm in INTO or ACK stays in while its value is within the
	 * deadband of the limit: HI/HIHI above limit - deadband, LO/LOLO below limit + deadband,
	 * DEV-/DEV+ while the deviation from the target value is above limit - deadband. ROC is the
	 * rate of change per second, measured at least a second apart.
	 */
	public boolean checkAlarm()
	{
		double dValue = getExpressionValue(AE_EXPRESSION);
		if (Double.isNaN(dValue))
			return false;
		boolean bIn = getState() == AS_INTO || getState() == AS_ACK;
		double dLimit = getExpressionValue(AE_LIMIT);
		double dDeadband = getExpressionValue(AE_DEADBAND);
		if (Double.isNaN(dDeadband) || !bIn)
			dDeadband = 0;
		double dDeviation;
		switch (getAlarmType())
		{
			case AT_DIG0:
				return dValue == 0;
			case AT_DIG1:
				return dValue != 0;
			case AT_LOLO:
			case AT_LO:
				return bIn ? dValue <= dLimit + dDeadband : dValue < dLimit;
			case AT_HI:
			case AT_HIHI:
				return bIn ? dValue >= dLimit - dDeadband : dValue > dLimit;
			case AT_DEV_MINUS:
				dDeviation = getExpressionValue(AE_TARGETVALUE) - dValue;
				break;
			case AT_DEV_PLUS:
				dDeviation = dValue - getExpressionValue(AE_TARGETVALUE);
				break;
			case AT_ROC:
			{
				long lNow = System.currentTimeMillis();
				if (m_lRocTime == 0)
				{
					m_lRocTime = lNow;
					m_dRocValue = dValue;
				}
				else if (lNow - m_lRocTime >= 1000)
				{
					m_dRate = Math.abs(dValue - m_dRocValue) * 1000.0 / (lNow - m_lRocTime);
					m_lRocTime = lNow;
					m_dRocValue = dValue;
				}
				dDeviation = m_dRate;
				break;
			}
			default:
				return false;
		}
		return bIn ? dDeviation >= dLimit - dDeadband : dDeviation > dLimit;
	}

	/** @return true while the deactivation expression is true */
	public boolean isDeactivated()
	{
		double d = getExpressionValue(AE_DEACTIVATION);
		return !Double.isNaN(d) && d != 0;
	}

	/** The operator's or the PLC's acknowledgement, applied and recorded by the group. */
	public void acknowledge()
	{
		AlarmGroup ag = getAlarmGroup();
		if (ag != null)
			ag.acknowledge(this);
	}

	/**
	 * Appends the variables of the expressions that are not yet in vKeys: the lower-case name and
	 * the VarLocation of htSymbols (the alarm symbols), which the current visu's symbols share.
	 */
	public void getSymbolsFromAlarm(Hashtable htSymbols, Vector vKeys, Vector vValues)
	{
		for (int i = 0; i < AE_MAX; i++)
		{
			Vector vExpr = m_avExpressions[i];
			for (int j = 0; vExpr != null && j < vExpr.size(); j++)
			{
				if (!(vExpr.elementAt(j) instanceof Variable))
					continue;
				String stKey = ((Variable)vExpr.elementAt(j)).getVariable();
				if (vKeys.contains(stKey))
					continue;
				VisualElem.addSymbol(htSymbols, stKey);
				VarLocation varLoc = (VarLocation)htSymbols.get(stKey);
				// the alarm's entry, read in every visu, serves the visu on screen too
				VisualList vlCurrent = OnlineLayer.getCurrentVisualList();
				if (vlCurrent != null && vlCurrent.getSymbols().containsKey(stKey))
					vlCurrent.getSymbols().put(stKey, varLoc);
				vKeys.addElement(stKey);
				vValues.addElement(varLoc);
			}
		}
	}

	public void setAlarmGroup(String stSource)
	{
		m_stGroupPath = stSource;
		m_agGroup = null;
	}

	public AlarmGroup loadAlarmGroup()
	{
		return RenvaZa.getAlarmConfig().getAlarmGroups().getAlarmGroupByPath(m_stGroupPath);
	}

	public AlarmGroup getAlarmGroup()
	{
		if (m_agGroup == null && m_stGroupPath != null)
			m_agGroup = loadAlarmGroup();
		return m_agGroup;
	}
}
