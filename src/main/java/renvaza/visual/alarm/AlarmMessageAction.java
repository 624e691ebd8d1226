package renvaza.visual.alarm;

/**
 * Alarm action that shows its message.
 */
public class AlarmMessageAction extends AlarmAction
{
	public void doAction(Alarm aq)
	{
	}
}
