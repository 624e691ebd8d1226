package renvaza.communication;

/**
 * Raised when a file of the web server can not be read or parsed.
 */
public class OnlineLayerException extends Exception
{
}
