/*
 * Builds an AlarmConfig from an alarm XML file through SAX callbacks. startElement opens an
 * AlarmClass, AlarmGroup, ExpressionAlarm, message action or expression, and clears the text
 * buffer. characters collects text, and endElement files it into whichever object is open,
 * checking expression, action, alarm, group end, class and then the format tags, in that order.
 * Alarms and actions are added to the open group when they close, so they must sit inside an
 * alarm-group. The variables of every expression are gathered into one symbol table, which is
 * handed to the config once the whole document has been read.
 */
package renvaza.parser;

import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import renvaza.expression.Constant;
import renvaza.expression.Operator;
import renvaza.expression.Variable;
import renvaza.util.UtilFunctions;
import renvaza.visual.VisualElem;
import renvaza.visual.alarm.Alarm;
import renvaza.visual.alarm.AlarmAction;
import renvaza.visual.alarm.AlarmClass;
import renvaza.visual.alarm.AlarmConfig;
import renvaza.visual.alarm.AlarmGroup;
import renvaza.visual.alarm.AlarmMessageAction;
import renvaza.visual.alarm.ExpressionAlarm;

/**
 * Reads alm_ini.xml into the alarm configuration:
 * <pre>
 * &lt;alarm-ini&gt;
 *   &lt;date-format&gt;dd.MM.yyyy&lt;/date-format&gt;  &lt;time-format&gt;HH:mm:ss&lt;/time-format&gt;
 *   &lt;alarm-class id="1" name="Error"&gt;
 *     &lt;fg-color state="INTO"&gt;255,255,255&lt;/fg-color&gt;  &lt;bg-color state="INTO"&gt;255,0,0&lt;/bg-color&gt;
 *     &lt;bitmap state="INTO"&gt;alarm.bmp&lt;/bitmap&gt;          states INTO, ACK, OUTOF
 *   &lt;/alarm-class&gt;
 *   &lt;alarm-group path="Plant/Boiler"&gt;
 *     &lt;alarm&gt;
 *       &lt;id&gt;1&lt;/id&gt; &lt;type&gt;HI&lt;/type&gt; &lt;class&gt;Error&lt;/class&gt; &lt;priority&gt;1&lt;/priority&gt;
 *       &lt;message&gt;Too hot&lt;/message&gt; &lt;text-id&gt;1&lt;/text-id&gt;
 *       &lt;expr name="expression"&gt;&lt;var&gt;temp&lt;/var&gt;&lt;/expr&gt;   also limit, target-value,
 *       &lt;expr name="limit"&gt;&lt;const&gt;50&lt;/const&gt;&lt;/expr&gt;       deadband, deactivation, ack
 *     &lt;/alarm&gt;
 *     &lt;alarmaction type="message"&gt;
 *       &lt;alarmaction-alarm-event-flag&gt;1&lt;/alarmaction-alarm-event-flag&gt;
 *       &lt;alarmaction-message&gt;Boiler too hot&lt;/alarmaction-message&gt;
 *     &lt;/alarmaction&gt;
 *   &lt;/alarm-group&gt;
 * &lt;/alarm-ini&gt;
 * </pre>
 * Types: DIG=0, DIG=1, LOLO, LO, HI, HIHI, DEV-, DEV+, ROC (limit per second). Expressions are
 * postfix as in the visu files; their variables become the alarm symbols.
 */
public class XMLAlarmIniParser extends DefaultHandler
{
	/**
	 * The position of a name here is the slot passed to setAlarmExpression, e.g. "limit" is slot
	 * 1.
	 */
	private static final String[] EXPRESSION_NAMES = { "expression", "limit", "target-value", "deadband", "deactivation", "ack" };

	private AlarmConfig  m_alarmConfig;
	/**
	 * Filled by every var element; it reaches the config only after a parse that does not throw.
	 */
	private Hashtable    m_htSymbols = new Hashtable();
	private AlarmClass   m_class     = null;
	private AlarmGroup   m_group     = null;
	private Alarm        m_alarm     = null;
	private AlarmAction  m_action    = null;
	private Vector       m_vExpr     = null;
	private int          m_iExpr     = 0;
	/**
	 * Overwritten at each start tag, so at a leaf's end tag it holds that leaf's own state
	 * attribute.
	 */
	private String       m_stState   = null;
	/**
	 * Cleared at each start and end tag, so only the text after the last child tag counts.
	 */
	private StringBuffer m_sbText    = new StringBuffer();

	public XMLAlarmIniParser(AlarmConfig alarmConfig)
	{
		m_alarmConfig = alarmConfig;
	}

