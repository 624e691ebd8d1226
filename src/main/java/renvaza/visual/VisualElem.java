package renvaza.visual;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import renvaza.RenvaZa;
import renvaza.VarLocation;
import renvaza.VisualList;
import renvaza.communication.OnlineLayer;
import renvaza.expression.Constant;
import renvaza.expression.ExpressionType;
import renvaza.expression.Variable;
import renvaza.util.Action;
import renvaza.util.Actionlist;
import renvaza.util.UtilFunctions;

/**
 * A plain element of a visualisation: a rectangle with fill, frame and text colours, a text that
 * shows the value of its "text-display" expression through a printf format, an optional bitmap and
 * the input actions run when it is clicked. The colours switch to the alarm colours while the
 * "color-change" expression is true.
 */
public class VisualElem {
  protected Rectangle m_rRect         = new Rectangle(0, 0, 0, 0);
  protected Color     m_cFill         = Color.lightGray;
  protected Color     m_cFrame        = Color.black;
  protected Color     m_cText         = Color.black;
  protected Color     m_cAlarmFill    = Color.red;
  protected Color     m_cAlarmFrame   = Color.black;
  protected boolean   m_bNoFill       = false;
  protected boolean   m_bNoFrame      = false;
  protected String    m_stText        = "";
  protected String    m_stTextHAlign  = "center";
  protected String    m_stTextVAlign  = "center";
  protected Font      m_fFont         = new Font("Dialog", Font.PLAIN, 12);
  protected String    m_stBitmap      = null;
  protected Color     m_cTransparent  = null;
  /** Text id in the language tables, or prefix of the dynamic texts chosen by "text-index" */
  protected String    m_stTextId      = null;
  protected String    m_stTextPrefix  = null;
  protected boolean   m_bMaster       = false;

  /** Expressions by name, each a postfix Vector of ExpressionType */
  protected Hashtable  m_htExpressions = new Hashtable();
  protected Actionlist m_alActions     = new Actionlist();
  protected VisualList m_vlMyList      = null;
  /** The variables with a variable index (arr[i]), whose selected element is monitored */
  protected Vector     m_vIndexedVars  = null;

  /** Text of what was painted last, to find the elements that changed */
  protected String  m_stLastState = null;
  protected boolean m_bPressed    = false;

  public VisualElem() {
  }

  /**
   * Sets one attribute of the visu file: rect (x,y,w,h), fill-color, frame-color, text-color,
   * alarm-fill-color, alarm-frame-color, no-fill, no-frame, text, text-align, text-valign,
   * font-name, font-size, bitmap, transparent-color (of the bitmap), text-id, text-prefix,
   * master.
   */
  public void setAttribute(String stName, String stValue) {
    if (stName.equalsIgnoreCase("rect")) {
      StringTokenizer strTok = new StringTokenizer(stValue, ",");
      m_rRect = new Rectangle(Integer.parseInt(strTok.nextToken().trim()), Integer.parseInt(strTok.nextToken().trim()),
                              Integer.parseInt(strTok.nextToken().trim()), Integer.parseInt(strTok.nextToken().trim()));
    } else if (stName.equalsIgnoreCase("fill-color"))
      m_cFill = UtilFunctions.readColor(stValue);
    else if (stName.equalsIgnoreCase("frame-color"))
      m_cFrame = UtilFunctions.readColor(stValue);
    else if (stName.equalsIgnoreCase("text-color"))
      m_cText = UtilFunctions.readColor(stValue);
    else if (stName.equalsIgnoreCase("alarm-fill-color"))
      m_cAlarmFill = UtilFunctions.readColor(stValue);
    else if (stName.equalsIgnoreCase("alarm-frame-color"))
      m_cAlarmFrame = UtilFunctions.readColor(stValue);
    else if (stName.equalsIgnoreCase("no-fill"))
      m_bNoFill = stValue.trim().equals("true");
    else if (stName.equalsIgnoreCase("no-frame"))
      m_bNoFrame = stValue.trim().equals("true");
    else if (stName.equalsIgnoreCase("text"))
      m_stText = stValue;
    else if (stName.equalsIgnoreCase("text-align"))
      m_stTextHAlign = stValue.trim();
    else if (stName.equalsIgnoreCase("text-valign"))
      m_stTextVAlign = stValue.trim();
    else if (stName.equalsIgnoreCase("font-name"))
      m_fFont = new Font(stValue.trim(), m_fFont.getStyle(), m_fFont.getSize());
    else if (stName.equalsIgnoreCase("font-size"))
      m_fFont = new Font(m_fFont.getName(), m_fFont.getStyle(), Integer.parseInt(stValue.trim()));
    else if (stName.equalsIgnoreCase("bitmap"))
      m_stBitmap = stValue.trim();
    else if (stName.equalsIgnoreCase("transparent-color"))
      m_cTransparent = UtilFunctions.readColor(stValue);
    else if (stName.equalsIgnoreCase("text-id"))
      m_stTextId = stValue.trim();
    else if (stName.equalsIgnoreCase("text-prefix"))
      m_stTextPrefix = stValue.trim();
    else if (stName.equalsIgnoreCase("master"))
      m_bMaster = stValue.trim().equals("true");
  }

