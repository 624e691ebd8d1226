package renvaza.visual.alarm;

import renvaza.RenvaZa;

/**
 * Alarm action that shows its message in a message box.
 */
public class AlarmMessageAction extends AlarmAction
{
	public void doAction(Alarm alarm)
	{
		RenvaZa.getInstance().openOKMessageBox(getMessage());
	}
}
