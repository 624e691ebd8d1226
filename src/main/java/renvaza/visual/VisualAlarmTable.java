package renvaza.visual;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.visual.alarm.Alarm;
import renvaza.visual.alarm.AlarmConfig;
import renvaza.visual.alarm.AlarmGroup;

/**
 * A table of the alarms of one alarm group (attribute "alarm-group", the group's path) that are
 * not NORM: date, time, state (with the class bitmap) and message, each row in the colours of its
 * alarm class for its state. A click on a row acknowledges its alarm.
 */
public class VisualAlarmTable extends VisualElem {
  private static final String[] COLUMNS   = { "Date", "Time", "State", "Message" };
  private static final int[]    COLUMN_X  = { 0, 22, 40, 55 };

  private String m_stAlarmGroup = null;
  private Point  m_pInput       = null;

  public void setAttribute(String stName, String stValue) {
    if (stName.equalsIgnoreCase("alarm-group"))
      m_stAlarmGroup = stValue.trim();
    else
      super.setAttribute(stName, stValue);
  }

  /** @return the group of the path, null if there is none */
  public AlarmGroup getAlarmGroup() {
    if (m_stAlarmGroup == null)
      return null;
    return RenvaZa.getAlarmConfig().getAlarmGroups().getAlarmGroupByPath(m_stAlarmGroup);
  }

  /** @return the alarms of the group that are not NORM, in the group's order */
  public Vector getAlarms() {
    Vector v = new Vector();
    AlarmGroup ag = getAlarmGroup();
    Vector vAlarms = (ag == null) ? new Vector() : ag.getAlarms();
    for (int i = 0; i < vAlarms.size(); i++) {
      Alarm a = (Alarm)vAlarms.elementAt(i);
      if (a.getState() != Alarm.AS_NORM)
        v.addElement(a);
    }
    return v;
  }

  private int getRowHeight() {
    return m_fFont.getSize() + 6;
  }

  public String getState() {
    StringBuffer sb = new StringBuffer(super.getState());
    Vector vAlarms = getAlarms();
    for (int i = 0; i < vAlarms.size(); i++)
      sb.append(';').append(((Alarm)vAlarms.elementAt(i)).getAlarmID()).append(((Alarm)vAlarms.elementAt(i)).getStateText());
    return sb.toString();
  }

  public void paint(Graphics g) {
    AlarmConfig ac = RenvaZa.getAlarmConfig();
    ac.registerAlarmTable(this);
    m_stLastState = getState();
    Rectangle r = m_rRect;
    if (!m_bNoFill) {
      g.setColor(m_cFill);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    Graphics gClip = g.create(r.x, r.y, r.width + 1, r.height + 1);
    gClip.setFont(m_fFont);
    int nRow = getRowHeight();
    gClip.setColor(m_cText);
    for (int i = 0; i < COLUMNS.length; i++)
      gClip.drawString(COLUMNS[i], COLUMN_X[i] * r.width / 100 + 2, nRow - 4);
    gClip.drawLine(0, nRow, r.width, nRow);
    Vector vAlarms = getAlarms();
    for (int i = 0; i < vAlarms.size(); i++) {
      Alarm a = (Alarm)vAlarms.elementAt(i);
      int y = nRow * (i + 1) + 1;
      gClip.setColor(a.getCurrentBGColor());
      gClip.fillRect(0, y, r.width, nRow);
      gClip.setColor(a.getCurrentFGColor());
      int xState = COLUMN_X[2] * r.width / 100 + 2;
      Image img = a.getCurrentImage();
      if (img != null) {
        gClip.drawImage(img, xState, y + 1, nRow - 2, nRow - 2, RenvaZa.getInstance());
        xState += nRow;
      }
      gClip.drawString(ac.getDateFormat().format(a.getDate()), COLUMN_X[0] * r.width / 100 + 2, y + nRow - 4);
      gClip.drawString(ac.getTimeFormat().format(a.getDate()), COLUMN_X[1] * r.width / 100 + 2, y + nRow - 4);
      gClip.drawString(a.getStateText(), xState, y + nRow - 4);
      gClip.drawString(a.getMessage(), COLUMN_X[3] * r.width / 100 + 2, y + nRow - 4);
    }
    gClip.dispose();
    if (!m_bNoFrame) {
      g.setColor(m_cFrame);
      g.drawRect(r.x, r.y, r.width, r.height);
    }
  }

  /** The table takes every click inside it; the point chooses the row. */
  public VisualElem getInputElement(Point p) {
    if (!m_rRect.contains(p))
      return null;
    m_pInput = p;
    return this;
  }

  /** A press on a row acknowledges its alarm. */
  public void doInput(RenvaZa renvaZa, boolean bPressed) {
    if (!bPressed || m_pInput == null)
      return;
    int iRow = (m_pInput.y - m_rRect.y) / getRowHeight() - 1;
    Vector vAlarms = getAlarms();
    if (iRow >= 0 && iRow < vAlarms.size())
      ((Alarm)vAlarms.elementAt(iRow)).acknowledge();
    invalidate();
  }

  protected void copyTo(VisualElem ve) {
    super.copyTo(ve);
    ((VisualAlarmTable)ve).m_stAlarmGroup = m_stAlarmGroup;
  }
}