  /** Adds an element inside this one; only groups hold elements. */
  public void addChild(VisualElem ve) {
  }

  /**
   * @return the part of the element that the visu file's tag stTag opens, e.g. an axis of a
   *         trend, or null if the tag is a plain attribute
   */
  public Object beginPart(String stTag) {
    return null;
  }

  /** An attribute inside a part's tag. */
  public void setPartAttribute(Object part, String stName, String stValue) {
  }

  /** An expression inside a part's tag. */
  public void setPartExpression(Object part, String stName, Vector vExpr) {
  }

  /** The part's tag is closed. */
  public void endPart(Object part) {
  }

  /** Sets the named expression, a postfix Vector of ExpressionType. */
  public void setExpression(String stName, Vector vExpr) {
    m_htExpressions.put(stName.toLowerCase(), vExpr);
  }

  public Vector getExpression(String stName) {
    return (Vector)m_htExpressions.get(stName.toLowerCase());
  }

  /** @return the value of the named expression, null if it is missing or can not be computed */
  public Object getExpressionValue(String stName) {
    ExpressionType et = ExpressionType.evaluate(getExpression(stName));
    return (et == null) ? null : et.getValue();
  }

  public void addAction(Action action) {
    m_alActions.addAction(action);
  }

  public Actionlist getActionList() {
    return m_alActions;
  }

  public Rectangle getRect() {
    return m_rRect;
  }

  public boolean isMaster() {
    return m_bMaster;
  }

  public VisualList getMyList() {
    return m_vlMyList;
  }

  public void setMyList(VisualList list) {
    m_vlMyList = list;
  }

  /** Takes the samples of a trend; see VisualTrend. */
  public void sample() {
  }

  /** Marks the element for repainting. */
  public void invalidate() {
    m_stLastState = null;
  }

  /**
   * Adds the variables of the expressions and actions to the symbol table (lower-case name to
   * VarLocation); existing entries are kept.
   */
  public void collectSymbols(Hashtable htSymbols) {
    for (Enumeration e = m_htExpressions.elements(); e.hasMoreElements();) {
      Vector vExpr = (Vector)e.nextElement();
      for (int i = 0; i < vExpr.size(); i++) {
        if (vExpr.elementAt(i) instanceof Variable) {
          Variable var = (Variable)vExpr.elementAt(i);
          String stIndex = var.getIndexVariable();
          if (stIndex == null)
            addSymbol(htSymbols, var.getVariable());
          else {
            // arr[i]: i is monitored, the selected element through updateVarLocationState
            addSymbol(htSymbols, stIndex);
            if (m_vIndexedVars == null)
              m_vIndexedVars = new Vector();
            if (!m_vIndexedVars.contains(var))
              m_vIndexedVars.addElement(var);
          }
        }
      }
    }
    m_alActions.collectSymbols(htSymbols);
  }

  public static void addSymbol(Hashtable htSymbols, String stName) {
    // a placeholder may stand for a constant, which is no variable
    if (stName == null || stName.length() == 0 || !(Constant.parse(stName) instanceof String))
      return;
    String stKey = stName.toLowerCase();
    if (htSymbols.get(stKey) == null)
      htSymbols.put(stKey, new VarLocation(stName));
  }

  /**
   * Receives the variables being monitored; see OnlineLayer.addVarListProvider. Adds the array
   * elements that the indexed variables select now and registers them as array table symbols.
   */
  public void updateVarLocationState(Vector vVarLocations) {
    OnlineLayer ol = RenvaZa.getOnlineLayer();
    Vector vSelected = new Vector();
    for (int i = 0; i < m_vIndexedVars.size(); i++) {
      Variable var = (Variable)m_vIndexedVars.elementAt(i);
      String stName = var.getSelectedVariable();
      if (stName.equals(var.getVariable()))
        continue;
      VarLocation varLoc = ol.getVarLocation(stName);
      if (varLoc == null)
        varLoc = new VarLocation(stName);
      if (!vVarLocations.contains(varLoc))
        vVarLocations.addElement(varLoc);
      vSelected.addElement(varLoc);
    }
    ol.registerArrayTableSymbols(vSelected);
  }

