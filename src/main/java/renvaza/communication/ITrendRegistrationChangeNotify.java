package renvaza.communication;

/**
 * Is told when a trend variable is registered, so that the monitoring request is rebuilt.
 */
public interface ITrendRegistrationChangeNotify
{
	public void notifyRegistryChange();
}
