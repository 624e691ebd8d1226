/*
 * Holds one key binding: the modifier mask and key code that trigger it, an action number, an
 * expression vector and the Actionlist to run. toString gives a one-line dump such as "Modifiers:2
 * Key:65 Action:1 Expr:null".
 */
package renvaza.util;

import java.util.Vector;

public class KeyInfo
{
    private int m_nModifiers;
    private int m_nKey;
    private int m_nAction;
    /**
     * Stays null until setExpression is called; the caller's vector is stored as given, so the
     * caller's later changes show through.
     */
    private Vector m_vExpression;
    /**
     * Created with the object and never replaced, so callers fill the list returned by
     * getActionList in place.
     */
    private Actionlist m_alExecuteList = new Actionlist();


    public int getModifiers()
    {
        return m_nModifiers;
    }
    public void setModifiers(int modifiers)
    {
        m_nModifiers = modifiers;
    }
    public int getKey()
    {
        return m_nKey;
    }
    public void setKey(int key)
    {
        m_nKey = key;
    }
    public int getAction()
    {
        return m_nAction;
    }
    public void setAction(int action)
    {
        m_nAction = action;
    }
    public Vector getExpression()
    {
        return m_vExpression;
    }
    public void setExpression(Vector expression)
    {
        m_vExpression = expression;
    }
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        str.append("Modifiers:" + m_nModifiers);
        str.append(" Key:" + m_nKey);
        str.append(" Action:" + m_nAction);
        str.append(" Expr:" + m_vExpression);
        return str.toString();
    }

    /**
     * Action list with the different actions to execute
     */
    public Actionlist getActionList()
    {
        return m_alExecuteList;
    }
}
