package renvaza.util;

/**
 * Receiver of the ticks of a MyTimer; id is the timer's type.
 */
public interface TimerClient
{
	public void callTimerEvent(int id);
}
