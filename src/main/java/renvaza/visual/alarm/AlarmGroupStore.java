package renvaza.visual.alarm;

/**
 * Something that belongs to an alarm group, found by the group's path.
 */
public interface AlarmGroupStore
{
	public void setAlarmGroup(String stSource);

	public AlarmGroup getAlarmGroup();
}
