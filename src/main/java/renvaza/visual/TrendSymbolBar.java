/*
 * Paints four square buttons stacked down the bar rectangle that the trend gives, each as wide as
 * the bar. A mouse press inside a button zooms or shifts the trend's TrendModification, then
 * invalidates the trend so that it repaints. Other events, and presses outside every button,
 * return false.
 */
package renvaza.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import renvaza.RenvaZa;

/**
 * The buttons beside a trend that zoom ("+" halves the shown range, "-" doubles it) and shift
 * ("^" up, "v" down by a tenth of the configured range) its value axis through the trend's
 * TrendModification.
 */
class TrendSymbolBar {
  private static final String[] SYMBOLS = { "+", "-", "^", "v" };

  private Rectangle getButton(Rectangle rBar,int i) {
    // Button i starts i bar widths below the bar's top: in a bar 16 wide, button 2 covers y+32 to
    // y+48.
    return new Rectangle(rBar.x,rBar.y + i * rBar.width,rBar.width,rBar.width);
  }

  public void paint(Graphics g,VisualTrend vtParent) {
    Rectangle rBar = vtParent.getSymbolBarRect();
    for (int i = 0 ; i < SYMBOLS.length ; i++) {
      Rectangle r = getButton(rBar,i);
      g.setColor(Color.lightGray);
      g.fillRect(r.x,r.y,r.width,r.height);
      VisualElem.drawButton(g,r,false);
      g.setColor(Color.black);
      Point p = VisualElem.getTextPosition(g,r,SYMBOLS[i],"center","center");
      g.drawString(SYMBOLS[i],p.x,p.y);
    }
  }

  public boolean handleMouseOnline(RenvaZa wv,int iMessage,int x,int y,VisualTrend vtParent) {
    if (iMessage != MouseEvent.MOUSE_PRESSED) {
      return false;
    }
    TrendModification tm = vtParent.getTrendModification();
    TrendVAxis tva = vtParent.getTrendVAxis();
    // The step comes from the initial range, so zooming does not change it: an axis of 0..200
    // shifts by 20 per press.
    double dStep = (tva.m_dEndInit - tva.m_dStartInit) / 10;
    for (int i = 0 ; i < SYMBOLS.length ; i++) {
      if (getButton(vtParent.getSymbolBarRect(),i).contains(x,y)) {
        // The index follows the order of SYMBOLS.
        switch (i) {
        case 0 :
          tm.zoomV(0.5);
          break;
        case 1 :
          tm.zoomV(2);
          break;
        case 2 :
          tm.modifyV(dStep);
          break;
        default :
          tm.modifyV(-dStep);
        }
        vtParent.invalidate();
        return true;
      }
    }
    return false;
  }
}
