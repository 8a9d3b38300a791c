// Stand-in for the cluster software: an instance of a registered database and its node.
package oracle.cluster.database;

import oracle.ops.mgmt.nodeapps.NodeException;

public class DatabaseInstance {

  private final String m_name;
  private final Node m_node;

  DatabaseInstance(String name, Node node) {
    m_name = name;
    m_node = node;
  }

  public String getUserAssignedName() throws InstanceException {
    return m_name;
  }

  public Node node() throws NodeException {
    return m_node;
  }
}
