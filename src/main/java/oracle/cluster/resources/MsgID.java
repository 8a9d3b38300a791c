package oracle.cluster.resources;

/**
 * A message id of a facility: its message reads "FACILITY-ID : " and then the id's text with its
 * arguments, e.g. "PRCF-1003 : File /h/network/admin/tnsnames.ora does not exist".
 */
public final class MsgID {

  private final String m_facility;
  private final int m_id;
  private final String m_text;

  MsgID(String facility, int id, String text) {
    m_facility = facility;
    m_id = id;
    m_text = text;
  }

  public String getFacility() {
    return m_facility;
  }

  public int getID() {
    return m_id;
  }

  public String format(Object... args) {
    return m_facility.toUpperCase() + "-" + m_id + " : "
        + String.format(m_text, args);
  }
}