  /**
   * @return the element that takes the input at p: this element if it has actions and contains p
   */
  public VisualElem getInputElement(Point p) {
    if (m_alActions.size() > 0 && m_rRect.contains(p))
      return this;
    return null;
  }

  /** Runs the actions of a press (bPressed) or a release. */
  public void doInput(RenvaZa renvaZa, boolean bPressed) {
    m_bPressed = bPressed;
    m_alActions.execute(renvaZa, this, bPressed);
    invalidate();
  }

  /** @return true if the element would paint differently than last time */
  public boolean hasChanged() {
    String stState = getState();
    return m_stLastState == null || !m_stLastState.equals(stState);
  }

  /** The text that stands for what the element paints. */
  public String getState() {
    // Providers take part in one rebuild of the monitoring request only, so ask every time.
    if (m_vIndexedVars != null && RenvaZa.getOnlineLayer() != null)
      RenvaZa.getOnlineLayer().addVarListProvider(this);
    return getDisplayText() + "|" + isAlarmColor() + "|" + m_bPressed;
  }

  protected boolean isAlarmColor() {
    ExpressionType et = ExpressionType.evaluate(getExpression("color-change"));
    return et != null && et.getBooleanValue();
  }

  /**
   * The text to paint: the text of the current language (of text-id, or of text-prefix and the
   * "text-index" value), else the text attribute, with the "text-display" value put in by printf.
   */
  public String getDisplayText() {
    String stText = getLanguageText();
    if (stText.indexOf('%') >= 0) {
      Object obj = getExpressionValue("text-display");
      stText = doPrintf(stText, obj == null ? "" : obj.toString());
    }
    return stText;
  }

  /** The text of the current language, or the text attribute if there is none. */
  protected String getLanguageText() {
    Hashtable ht = null;
    String stKey = OnlineLayer.getCurrentLanguage();
    if (m_stTextPrefix != null && m_vlMyList != null) {
      ExpressionType et = ExpressionType.evaluate(getExpression("text-index"));
      Number nIndex = (et == null) ? null : et.getNumberValue();
      Hashtable htPrefix = (Hashtable)m_vlMyList.getPrefixHashtables().get(m_stTextPrefix);
      if (htPrefix != null && nIndex != null)
        ht = (Hashtable)htPrefix.get("" + nIndex.longValue());
    } else if (m_stTextId != null && m_vlMyList != null) {
      ht = (Hashtable)m_vlMyList.getLanguages().get(stKey);
      stKey = m_stTextId.toLowerCase();
    }
    String st = (ht == null) ? null : (String)ht.get(stKey);
    return (st == null) ? m_stText : st;
  }

