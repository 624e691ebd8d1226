/*
 * Holds one trend curve's settings (line type, colour, trend variable, optional slider variable)
 * with two buffers of equal size, one for live samples and one for loaded history. Settings arrive
 * through setCurrentExpression and setAttribute, while collectSymbols and registerVariable make
 * the variables known to the online layer. Each updateVariable call stores the current value in
 * the live buffer unless the parent is loading. When a history reader is present and a slider
 * variable is set, the call also writes back to the slider variable the buffered sample closest in
 * time to the slider position.
 */
package renvaza.visual;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import renvaza.VarLocation;
import renvaza.RenvaZa;
import renvaza.communication.OnlineLayer;
import renvaza.expression.Variable;
import renvaza.util.UtilFunctions;

class VarInfo {
  private int      m_nLineType;
  private Color    m_cLineColor;
  private double   m_dLastValue   = 0.0;
  private Variable m_vVar         = null;
  private Variable m_vSliderVar   = null;

  private TrendBuffer m_tbBuffer;  // Puffer fuer die zu beobachtende Variable
  private TrendBuffer m_tbHistory; // Puffer fuer das Laden der History

  private int     m_nPoints; // Anzahl der zu beobachtenen Werte



  /**
   * Both buffers and the point count share one size, so the search in updateVariable reads at most
   * that many samples.
   */
  public VarInfo(int size) {
    m_tbBuffer  = new TrendBuffer(size);
    m_tbHistory = new TrendBuffer(size);
    m_nPoints   = size;
  }


  /**
   * The copy gets new, empty buffers and a reset last value, so only settings and cloned variables
   * carry over; m_vVar is cloned without a null check, so it must be set.
   */
  public Object clone(VisualTrend vtParent) {
    VarInfo vi      = new VarInfo(m_nPoints);
    vi.m_nLineType  = m_nLineType;
    vi.m_cLineColor = m_cLineColor;
    vi.m_dLastValue = 0.0;
    vi.m_vVar       = (Variable) m_vVar.clone(vtParent);
    vi.m_vSliderVar = (m_vSliderVar != null) ? (Variable) m_vSliderVar.clone(vtParent) : null;

    return vi;
  }


  public String getTrendEventString() {
    return m_vVar.getVariable() + ";" + m_vVar.getNumberValue() + ";";
  }


  public boolean hasSliderVar() {
    if (m_vSliderVar != null) {
      return true;
    } else {
      return false;
    }
  }


  public Color getColor() {
    return m_cLineColor;
  }


  public int getLineType() {
    return m_nLineType;
  }


  public TrendBuffer getBuffer() {
    return m_tbBuffer;
  }


  public TrendBuffer getHistory() {
    return m_tbHistory;
  }


  public void registerVariable(OnlineLayer ol) {
    VarLocation varLoc = ol.getVarLocation(m_vVar.getVariable());

    if (varLoc != null) {
      ol.getTrendRegistry().registerVariable(m_vVar.getVariable(),varLoc);
    } else {
      if (RenvaZa.DEBUG) {
        System.out.println("Registering trendvariable permanantly failed because of missing varlocation");
      }
    }
  }


  /** Adds the trend and slider variables to the symbol table, so that they are monitored. */
  public void collectSymbols(Hashtable htSymbols) {
    if (m_vVar != null) {
      VisualElem.addSymbol(htSymbols,m_vVar.getVariable());
    }
    if (m_vSliderVar != null) {
      VisualElem.addSymbol(htSymbols,m_vSliderVar.getVariable());
    }
  }


  /**
   * Only a one-element vector holding a Variable is accepted; anything else is reported and
   * ignored, and names other than the two known ones are silently ignored.
   */
  public void setCurrentExpression(String stName,Vector vExpr) {
    if (vExpr.size() != 1) {
      System.out.println("Trend variable error");

      return;
    }

    if ((vExpr.elementAt(0) instanceof Variable) == false) {
      System.out.println("Trend variable error");

      return;
    }

    if (stName.equalsIgnoreCase("trend-variable")) {
      m_vVar = (Variable) vExpr.elementAt(0);
    } else if (stName.equalsIgnoreCase("slider-variable")) {
      m_vSliderVar = (Variable) vExpr.elementAt(0);
    }
  }


  public void setAttribute(String stName,String stValue) {
    if (stName.equalsIgnoreCase("line-type")) {
      m_nLineType = new Integer(stValue).intValue();
    } else if (stName.equalsIgnoreCase("color")) {
      m_cLineColor = UtilFunctions.readColor(stValue);
    }
  }