	public void parse(Reader reader) throws Exception
	{
		// Returns only after the whole document has gone through the callbacks below.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), this);
		m_alarmConfig.setSymbols(m_htSymbols);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		m_sbText.setLength(0);
		m_stState = attributes.getValue("state");
		if (qName.equalsIgnoreCase("alarm-class"))
		{
			m_class = new AlarmClass();
			// A missing id attribute throws a NullPointerException and a non-numeric one a
			// NumberFormatException, either of which ends the parse.
			m_class.setID(Integer.parseInt(attributes.getValue("id").trim()));
			m_class.setName(attributes.getValue("name"));
		}
		else if (qName.equalsIgnoreCase("alarm-group"))
			m_group = new AlarmGroup(m_alarmConfig, attributes.getValue("path"));
		else if (qName.equalsIgnoreCase("alarm"))
			m_alarm = new ExpressionAlarm();
		else if (qName.equalsIgnoreCase("alarmaction"))
			m_action = "message".equalsIgnoreCase(attributes.getValue("type")) ? new AlarmMessageAction() : null;
		else if (qName.equalsIgnoreCase("expr"))
		{
			m_vExpr = new Vector();
			m_iExpr = 0;
			// A missing or unknown name leaves m_iExpr equal to the array length (6), so the
			// expression is read but later dropped.
			while (m_iExpr < EXPRESSION_NAMES.length && !EXPRESSION_NAMES[m_iExpr].equalsIgnoreCase(attributes.getValue("name")))
				m_iExpr++;
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		m_sbText.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		String stText = m_sbText.toString().trim();
		m_sbText.setLength(0);
		// An open expression takes its tags first, so its var, const and op never reach the alarm
		// branch below.
		if (m_vExpr != null)
		{
			if (qName.equalsIgnoreCase("var"))
			{
				// The name is lower-cased here, and getVariable drops a leading dot before the
				// name is added as a symbol.
				Variable var = new Variable(stText);
				VisualElem.addSymbol(m_htSymbols, var.getVariable());
				m_vExpr.addElement(var);
			}
			else if (qName.equalsIgnoreCase("const"))
				m_vExpr.addElement(new Constant(stText));
			else if (qName.equalsIgnoreCase("op"))
				m_vExpr.addElement(new Operator(stText));
			else if (qName.equalsIgnoreCase("expr"))
			{
				// The expression goes to the open alarm, so expr must be nested inside an alarm.
				if (m_iExpr < EXPRESSION_NAMES.length)
					m_alarm.setAlarmExpression(m_vExpr, m_iExpr);
				m_vExpr = null;
			}
		}
		else if (m_action != null)
		{
			if (qName.equalsIgnoreCase("alarmaction"))
			{
				m_group.addAction(m_action);
				m_action = null;
			}
			else
				m_action.setAttribute(qName, stText);
		}
		else if (m_alarm != null)
		{
			if (qName.equalsIgnoreCase("alarm"))
			{
				m_group.addAlarm(m_alarm);
				m_alarm = null;
			}
			else if (qName.equalsIgnoreCase("id"))
			{
				// The same id number serves as both the alarm ID and its index.
				m_alarm.setAlarmID(Integer.parseInt(stText));
				m_alarm.setIndex(Integer.parseInt(stText));
			}
			else if (qName.equalsIgnoreCase("type"))
				m_alarm.setAlarmType(m_alarm.getAlarmTypeFromString(stText));
			else if (qName.equalsIgnoreCase("class"))
				m_alarm.setAlarmClass(m_alarmConfig.getAlarmClasses().getAlarmClassByName(stText));
			else if (qName.equalsIgnoreCase("priority"))
				m_alarm.setPriority(Integer.parseInt(stText));
			else if (qName.equalsIgnoreCase("message"))
				m_alarm.setMessage(stText);
			else if (qName.equalsIgnoreCase("text-id"))
				m_alarm.setTextId(Integer.parseInt(stText));
		}
		else if (qName.equalsIgnoreCase("alarm-group"))
		{
			// Reached only when no alarm or action is still open inside the group.
			m_alarmConfig.addAlarmGroup(m_group);
			m_group = null;
		}
		else if (m_class != null)
		{
			if (qName.equalsIgnoreCase("alarm-class"))
			{
				m_alarmConfig.addAlarmClass(m_class);
				m_class = null;
			}
			else if (m_stState != null)
			{
				// A fresh alarm is used only to turn the state text (INTO, ACK, OUTOF) into its
				// number.
				int iState = new ExpressionAlarm().getStateFromString(m_stState.trim());
				if (qName.equalsIgnoreCase("fg-color"))
					m_class.setFGColor(iState, UtilFunctions.readColor(stText));
				else if (qName.equalsIgnoreCase("bg-color"))
					m_class.setBGColor(iState, UtilFunctions.readColor(stText));
				else if (qName.equalsIgnoreCase("bitmap"))
					m_class.setBitmap(iState, stText);
			}
		}
		else if (qName.equalsIgnoreCase("date-format"))
			m_alarmConfig.setDateFormat(stText);
		else if (qName.equalsIgnoreCase("time-format"))
			m_alarmConfig.setTimeFormat(stText);
	}
}
