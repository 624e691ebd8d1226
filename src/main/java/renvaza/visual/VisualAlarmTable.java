package renvaza.visual;

import renvaza.visual.alarm.AlarmGroup;

/**
 * A table of the alarms of one alarm group.
 */
public class VisualAlarmTable extends VisualElem
{
	public AlarmGroup getAlarmGroup()
	{
		return null;
	}
}
