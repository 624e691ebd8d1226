package renvaza.visual.database;

/**
 * Store of the alarm events.
 */
public interface Database
{
}
