/*
 * Exercises MoveHelper against two homes, src and dst, that are rebuilt under a JUnit temporary
 * directory for each test, so the helper sees only the files that test writes. Cluster membership
 * and registered databases come from system properties that Cluster and DatabaseFactory read: a
 * test sets them, and leaveCluster clears them after every test. The merge tests check that
 * entries already in a target, compared by name regardless of case, are kept as they are. Only
 * missing entries are appended, and a repeated merge appends nothing more.
 */
package oracle.cluster.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import oracle.cluster.resources.PrCfMsgID;
import oracle.cluster.resources.PrCgMsgID;
import oracle.cluster.util.NotExistsException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoveHelperTest {

  @TempDir
  Path m_tmp;
  Path m_src;
  Path m_dst;
  MoveHelper m_helper;

  /**
   * The homes are only paths here, and neither directory exists until a test writes into it.
   */
  @BeforeEach
  void homes() {
    m_src = m_tmp.resolve("src");
    m_dst = m_tmp.resolve("dst");
    m_helper = new MoveHelper(m_src.toString(), m_dst.toString());
  }

  /**
   * System properties are JVM-wide, so a property left set would make later tests run as if on
   * cluster node node1 with sales registered.
   */
  @AfterEach
  void leaveCluster() {
    System.clearProperty("cluster.localnode");
    System.clearProperty("cluster.db.sales.version");
    System.clearProperty("cluster.db.sales.instances");
  }

  /**
   * Creates missing parent directories first, so a test can lay out a home tree with one call per
   * file.
   */
  static void write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
  }

  static String read(Path file) throws IOException {
    return Files.readString(file);
  }

  @Test
  void copyDBSOutsideClusterCopiesDbFilesAndLinkTargets() throws Exception {
    Path dbs = m_src.resolve("dbs");
    write(dbs.resolve("initsales.ora"), "init");
    write(dbs.resolve("spfile_common.ora"), "sp");
    Files.createSymbolicLink(dbs.resolve("spfilesales.ora"),
        Path.of("spfile_common.ora"));
    write(dbs.resolve("initother.ora"), "other");
    write(m_src.resolve("sqlpatch/7/a.sql"), "a");
    write(m_src.resolve("network/admin/ldap.ora"), "ldap");

    m_helper.copyDBS(null, "sales");

    Path out = m_dst.resolve("dbs");
    assertEquals("init", read(out.resolve("initsales.ora")));
    // The link is copied as a link; being relative, it reads "sp" in dst only because
    // spfile_common.ora was copied beside it.
    assertTrue(Files.isSymbolicLink(out.resolve("spfilesales.ora")));
    assertEquals("sp", read(out.resolve("spfilesales.ora")));
    // Three entries: initsales.ora, the spfilesales.ora link and its target spfile_common.ora;
    // initother.ora belongs to another database and is left behind.
    assertEquals(3, Files.list(out).count());
    assertEquals("a", read(m_dst.resolve("sqlpatch/7/a.sql")));
    assertEquals("ldap", read(m_dst.resolve("network/admin/ldap.ora")));
  }

  @Test
  void copyDBSInClusterCopiesLocalInstanceFiles() throws Exception {
    System.setProperty("cluster.localnode", "node1");
    Path dbs = m_src.resolve("dbs");
    write(dbs.resolve("spfilesales.ora"), "sp");
    write(dbs.resolve("initsal1.ora"), "local");
    write(dbs.resolve("initsal2.ora"), "remote");
    Files.createDirectories(m_src.resolve("network/admin"));

    // cluster.localnode is set but cluster.db.sales.version is not, so sales is not registered and
    // copyDBS wraps the NotExistsException.
    HelperException e = assertThrows(HelperException.class,
        () -> m_helper.copyDBS(null, "sales"));
    assertTrue(e.getCause() instanceof NotExistsException);

    System.setProperty("cluster.db.sales.version", "19.0.0.0");
    // sal1 is the instance on node1, the local node, so only initsal1.ora is copied along with
    // spfilesales.ora, which has no instance name.
    System.setProperty("cluster.db.sales.instances", "sal2@node2,sal1@node1");
    m_helper.copyDBS(null, "sales");

    Path out = m_dst.resolve("dbs");
    assertTrue(Files.exists(out.resolve("spfilesales.ora")));
    assertEquals("local", read(out.resolve("initsal1.ora")));
    assertFalse(Files.exists(out.resolve("initsal2.ora")));
  }

  @Test
  void copySqlpatchFilesCopiesMissingPatchesBothWays() throws Exception {
    write(m_src.resolve("sqlpatch/111/a.sql"), "a");
    write(m_src.resolve("sqlpatch/222/b.sql"), "src b");
    write(m_src.resolve("sqlpatch/notes/n.txt"), "n");
    write(m_dst.resolve("sqlpatch/222/b.sql"), "dst b");
    write(m_dst.resolve("sqlpatch/333/c.sql"), "c");

    // Expected: 111 goes to dst, dst's own 222 keeps "dst b" rather than being overwritten, notes
    // is not copied, and 333, found only in dst, is copied back to src.
    m_helper.copySqlpatchFiles();

    assertEquals("a", read(m_dst.resolve("sqlpatch/111/a.sql")));
    assertEquals("dst b", read(m_dst.resolve("sqlpatch/222/b.sql")));
    assertFalse(Files.exists(m_dst.resolve("sqlpatch/notes")));
    assertEquals("c", read(m_src.resolve("sqlpatch/333/c.sql")));
  }

  @Test
  void copyNWConfigLeavesOutFilesThatAreMerged() throws Exception {
    Path src = m_src.resolve("network/admin");
    Path dst = m_dst.resolve("network/admin");
    for (String name : List.of("listener.ora", "sqlnet.ora", "tnsnames.ora",
        "tnsnames_hr.ora")) {
      write(src.resolve(name), "src");
    }
    write(src.resolve("ldap.ora"), "ldap");
    write(dst.resolve("listener.ora"), "dst");
    write(dst.resolve("tnsnames.ora"), "dst");

    // listener.ora, sqlnet.ora and the tnsnames files are left to the merge methods: existing
    // targets keep "dst" and absent ones are not created, while ldap.ora is copied.
    m_helper.copyNWConfig();

    assertEquals("ldap", read(dst.resolve("ldap.ora")));
    assertEquals("dst", read(dst.resolve("listener.ora")));
    assertEquals("dst", read(dst.resolve("tnsnames.ora")));
    assertFalse(Files.exists(dst.resolve("sqlnet.ora")));
    assertFalse(Files.exists(dst.resolve("tnsnames_hr.ora")));
  }

  @Test
  void updateOratabPointsSidAtNewHome() throws Exception {
    // This is the real oratab path and not a temporary file, so its bytes are saved here and, in
    // finally, written back, or the file is deleted.
    Path oratab = Path.of(MoveHelper.ORATAB_FILE);
    byte[] saved = Files.exists(oratab) ? Files.readAllBytes(oratab) : null;
    try {
      Files.writeString(oratab,
          "# oratab\nsales:/old/home:N\nsalesx:/old/home:Y\n");
      // The backup is looked for in this directory, which the test creates beforehand.
      Files.createDirectories(m_dst.resolve("srvm/admin"));

      // dst is given with a trailing slash that neither the expected entry nor the backup path
      // keeps; salesx, which only begins with sales, keeps /old/home.
      new MoveHelper(m_src.toString(), m_dst + "/").updateOratab("sales");

      List<String> lines = Files.readAllLines(oratab);
      // The first line names the backup, with two spaces after "is", and only the part up to
      // "oratab.bak." is compared.
      assertTrue(lines.get(0).startsWith("#Backup file is  " + m_dst
          + "/srvm/admin/oratab.bak."), lines.get(0));
      assertEquals("sales:" + m_dst + ":N", lines.get(1));
      assertEquals("salesx:/old/home:Y", lines.get(2));
      Path backup = Files.list(m_dst.resolve("srvm/admin")).findFirst().get();
      assertTrue(read(backup).startsWith("# oratab\nsales:/old/home"));

      // Inside a cluster, updateOratab fails with the PRCG-1000 message instead of editing the
      // file.
      System.setProperty("cluster.localnode", "node1");
      HelperException e = assertThrows(HelperException.class,
          () -> m_helper.updateOratab("sales"));
      assertTrue(e.getMessage().startsWith("PRCG-"
          + PrCgMsgID.UNEXPECTED_INTERNAL_ERROR.getID()), e.getMessage());
    } finally {
      if (saved != null) {
        Files.write(oratab, saved);
      } else {
        Files.deleteIfExists(oratab);
      }
    }
  }

  @Test
  void mergeNetCfgFilesAddsMissingEntriesOnce() throws Exception {
    write(m_src.resolve("network/admin/tnsnames.ora"),
        "# src aliases\nSALES =\n  (DESCRIPTION =\n    (ADDRESS = (HOST = h1)))\n"
            + "HR=(DESCRIPTION=(ADDRESS=(HOST=h2)))\n# hr comment\n");
    Path tns = m_dst.resolve("network/admin/tnsnames.ora");
    // The file has no final newline, so the merge must insert one before the appended HR entry.
    write(tns, "# dst\nsales = (DESCRIPTION=(ADDRESS=(HOST=dst)))");
    write(m_src.resolve("network/admin/listener.ora"),
        "LISTENER = (ADDRESS=(PORT=1521))\nSID_LIST_LISTENER = (SID_DESC=(SID_NAME=sales))\n");
    Path listener = m_dst.resolve("network/admin/listener.ora");
    write(listener, "LISTENER = (ADDRESS=(PORT=1522))\n");

    // After the first run every source name exists in both targets, so the second and third runs
    // append nothing.
    m_helper.mergeNetCfgFiles(true);
    m_helper.mergeNetCfgFiles(true);
    m_helper.mergeNetCfgFiles(false);

    // SALES is skipped because dst has sales. The "# src aliases" line comes before any entry and
    // is dropped, while "# hr comment" travels with HR.
    assertEquals("# dst\nsales = (DESCRIPTION=(ADDRESS=(HOST=dst)))\n"
        + "HR=(DESCRIPTION=(ADDRESS=(HOST=h2)))\n# hr comment\n", read(tns));
    assertEquals("LISTENER = (ADDRESS=(PORT=1522))\n"
        + "SID_LIST_LISTENER = (SID_DESC=(SID_NAME=sales))\n", read(listener));

    Files.delete(m_src.resolve("network/admin/listener.ora"));
    // With the source listener.ora gone, mergeNetCfgFiles(false) must still finish without an
    // exception.
    m_helper.mergeNetCfgFiles(false);
  }

  @Test
  void mergeTnsnamesDirsMergesEveryTnsnamesFile() throws Exception {
    Path src = m_src.resolve("network/admin");
    Path dst = m_dst.resolve("network/admin");
    write(src.resolve("tnsnames.ora"), "A = (x)\n");
    write(src.resolve("tnsnames_hr.ora"), "B = (y)\n");
    write(src.resolve("listener.ora"), "C = (z)\n");
    // a file the target lacks is passed over and stops no other merge
    write(src.resolve("tnsnames_new.ora"), "D = (w)\n");
    write(dst.resolve("tnsnames.ora"), "");
    write(dst.resolve("tnsnames_hr.ora"), "");
    write(dst.resolve("listener.ora"), "");

    m_helper.mergeTnsnamesDirs();

    // An empty target gets the source entries with no newline put before them.
    assertEquals("A = (x)\n", read(dst.resolve("tnsnames.ora")));
    assertEquals("B = (y)\n", read(dst.resolve("tnsnames_hr.ora")));
    // listener.ora is not a tnsnames file, so this merge leaves it empty.
    assertEquals("", read(dst.resolve("listener.ora")));
    assertFalse(Files.exists(dst.resolve("tnsnames_new.ora")));
  }

  @Test
  void mergeSqlnetFilesMovesHomePaths() throws Exception {
    write(m_src.resolve("network/admin/sqlnet.ora"),
        "WALLET_LOCATION = (SOURCE=(METHOD_DATA=(DIRECTORY=" + m_src
            + "/wallet)))\nNAMES.DIRECTORY_PATH = (TNSNAMES)\n");
    Path sqlnet = m_dst.resolve("network/admin/sqlnet.ora");
    write(sqlnet, "names.directory_path = (EZCONNECT)\n");

    // WALLET_LOCATION is appended with the src home path replaced by the dst home.
    // NAMES.DIRECTORY_PATH matches names.directory_path regardless of case and is not added.
    m_helper.mergeSqlnetFiles();

    assertEquals("names.directory_path = (EZCONNECT)\n"
        + "WALLET_LOCATION = (SOURCE=(METHOD_DATA=(DIRECTORY=" + m_dst
        + "/wallet)))\n", read(sqlnet));
  }

  @Test
  void mergeErrors() throws Exception {
    // Neither home has network/admin, which gives "PRCF-1001 : Directory ... does not exist".
    HelperException e = assertThrows(HelperException.class,
        () -> m_helper.mergeTnsnamesDirs());
    assertTrue(e.getMessage().startsWith("PRCF-"
        + PrCfMsgID.DIR_NOT_EXISTS.getID() + " : "), e.getMessage());

    Files.createDirectories(m_src.resolve("network/admin"));
    // Now dst network/admin exists as an empty regular file, so the failure becomes PRCF-1002
    // instead.
    write(m_dst.resolve("network/admin"), "");
    e = assertThrows(HelperException.class, () -> m_helper.mergeTnsnamesDirs());
    assertTrue(e.getMessage().startsWith("PRCF-"
        + PrCfMsgID.NOT_A_DIR.getID() + " : "), e.getMessage());

    // a target that can't be read is no missing file
    write(m_src.resolve("network/admin/sqlnet.ora"), "A = (x)\n");
    Files.delete(m_dst.resolve("network/admin"));
    Files.createDirectories(m_dst.resolve("network/admin/sqlnet.ora"));
    // The dst sqlnet.ora is now a directory: it passes the existence check, but reading its bytes
    // fails, and the error still reaches the caller as HelperException.
    assertThrows(HelperException.class, () -> m_helper.mergeSqlnetFiles());
  }
}
