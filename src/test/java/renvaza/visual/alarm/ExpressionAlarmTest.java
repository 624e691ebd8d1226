package renvaza.visual.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** checkAlarm of each alarm type, entering and leaving, with the state kept as the group does. */
public class ExpressionAlarmTest
{
	/** An alarm of iType with limit, target value and deadband. */
	private static ExpressionAlarm alarm(int iType, String stLimit, String stTarget, String stDeadband)
	{
		ExpressionAlarm a = new ExpressionAlarm();
		a.setAlarmType(iType);
		a.setExpressionValue(Alarm.AE_LIMIT, stLimit);
		a.setExpressionValue(Alarm.AE_TARGETVALUE, stTarget);
		a.setExpressionValue(Alarm.AE_DEADBAND, stDeadband);
		return a;
	}

	/** Checks the alarm with the value and applies the result to its state. */
	private static boolean check(ExpressionAlarm a, String stValue)
	{
		a.setExpressionValue(Alarm.AE_EXPRESSION, stValue);
		boolean b = a.checkAlarm();
		a.changeState(b ? Alarm.AS_INTO : Alarm.AS_OUTOF);
		return b;
	}

	@Test
	public void alarmsEnterAndLeave() throws Exception
	{
		ExpressionAlarm a = alarm(Alarm.AT_DIG0, "0", "0", "0");
		assertFalse(a.checkAlarm());  // no value yet
		assertTrue(check(a, "0"));
		assertFalse(check(a, "1"));
		a = alarm(Alarm.AT_DIG1, "0", "0", "0");
		assertTrue(check(a, "true"));
		assertFalse(check(a, "false"));

		// LO 10, deadband 2: in below 10, out above 12
		a = alarm(Alarm.AT_LO, "10", "0", "2");
		assertFalse(check(a, "10"));
		assertTrue(check(a, "9.5"));
		assertTrue(check(a, "11.5"));
		assertFalse(check(a, "12.5"));
		assertFalse(check(a, "11"));
		// LOLO 5 without deadband
		a = alarm(Alarm.AT_LOLO, "5", "0", "0");
		assertTrue(check(a, "4"));
		assertFalse(check(a, "5.5"));

		// deviation 10 from 50, deadband 2: in beyond 10, out within 8
		a = alarm(Alarm.AT_DEV_MINUS, "10", "50", "2");
		assertFalse(check(a, "41"));
		assertTrue(check(a, "39"));
		assertTrue(check(a, "42"));
		assertFalse(check(a, "43"));
		a = alarm(Alarm.AT_DEV_PLUS, "10", "50", "2");
		assertFalse(check(a, "39"));
		assertTrue(check(a, "61"));
		assertTrue(check(a, "58"));
		assertFalse(check(a, "57"));

		// ROC 20 per second, measured a second apart
		a = alarm(Alarm.AT_ROC, "20", "0", "0");
		assertFalse(check(a, "0"));
		Thread.sleep(1000);
		assertTrue(check(a, "50"));
		assertTrue(check(a, "50"));
		Thread.sleep(1000);
		assertFalse(check(a, "55"));
		assertEquals(Alarm.AS_OUTOF, a.getState());
	}
}
