package renvaza.visual;

/**
 * Ring buffer of the values of a trend curve with their times.
 */
public class TrendBuffer {
  private int m_nCapacity;

  public TrendBuffer(int nCapacity) {
    m_nCapacity = nCapacity;
  }

  public void writeValue(double dValue,int nTime) {
  }

  public int getCapacity() {
    return m_nCapacity;
  }

  public void resetReadPointer() {
  }

  public double readValue() {
    return 0;
  }

  public double readTime() {
    return 0;
  }

  public void incrementReadPointer() {
  }
}
