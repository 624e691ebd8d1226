/*
 * Checks TrendBuffer as a fixed-capacity ring that is read from the newest value backwards, and
 * TrendWorldCoord's mapping of time to x and value to y.
 */
package renvaza.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrendRulesTest {
  @Test
  public void bufferWrapsAndReadsNewestFirst() {
    TrendBuffer tb = new TrendBuffer(3);
    tb.writeValue(1,0);
    tb.resetReadPointer();
    assertEquals(1,tb.readValue(),0);
    tb.incrementReadPointer();
    assertEquals(0,tb.readTime(),0); // a place not written yet
    for (int i = 2 ; i <= 4 ; i++) {
      tb.writeValue(i,1000 * (4 - i));
    }
    // Four writes into a capacity of 3 keep the count at 3, so the first value, 1, is overwritten.
    assertEquals(3,tb.getCount());
    tb.resetReadPointer();
    double dTime = Double.MAX_VALUE;
    for (int i = 4 ; i >= 2 ; i--) {
      assertEquals(i,tb.readValue(),0);
      assertTrue(tb.readTime() < dTime);
      dTime = tb.readTime();
      tb.incrementReadPointer();
    }
    // After three steps the read pointer has wrapped back to the newest value.
    assertEquals(4,tb.readValue(),0); // the ring starts again at the newest
  }

  @Test
  public void worldCoordinatesMapTimeRightAndValueUp() {
    TrendWorldCoord twc = new TrendWorldCoord();
    // From the asserts: 60000 of time spans 200 pixels from x 10, so 30000 maps to 110; values 0
    // to 100 span 100 pixels with the top at y 20, so 25 maps to 120 − 25 = 95.
    twc.setCoord(60000,0.0,0.0,100,200,100,10,20);
    assertEquals(10,twc.getXCoord(0));
    assertEquals(110,twc.getXCoord(30000));
    assertEquals(210,twc.getXCoord(60000));
    assertEquals(120,twc.getYCoord(0));
    assertEquals(95,twc.getYCoord(25));
    assertEquals(20,twc.getYCoord(100));
  }
}
