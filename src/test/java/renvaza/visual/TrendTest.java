/*
 * Runs the "trends" visu in a program started once and finds VisualTrend elements by their order
 * in the visual list. The tests check that the first curve's buffer follows trend_value, that the
 * curve is drawn, that the slider writes trend_slider, and that recording goes on while another
 * visu is shown. They also check that the value axis follows trend_zoom, trend_offset and the
 * symbol bar of the second trend. The helpers newest and holds reset and move the buffer's read
 * pointer, so they hold the trend's lock while they do it.
 */
package renvaza.visual;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import renvaza.RenvaZa;
import renvaza.StandIn;

/** The trends visu against the stand-in. */
public class TrendTest {
  private static StandIn s;
  private static RenvaZa renvaZa;

  @BeforeClass
  public static void start() throws Exception {
    s = StandIn.start();
    renvaZa = s.startProgram();
    renvaZa.loadVisualisation("trends",null,null,renvaZa,false,"");
  }

  /**
   * Counts only VisualTrend elements: n is decremented only after instanceof succeeds, so trend(1)
   * is the second trend, and null means there are fewer than n + 1.
   */
  private static VisualTrend trend(int n) {
    Vector v = renvaZa.getVisualList().getElements();
    for (int i = 0 ; i < v.size() ; i++) {
      if (v.elementAt(i) instanceof VisualTrend && n-- == 0) {
        return (VisualTrend) v.elementAt(i);
      }
    }
    return null;
  }

  /** The newest value of the first curve's buffer, NaN while it is empty. */
  private static double newest(VisualTrend vt) {
    // Locking the trend keeps the reset and the read together for other code that also locks it.
    synchronized (vt) {
      TrendBuffer tb = ((VarInfo) vt.m_vCurves.elementAt(0)).getBuffer();
      tb.resetReadPointer();
      // NaN never equals a number, so a waitFor on an empty buffer keeps polling.
      return tb.getCount() == 0 ? Double.NaN : tb.readValue();
    }
  }

  /** Whether the first curve's buffer holds d. */
  private static boolean holds(VisualTrend vt,double d) {
    synchronized (vt) {
      TrendBuffer tb = ((VarInfo) vt.m_vCurves.elementAt(0)).getBuffer();
      tb.resetReadPointer();
      // Each step reads the current place and then moves to the next older one.
      for (int i = 0 ; i < tb.getCount() ; i++,tb.incrementReadPointer()) {
        if (tb.readValue() == d) {
          return true;
        }
      }
      return false;
    }
  }

