package renvaza.parser;

import java.io.Reader;

import renvaza.visual.alarm.AlarmConfig;

/**
 * Reads alm_ini.xml into the alarm configuration.
 */
public class XMLAlarmIniParser
{
	private AlarmConfig m_alarmConfig;

	public XMLAlarmIniParser(AlarmConfig alarmConfig)
	{
		m_alarmConfig = alarmConfig;
	}

	public void parse(Reader reader) throws Exception
	{
	}
}
