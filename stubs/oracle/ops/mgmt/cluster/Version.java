// Stand-in for the cluster software: a database's version as registered in the cluster; nothing
// here reads its value.
package oracle.ops.mgmt.cluster;

public class Version {
}