  private static void click(int x,int y) {
    // The press carries the button-1 down mask and the release carries none, both at the same
    // point and dispatched straight to the frame.
    renvaZa.dispatchEvent(new MouseEvent(renvaZa,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),InputEvent.BUTTON1_DOWN_MASK,x,y,1,false,MouseEvent.BUTTON1));
    renvaZa.dispatchEvent(new MouseEvent(renvaZa,MouseEvent.MOUSE_RELEASED,System.currentTimeMillis(),0,x,y,1,false,MouseEvent.BUTTON1));
  }

  private static boolean sliderIs(double d) {
    try {
      // A missing or unparsable value counts as false, so waitFor retries.
      return Double.parseDouble(s.read("trend_slider")) == d;
    } catch (Exception ex) {
      return false;
    }
  }

  @Test
  public void curveFollowsVariableAndSliderWritesValueAtItsTime() throws Exception {
    VisualTrend vt = trend(0);
    // 5 is the value the curve starts with.
    assertTrue(StandIn.waitFor(() -> newest(vt) == 5,10000));
    s.write("trend_value","42");
    assertTrue(StandIn.waitFor(() -> newest(vt) == 42,10000));

    // The curve is drawn at the height of 42 on the range 0..100.
    BufferedImage img = new BufferedImage(640,480,BufferedImage.TYPE_INT_RGB);
    // Paints on the event thread into an off-screen image, so its pixels can be read afterwards.
    EventQueue.invokeAndWait(() -> renvaZa.paint(img.getGraphics()));
    Rectangle r = vt.getCurrentRect();
    // Height of 42 on the range 0..100: with a rect height of 200 the curve lies round(84) = 84
    // pixels above the bottom.
    int y = r.y + r.height - Math.round(42f * r.height / 100);
    boolean bRed = false;
    for (int x = r.x ; x <= r.x + r.width ; x++) {
      // One row above and below allows for rounding and line width.
      for (int dy = -1 ; dy <= 1 ; dy++) {
        bRed |= img.getRGB(x,y + dy) == Color.red.getRGB();
      }
    }
    assertTrue(bRed);

    // The slider starts at the newest value; its left end gives the oldest, 5.
    assertTrue(StandIn.waitFor(() -> sliderIs(42),5000));
    Rectangle rSlider = vt.m_rSlider;
    // One pixel inside the left end, at mid-height, selects the oldest value, 5.
    click(rSlider.x + 1,rSlider.y + rSlider.height / 2);
    assertTrue(StandIn.waitFor(() -> sliderIs(5),5000));
    click(rSlider.x + rSlider.width - 1,rSlider.y + rSlider.height / 2);
    assertTrue(StandIn.waitFor(() -> sliderIs(42),5000));

    // While another visu is shown the curve goes on recording.
    renvaZa.loadVisualisation("main",null,null,renvaZa,false,"");
    s.write("trend_value","40");
    // The pause lets 40 be recorded before it is replaced by 60.
    Thread.sleep(1500);
    s.write("trend_value","60");
    Thread.sleep(1500);
    renvaZa.loadVisualisation("trends",null,null,renvaZa,false,"");
    // The same vt object taken before the switch still holds both values after returning.
    assertTrue(holds(vt,40) && holds(vt,60));
  }

  @Test
  public void zoomAndOffsetRescaleValueAxis() throws Exception {
    TrendVAxis tva = trend(0).getTrendVAxis();
    // The axis starts at the range 0..100.
    assertTrue(StandIn.waitFor(() -> tva.getStart() == 0 && tva.getEnd() == 100,10000));
    // Remembered so that a later, wider label can be detected.
    int nWidth = tva.m_dLabel.width; // "100"
    s.write("trend_zoom","500");
    s.write("trend_offset","20");
    assertTrue(StandIn.waitFor(() -> tva.getStart() == 10 && tva.getEnd() == 60,10000));

    // Fractional labels keep their digits in any locale: 0.5 .. 50.5, "50.5" being wider than "100".
    s.write("trend_offset","1");
    // The label width grows once a fractional label such as "50.5" replaces "100".
    assertTrue(StandIn.waitFor(() -> tva.m_dLabel.width > nWidth,10000));

    // The range 0..10 has a single label, "0" at the bottom, and each paint shows it.
    s.write("trend_offset","0");
    s.write("trend_zoom","100");
    assertTrue(StandIn.waitFor(() -> tva.getStart() == 0 && tva.getEnd() == 10,10000));
    BufferedImage img = new BufferedImage(640,480,BufferedImage.TYPE_INT_RGB);
    EventQueue.invokeAndWait(() -> renvaZa.paint(img.getGraphics()));
    // A second paint checks that the label is still drawn on repeated paints.
    EventQueue.invokeAndWait(() -> renvaZa.paint(img.getGraphics()));
    Rectangle r = tva.m_rCurrentRect;
    boolean bLabel = false;
    // Looks for black in the bottom six rows of the axis, leaving out its 12 rightmost columns.
    for (int x = r.x ; x < r.x + r.width - 12 ; x++) {
      for (int y = r.y + r.height - 5 ; y <= r.y + r.height ; y++) {
        bLabel |= img.getRGB(x,y) == Color.black.getRGB();
      }
    }
    assertTrue(bLabel);

    // The symbol bar of the second trend: "+" halves the range, "^" shifts it by a tenth.
    VisualTrend vt = trend(1);
    assertTrue(StandIn.waitFor(() -> vt.getTrendVAxis().getEnd() == 100,10000));
    Rectangle rBar = vt.getSymbolBarRect();
    // The symbol bar's buttons are squares one bar width high, stacked from the top: the centre of
    // the first is "+" and 2·width lower is "^".
    click(rBar.x + rBar.width / 2,rBar.y + rBar.width / 2);
    assertTrue(StandIn.waitFor(() -> vt.getTrendVAxis().getStart() == 0 && vt.getTrendVAxis().getEnd() == 50,5000));
    click(rBar.x + rBar.width / 2,rBar.y + 2 * rBar.width + rBar.width / 2);
    // The shift of a tenth of the 0..50 range is 5, giving 5..55.
    assertTrue(StandIn.waitFor(() -> vt.getTrendVAxis().getStart() == 5 && vt.getTrendVAxis().getEnd() == 55,5000));
  }
}
