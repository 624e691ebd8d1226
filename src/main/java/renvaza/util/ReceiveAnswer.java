package renvaza.util;

/**
 * Receiver of a message box answer: 1 means yes, 0 means no.
 */
public interface ReceiveAnswer
{
	public void receiveAnswer(int nAnswer);
}