  /**
   * Returns true when the value differs from the previous call's; since the last value starts at
   * 0.0, the first nonzero reading counts as a change.
   */
  public boolean updateVariable(VisualTrend vtParent) {
    if ((m_vVar == null) || (m_vVar.getNumberValue() == null)) {
      return false;
    }

    double  dNew    = m_vVar.getNumberValue().doubleValue();

    boolean bReturn = false;

    if (vtParent.isLoadingBuffer() == false) {
      m_tbBuffer.writeValue(dNew,0);
    }

    if (m_dLastValue != dNew) {
      bReturn = true;
    }

    m_dLastValue = dNew;

    HistoryReader hr = vtParent.getHistoryReader();
    if (hr == null || hr.getSize() == 0) {
      return bReturn;
    }

    double dCurrentTimePos = 0;
    int iStep = vtParent.getTrendHAxis().getAccuracy();
    double uLengthH = vtParent.getTrendHAxis().getScaleLength();

    int size = (int) (uLengthH / iStep) + 1;

    int nPos;
    
    // Normale Ausrichtung des Pfeils (von links nach rechts laufend)
    if (vtParent.getAdjustmentType()) {
      // Scales the reader's position into the buffer's index range; with capacity 100, position 25
      // and size 200 this gives 2500/200 = 12, or 100 - 12 - 1 = 87 in the inverse direction.
      nPos = m_tbBuffer.getCapacity()*hr.getPosition()/hr.getSize();
    } else {
    // Inverse Ausrichtung des Pfeils (von rechts nach links laufend)
      nPos = m_tbBuffer.getCapacity() - m_tbBuffer.getCapacity()*hr.getPosition()/hr.getSize() - 1;
    }
    // Counts from the other end of the scale: with scale length 600 and step 10, size is 61, so 12
    // becomes 48.
    nPos = size - 1 - nPos;

    if (m_vSliderVar == null) {
      return bReturn;
    }

    // Soll History benutzt werden
    TrendBuffer tb = null;

    if (vtParent.useHistory()) {
      tb = m_tbHistory;
    } else {
      tb = m_tbBuffer;
    }

    if (tb == null) {
      return false;
    }

    long tick = System.currentTimeMillis();    // Millisekunden
    if (vtParent.useHistory()) {
      dCurrentTimePos =  vtParent.getBeginningTimeOfHistory();
    } else {
      dCurrentTimePos = tick;
    }

    // Moves the target time back by nPos steps of iStep each.
    dCurrentTimePos = dCurrentTimePos - nPos * iStep;

    // Wert mit dem kleinsten Zeitabstand zur Schiebebalkenposition suchen
    double value    = 0;
    double dPrevValue = 0;
    // The search stops at the first sample whose time distance grows and keeps the one before it,
    // so it finds the nearest sample only while distances fall and then rise along the read order.
    double prevTimeDiff = 1.0e+21;
    tb.resetReadPointer();
    for (int j=m_nPoints-1;j>=0;j--) {
      value      = tb.readValue();
      double dDateTime = tb.readTime();

      double timediff =  dCurrentTimePos - dDateTime;
      if (timediff < 0) {
        timediff = timediff * -1.0;
      }

      if ((prevTimeDiff < timediff) && (timediff < 1.0e+21)) {
        break;
      }
      prevTimeDiff = timediff;
      dPrevValue = value;
      tb.incrementReadPointer();
    }

    // Gefundenen Wert in die Slider-Variable schreiben
    OnlineLayer ol = RenvaZa.getOnlineLayer();
    VarLocation varLoc = ol.getVarLocation(m_vSliderVar.getVariable());
    if (varLoc != null) {
      String stValue;
      // The location type picks int, long or double text for the value; any other type code writes
      // an empty string.
      switch (varLoc.getType()) {
      case 1 :
      case 4 :
      case 14 :
        stValue = String.valueOf((int)dPrevValue);
        break;
      case 2 :
      case 3 :
      case 5 :
      case 15 :
      case 16 :
      case 17 :
        stValue = String.valueOf((long)dPrevValue);
        break;
      case 6 :
      case 22 :
        stValue = String.valueOf(dPrevValue);
        break;
      default :
        stValue = "";
      }
      ol.writeValue(varLoc.getName(),stValue);
    }

    return bReturn;
  }
}
