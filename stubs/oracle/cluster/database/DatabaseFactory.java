// Stand-in for the cluster software's database registry: a database is registered when the system
// property cluster.db.<name>.version is set; cluster.db.<name>.instances lists its instances as
// comma-separated instance@node.
package oracle.cluster.database;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;

public class DatabaseFactory {

  public static DatabaseFactory getInstance() throws SoftwareModuleException {
    if (!Cluster.isCluster()) {
      throw new SoftwareModuleException("no database registry outside a cluster");
    }
    return new DatabaseFactory();
  }

  public Version getDatabaseVersion(String name) throws NotExistsException,
      DatabaseException {
    if (System.getProperty("cluster.db." + name + ".version") == null) {
      throw new NotExistsException("database " + name + " is not registered");
    }
    return new Version();
  }

  public Database getDatabase(String name, Version version)
      throws NotExistsException, DatabaseException {
    getDatabaseVersion(name);
    return new Database(name,
        System.getProperty("cluster.db." + name + ".instances", ""));
  }
}
