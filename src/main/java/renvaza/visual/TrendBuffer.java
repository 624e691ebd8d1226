package renvaza.visual;

/**
 * Ring buffer of the values of a trend curve with their times (ms). When full, a new value
 * overwrites the oldest. The read pointer starts at the newest value and each increment moves it to
 * the next older one.
 */
public class TrendBuffer {
  private double[] m_adValues;
  private double[] m_adTimes;
  private int      m_nWrite = 0; // Platz fuer den naechsten Wert; die Werte liegen aufsteigend von neu nach alt
  private int      m_nRead  = 0;
  private int      m_nCount = 0;

  public TrendBuffer(int nCapacity) {
    m_adValues = new double[nCapacity];
    m_adTimes  = new double[nCapacity];
  }

  /** Stores a value taken nTime ms ago (0: now). */
  public void writeValue(double dValue,int nTime) {
    m_adValues[m_nWrite] = dValue;
    m_adTimes[m_nWrite]  = System.currentTimeMillis() - nTime;
    m_nWrite = (m_nWrite + m_adValues.length - 1) % m_adValues.length;
    if (m_nCount < m_adValues.length) {
      m_nCount++;
    }
  }

  public int getCapacity() {
    return m_adValues.length;
  }

  /** The number of values stored. */
  public int getCount() {
    return m_nCount;
  }

  public void resetReadPointer() {
    m_nRead = (m_nWrite + 1) % m_adValues.length;
  }

  public double readValue() {
    return m_adValues[m_nRead];
  }

  /** The time of the value at the read pointer; 0 for a place not written yet. */
  public double readTime() {
    return m_adTimes[m_nRead];
  }

  public void incrementReadPointer() {
    m_nRead = (m_nRead + 1) % m_adValues.length;
  }
}