  public void paint(Graphics g) {
    m_stLastState = getState();
    boolean bAlarm = isAlarmColor();
    Rectangle r = m_rRect;
    if (!m_bNoFill) {
      g.setColor(bAlarm ? m_cAlarmFill : m_cFill);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    if (m_stBitmap != null && RenvaZa.getOnlineLayer() != null) {
      Image img = RenvaZa.getOnlineLayer().getBitmap(m_stBitmap, m_cTransparent != null, m_cTransparent);
      if (img != null)
        g.drawImage(img, r.x, r.y, r.width, r.height, RenvaZa.getInstance());
    }
    if (!m_bNoFrame) {
      g.setColor(bAlarm ? m_cAlarmFrame : m_cFrame);
      g.drawRect(r.x, r.y, r.width, r.height);
    }
    if (m_bPressed && m_alActions.size() > 0)
      drawButton(g, r, true);
    String stText = getDisplayText();
    if (stText.length() > 0) {
      g.setFont(m_fFont);
      g.setColor(m_cText);
      Point p = getTextPosition(g, r, stText, m_stTextHAlign, m_stTextVAlign);
      g.drawString(stText, p.x, p.y);
    }
  }

  /**
   * Copy of the element for another list: the attributes are shared, the expressions are cloned
   * so that placeholders resolve for the new owner.
   */
  public VisualElem cloneElem(VisualList list) {
    try {
      VisualElem ve = getClass().getDeclaredConstructor().newInstance();
      copyTo(ve);
      ve.m_vlMyList = list;
      return ve;
    } catch (Exception ex) {
      RenvaZa.outputErrorMessage(ex, "cloneElem");
      return null;
    }
  }

  protected void copyTo(VisualElem ve) {
    ve.m_rRect = new Rectangle(m_rRect);
    ve.m_cFill = m_cFill;
    ve.m_cFrame = m_cFrame;
    ve.m_cText = m_cText;
    ve.m_cAlarmFill = m_cAlarmFill;
    ve.m_cAlarmFrame = m_cAlarmFrame;
    ve.m_bNoFill = m_bNoFill;
    ve.m_bNoFrame = m_bNoFrame;
    ve.m_stText = m_stText;
    ve.m_stTextHAlign = m_stTextHAlign;
    ve.m_stTextVAlign = m_stTextVAlign;
    ve.m_fFont = m_fFont;
    ve.m_stBitmap = m_stBitmap;
    ve.m_cTransparent = m_cTransparent;
    ve.m_stTextId = m_stTextId;
    ve.m_stTextPrefix = m_stTextPrefix;
    ve.m_bMaster = m_bMaster;
    for (Enumeration e = m_htExpressions.keys(); e.hasMoreElements();) {
      String stKey = (String)e.nextElement();
      ve.m_htExpressions.put(stKey, cloneExpression((Vector)m_htExpressions.get(stKey), ve));
    }
    ve.m_alActions = m_alActions.clone(ve);
  }

  public static Vector cloneExpression(Vector vExpr, VisualElem ve) {
    Vector v = new Vector();
    for (int i = 0; i < vExpr.size(); i++)
      v.addElement(((ExpressionType)vExpr.elementAt(i)).clone(ve));
    return v;
  }

  /**
   * printf of one value: the first conversion of stFormat (%d, %i, %x, %X, %o, %f, %e, %g, %s,
   * with flags, width and precision) takes stValue; "%%" is a percent sign. A value that does
   * not fit the conversion is shown as text.
   */
  public static String doPrintf(String stFormat, String stValue) {
    int nPos = stFormat.indexOf('%');
    while (nPos >= 0 && nPos + 1 < stFormat.length() && stFormat.charAt(nPos + 1) == '%')
      nPos = stFormat.indexOf('%', nPos + 2);
    if (nPos < 0)
      return stFormat.replace("%%", "%");
    int nEnd = nPos + 1;
    while (nEnd < stFormat.length() && "-+ #0123456789.lh".indexOf(stFormat.charAt(nEnd)) >= 0)
      nEnd++;
    if (nEnd >= stFormat.length())
      return stFormat.replace("%%", "%");
    String stPrefix = stFormat.substring(0, nPos).replace("%%", "%");
    String stSuffix = stFormat.substring(nEnd + 1).replace("%%", "%");
    String stSpec = stFormat.substring(nPos, nEnd).replace("l", "").replace("h", "");
    char cConv = stFormat.charAt(nEnd);
    String stResult;
    try {
      String st = stValue.trim();
      if (st.equalsIgnoreCase("true"))
        st = "1";
      else if (st.equalsIgnoreCase("false"))
        st = "0";
      if ("dixXo".indexOf(cConv) >= 0) {
        if (cConv == 'i')
          cConv = 'd';
        if (stSpec.indexOf('.') >= 0)
          stSpec = stSpec.substring(0, stSpec.indexOf('.'));
        stResult = String.format(Locale.US, stSpec + cConv, new Long((long)Double.parseDouble(st)));
      } else if ("feEgG".indexOf(cConv) >= 0)
        stResult = String.format(Locale.US, stSpec + cConv, new Double(st));
      else
        stResult = String.format(Locale.US, stSpec + "s", stValue);
    } catch (Exception ex) {
      stResult = stValue;
    }
    return stPrefix + stResult + stSuffix;
  }

  /**
   * Baseline position of stText in r: horizontal "left", "right" or centred, vertical "top",
   * "bottom" or centred.
   */
  public static Point getTextPosition(Graphics g, Rectangle r, String stText, String stHAlign, String stVAlign) {
    FontMetrics fm = g.getFontMetrics();
    int x;
    int y;
    int nWidth = fm.stringWidth(stText);
    if (stHAlign.equalsIgnoreCase("left"))
      x = r.x + 2;
    else if (stHAlign.equalsIgnoreCase("right"))
      x = r.x + r.width - nWidth - 2;
    else
      x = r.x + (r.width - nWidth) / 2;
    if (stVAlign.equalsIgnoreCase("top"))
      y = r.y + fm.getAscent() + 1;
    else if (stVAlign.equalsIgnoreCase("bottom"))
      y = r.y + r.height - fm.getDescent() - 1;
    else
      y = r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2;
    return new Point(x, y);
  }

  /** Draws a 3D button border, sunken when pressed. */
  public static void drawButton(Graphics g, Rectangle r, boolean bPressed) {
    g.setColor(bPressed ? Color.darkGray : Color.white);
    g.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
    g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
    g.setColor(bPressed ? Color.white : Color.darkGray);
    g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
    g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
  }

  public void fillPolygon(Graphics g, int[] xPoints, int[] yPoints, int nPoints) {
    g.fillPolygon(xPoints, yPoints, nPoints);
  }
}
