/*
 * Copies and merges per-database files from a source home into a destination home on the local
 * node, then points the local /etc/oratab entry at the new home. Both homes are fixed at
 * construction, and every method derives its paths by appending subdirectories or file paths onto
 * them. copyDBS moves the instance's dbs files, then calls copySqlpatchFiles and copyNWConfig. All
 * three build a list file under a timestamped name and hand it to
 * ClusterCmd.transferDirStructureToNodes with the local node as the only target. The merge methods
 * delegate the content merges of tnsnames, listener and sqlnet files to NodeAppsFactory and pass
 * over its file-not-found errors. Failures are logged through Trace and rethrown, mostly wrapped
 * in HelperException.
 */
package oracle.cluster.helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.InstanceException;
import oracle.cluster.nodeapps.InvalidFileException;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCfMsgID;
import oracle.cluster.resources.PrCgMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.RemoteFileOperationException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

public class MoveHelper {

  // old home (source of move)
  private String m_srcHome = null;
  // new home (dest of move)
  private String m_dstHome = null;

  public static final String TNSNAMES_FILE_PREFIX = "tnsnames";
  public static final String TNSNAMES_FILE_SUFFIX = ".ora";
  /**
   * Evaluates to "tnsnames.*ora", because substring(1) drops the leading dot of ".ora"; the only
   * use shown is in a log message, since the exclude list itself matches by prefix.
   */
  public static final String TNSNAMES_FILE_REGEX = TNSNAMES_FILE_PREFIX
      + ".*" + TNSNAMES_FILE_SUFFIX.substring(1);
  public static final String TNSNAMES_FILE = TNSNAMES_FILE_PREFIX
      + TNSNAMES_FILE_SUFFIX;
  /**
   * On a Unix-style separator this is "/network/admin", a suffix that starts with a separator so
   * it can be appended straight onto a home path.
   */
  public static final String TNSNAMES_FILE_DIR = File.separator + "network"
      + File.separator + "admin";
  /**
   * Evaluates to "/network/admin/tnsnames.ora" with a Unix-style separator; LISTENER_FILE_PATH and
   * SQLNET_FILE_PATH follow the same pattern.
   */
  public static final String TNSNAMES_FILE_PATH = TNSNAMES_FILE_DIR
      + File.separator + TNSNAMES_FILE;

  public static final String LISTENER_FILE = "listener.ora";
  public static final String LISTENER_FILE_PATH = TNSNAMES_FILE_DIR
      + File.separator + LISTENER_FILE;

  public static final String SQLNET_FILE = "sqlnet.ora";
  public static final String SQLNET_FILE_PATH = TNSNAMES_FILE_DIR
      + File.separator + SQLNET_FILE;

  /**
   * An absolute path, so updateOratab reads and rewrites this file no matter which home is
   * involved.
   */
  public static final String ORATAB_FILE = "/etc/oratab";

  /**
   * Joins the uppercased facility of FILE_NOT_FOUND, a dash and its ID; the merge methods search
   * exception messages for this text to tell a missing file apart from other merge failures.
   */
  public static final String PRCF1003 = PrCfMsgID.FILE_NOT_FOUND
      .getFacility().toUpperCase()
      + "-" + PrCfMsgID.FILE_NOT_FOUND.getID();

  /**
   * Stores both homes as given, without checks; each method later builds its paths from them by
   * string concatenation.
   */
  public MoveHelper(String srcHome, String dstHome) {
    m_srcHome = srcHome;
    m_dstHome = dstHome;
    Trace.out("copying files from source home %s to dest home %s",
        m_srcHome, m_dstHome);
  }

  /**
   * Copies matching files from the source dbs directory to the destination dbs directory, then
   * copies sqlpatch scripts and network/admin files; any failure is rethrown as HelperException
   * and stops the remaining steps.
   */
  public void copyDBS(String hostAndPort, String dbUnqName)
      throws HelperException {
    String srcPath = m_srcHome + File.separator + "dbs";
    String dstPath = m_dstHome + File.separator + "dbs";
    /*
     * The logic here is :
     */
    /*
     * 1. find the database instance running on this node
     */
    /*
     * 2. find files in the dbs directory that contain that instance name
     */
    /*
     * 3. determine if any of those files are symlinks to other files in dbs dir
     */
    /*
     * 4. add all source files and their symlink targets(if any)to include-list
     */
    Trace.out("copying dbs files from %s to %s", srcPath, dstPath);
    try {

      final String userInstanceName;
      final String userDbName = dbUnqName;

      String instName = null;

      File includeFile = null;
      // In a cluster the node name comes from Cluster; otherwise the host name is cut at its first
      // dot, so a name like a.b.c becomes a.
      String localhost = (Cluster.isCluster()) ? Cluster.getLocalNode()
          : InetAddress.getLocalHost().getHostName().split("\\.")[0];
      if (userDbName != null) {
        // The local instance name is only looked up in a cluster; outside one, instName stays null
        // and the file filter relies on the DB name.
        if (Cluster.isCluster()) {
          // get instances for this database
          Trace.out("retrieving info for DB %s ...", userDbName);
          DatabaseFactory dbFact = DatabaseFactory.getInstance();
          final Version dbVersion = dbFact
              .getDatabaseVersion(userDbName);
          Database dbObj = dbFact.getDatabase(userDbName, dbVersion);
          List<DatabaseInstance> instances = dbObj.instances();
          Trace.out("retrieved all instances of DB %s", userDbName);
          for (DatabaseInstance inst : instances) {
            Trace.out("checking instance %s ...",
                inst.getUserAssignedName());
            // Takes the first instance whose node name equals the local node name, so only one
            // local instance is ever included.
            if (inst.node().getName().equals(localhost)) {
              instName = inst.getUserAssignedName();
              Trace.out("local instance name is %s", instName);
              break;
            }
          }
        }
        // The anonymous filter below captures this variable, so it must be assigned exactly once;
        // when no local instance was found it gets a fixed literal instead of null, which keeps
        // contains() from being called with null.
        userInstanceName = (instName != null) ? instName
            : "0invalid)";
        Trace.out("Finding relevant files in %s ...", srcPath);
        File srcDir = new File(srcPath);
        // define filter to include files that contain either the DB or local
        // instance name
        FilenameFilter filenameFilter = new FilenameFilter() {
          // Matches by substring anywhere in the file name, so for a DB named db1 both db1.ora and
          // spfiledb12.ora qualify.
          public boolean accept(File dir, String name) {
            return name.contains(userDbName)
                || name.contains(userInstanceName);
          }
        };
        // get the files that qualify
        File[] dbFiles = srcDir.listFiles(filenameFilter);

        // The include file is only written when at least one file matched; otherwise includeFile
        // stays null and null is passed as the include argument of the transfer.
        if (dbFiles.length > 0) {
          DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
          // Lives inside the source dbs directory itself, named include followed by a
          // yyyyMMddHHmmss timestamp, and is created after the listing, so it is not one of the
          // matched files.
          includeFile = new File(srcPath + File.separator + "include"
              + sdf.format(new Date()));

          PrintWriter writer = new PrintWriter(includeFile);
          for (File file : dbFiles) {
            Trace.out("adding file %s to include file ...",
                file.getName());
            writer.println(file.getAbsolutePath());

            // also include symlink targets that are other files in the same dir
            if (!file.getCanonicalFile().equals(file.getAbsoluteFile())) // is a
                                                                         // symlink
            {
              Trace.out("file is a symlink");
              // A file is treated as a symlink when its canonical path differs from its absolute
              // path; the canonical path is taken as the link target.
              File target = new File(file.getCanonicalPath());
              Trace.out("symlink target is %s",
                  target.getAbsolutePath());
              // A target is added only when its parent directory equals the source dbs directory
              // as File objects, so targets elsewhere are copied as links only, not as files.
              if (target.getParentFile().equals(srcDir)) {
                Trace.out("adding symlink target file to include file ...");
                writer.println(target.getAbsolutePath());
              }
            }
          }

          writer.close();
          // The file is removed when the JVM exits, not right after the transfer, so the transfer
          // can still read it.
          includeFile.deleteOnExit();
        }
      }
      Trace.out("Copying files from %s to %s", srcPath, dstPath);
      ClusterCmd cmd = new ClusterCmd();
      // Transfers from the source dbs directory to the destination dbs directory on the local node
      // only, filtered by the include file when one was written.
      cmd.transferDirStructureToNodes(
          m_srcHome,
          new String[] { localhost },
          srcPath,
          ((includeFile != null) ? includeFile.getAbsolutePath() : null),
          null, "/tmp", new String[] { dstPath }

          );
    } catch (ClusterException | UnknownHostException e) {
      Trace.out("failed to determine local host's name : %s : %s", e
          .getClass().getName(), e.getMessage());
      throw new HelperException(e);
    } catch (DatabaseException | NodeException | NotExistsException
        | InstanceException e) {
      Trace.out(
          "failed to retrieve local instance of DB due to %s : %s", e
              .getClass().getName(), e.getMessage());
      throw new HelperException(e);
    } catch (IOException | RemoteFileOperationException e) {
      Trace.out("failed to find files in source dir due to %s : %s", e
          .getClass().getName(), e.getMessage());
      throw new HelperException(e);
    } catch (SoftwareModuleException e) {
      Trace.out(
          "failed to retrieve local instance of DB due to SoftwareModuleException : %s",
          e.getMessage());
      throw new HelperException(e);
    }

    // Runs only after the dbs transfer succeeds; a RemoteFileOperationException here is wrapped,
    // so callers of copyDBS only see HelperException.
    try {
      Trace.out("copying sql scripts from %s to %s ...", m_srcHome,
          m_dstHome);
      copySqlpatchFiles();
    } catch (RemoteFileOperationException e) {
      Trace.out("Failed to copy sql scripts : " + e.getMessage());
      throw new HelperException(e);
    }

    try {
      Trace.out("copying network/admin files from %s to %s ...",
          m_srcHome, m_dstHome);
      copyNWConfig();
    } catch (RemoteFileOperationException e) {
      Trace.out("Failed to copy network/admin files : " + e.getMessage());
      throw new HelperException(e);
    }

  }

  /*
   * copies the contents of the sqlpatch directory in the src home to the dst
   * home for all patches in the src home that are not in the dst home, and
   * vice versa
   */
  public void copySqlpatchFiles() throws RemoteFileOperationException,
      HelperException {
    // Patches are sqlpatch subdirectories whose names parse as int; the copy runs both ways, so
    // afterwards each home holds the union of both sets of patch directories.
    String srcSqlDir = m_srcHome + File.separator + "sqlpatch";
    String dstSqlDir = m_dstHome + File.separator + "sqlpatch";
    File includeFile = null;
    try {
      String localhost = (Cluster.isCluster()) ? Cluster.getLocalNode()
          : InetAddress.getLocalHost().getHostName().split("\\.")[0];
      // list of all srcPatches that are present in the src home
      List<String> srcPatches = new ArrayList<String>();
      // list of all dstPatches that are present in the dest home
      List<String> dstPatches = new ArrayList<String>();

      Trace.out("retrieving sub-directories in src home %s", srcSqlDir);
      List<File> srcSqlSubDirs = getSubDirectories(srcSqlDir);
      for (File srcSqlSubDir : srcSqlSubDirs) {
        String subDirName = srcSqlSubDir.getName();
        Trace.out("src home's sqlpatch dir contains dir %s", subDirName);
        try {
          // The parse only tests the name; anything that fails, such as a non-numeric name or a
          // number beyond int range, is skipped as a non-patch directory.
          Integer.valueOf(subDirName).intValue();
          Trace.out("src home contains patch %s", subDirName);
          srcPatches.add(subDirName);

        } catch (NumberFormatException intErr) {
          Trace.out("ignoring sub-dir %s", subDirName);
        }
      }
      Trace.out("retrieving sub-directories in dest home %s", dstSqlDir);
      List<File> dstSqlSubDirs = getSubDirectories(dstSqlDir);
      for (File dstSqlSubDir : dstSqlSubDirs) {
        String subDirName = dstSqlSubDir.getName();
        Trace.out("dst home's sqlpatch dir contains dir %s", subDirName);
        try {
          Integer.valueOf(subDirName).intValue();
          Trace.out("dst home contains patch %s", subDirName);
          dstPatches.add(subDirName);

        } catch (NumberFormatException intErr) {
          Trace.out("ignoring sub-dir %s", subDirName);
        }
      }
      Trace.out("src home patches : %s", srcPatches);
      Trace.out("dest home patches : %s", dstPatches);

      // make destructible copies of src and dst patch lists
      List<String> srcPatches2 = new ArrayList<String>(srcPatches);
      List<String> dstPatches2 = new ArrayList<String>(dstPatches);

      // remove all dstPatches from srcPatches to get srcPatches delta
      srcPatches.removeAll(dstPatches);

      // For src patches [100, 200] and dst patches [200, 300], this delta is [100], which is
      // copied into the destination home.
      if (!srcPatches.isEmpty()) {
        Trace.out(
            "sql scripts for patches %s will be copied to dst home",
            srcPatches);
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Lists patch directory names, not full paths, one per line, and lives in /tmp with a
        // second-resolution timestamp in its name.
        includeFile = new File("/tmp/include" + sdf.format(new Date()));
        // write the include list to a file
        PrintWriter writer = new PrintWriter(includeFile);

        for (String srcPatch : srcPatches) {
          Trace.out("including %s", srcPatch);
          writer.println(srcPatch);
        }
        writer.close();
        includeFile.deleteOnExit();

        // copy files
        Trace.out("Copying sqlpatch files ...");

        ClusterCmd cmd = new ClusterCmd();
        // Copies only the listed patch directories from the source sqlpatch directory to the
        // destination sqlpatch directory on the local node.
        cmd.transferDirStructureToNodes(
            m_srcHome,
            new String[] { localhost },
            srcSqlDir,
            includeFile.getPath(),
            null,
            "/tmp",
            new String[] { dstSqlDir }
            );

      }
      // remove all srcPatches from dstPatches to get dstPatches delta
      dstPatches2.removeAll(srcPatches2);
      // Uses the untouched copies, because srcPatches was already reduced above; in the example
      // this delta is [300], which is copied back into the source home.
      if (!dstPatches2.isEmpty()) {
        Trace.out(
            "sql scripts for patches %s will be copied to source home",
            dstPatches2);
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        includeFile = new File("/tmp/include" + sdf.format(new Date()));
        // write the include list to a file
        PrintWriter writer = new PrintWriter(includeFile);

        for (String dstPatch : dstPatches2) {
          Trace.out("including %s", dstPatch);
          writer.println(dstPatch);
        }
        writer.close();
        includeFile.deleteOnExit();

        // copy files
        Trace.out("Copying sqlpatch files ...");

        ClusterCmd cmd = new ClusterCmd();
        // Source and target are swapped here, with the destination home as the transfer home and
        // the source sqlpatch directory as the target.
        cmd.transferDirStructureToNodes(
            m_dstHome,
            new String[] { localhost },
            dstSqlDir,
            includeFile.getPath(),
            null,
            "/tmp",
            new String[] { srcSqlDir }
            );

      }
    } catch (ClusterException | FileNotFoundException
        | UnknownHostException e) {
      Trace.out("failed to copy sql files due to %s: %s", e.getClass()
          .getName(), e.getMessage());
      throw new HelperException(e);
    }
  }

  /*
   * copies the contents of the network/admin directory in the src home to the
   * dst home
   */
  public void copyNWConfig() throws RemoteFileOperationException,
      HelperException {
    Trace.out(
        "copying network/admin files from home %s to home %s ...",
        m_srcHome, m_dstHome);
    // Copies everything in the source network/admin directory except listener.ora, sqlnet.ora and
    // tnsnames files; the class has separate merge methods for those files.
    String srcPath = m_srcHome + TNSNAMES_FILE_DIR;
    String destPath = m_dstHome + TNSNAMES_FILE_DIR;
    Trace.out("copying files from %s to %s ...", srcPath, destPath);
    String localhost = null;
    try {
      Trace.out("retrieving local nodes ...");
      // perform copy on only one local node
      localhost = (Cluster.isCluster()) ? Cluster.getLocalNode()
          : InetAddress.getLocalHost().getHostName().split("\\.")[0];
      Trace.out("copy is being performed on node %s", localhost);
    } catch (ClusterException | UnknownHostException ue) {
      Trace.out("Failed to determine local node name : %s",
          ue.getMessage());
      throw new HelperException(ue);
    }
    // create exclude-file to individually control contents of network/admin
    // dir
    DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    // The exclude list goes in /tmp under a timestamped name and is deleted on JVM exit after it
    // is written.
    File excludeFile = new File("/tmp/exclude" + sdf.format(new Date()));
    Trace.out("Creating exclude-list file %s ...",
        excludeFile.toString());
    try {
      Trace.out("Files to exclude: %s, %s, %s", LISTENER_FILE,
          TNSNAMES_FILE_REGEX, SQLNET_FILE);
      PrintWriter writer = new PrintWriter(excludeFile);

      // add listener and sqlnet files to the exclude list
      writer.println(LISTENER_FILE);
      writer.println(SQLNET_FILE);

      // get tnsnames files in src dir and include in exclude list
      Trace.out("retrieving tnsnames files in source network/admin dir %s ... ",
          srcPath);
      List<File> srcTNSFiles = getFiles(srcPath);
      Trace.out("retrieved tnsnames files in source network/admin dir %s",
          srcPath);
      for (File srcFile : srcTNSFiles) {
        // Matches by prefix alone, so any regular file whose name starts with tnsnames, such as a
        // backup copy, is excluded from the copy. mergeTnsnamesDirs only merges names that also
        // end in .ora.
        if (srcFile.getName().startsWith(TNSNAMES_FILE_PREFIX)) {
          Trace.out("excluding file : %s", srcFile.getName());
          writer.println(srcFile.getName());
        }
      }

      writer.close();
      excludeFile.deleteOnExit();

    } catch (FileNotFoundException e) {
      Trace.out("Failed to create the exclude-list file due to : %s",
          e.getMessage());
      throw new HelperException(e);
    }

    Trace.out(
        "Copying network/admin files from %s to %s on local host '%s'...",
        srcPath, destPath, localhost);

    try {
      ClusterCmd cmd = new ClusterCmd();
      // Passes null for the include list and the exclude file instead, so all other files in
      // network/admin are copied to the destination.
      cmd.transferDirStructureToNodes(m_srcHome,
          new String[] { localhost }, srcPath, null,
          excludeFile.getPath(), "/tmp", new String[] { destPath }

          );

    } catch (RemoteFileOperationException e) {
      Trace.out(
          "Failed to copy files from %s to %s on local node %s due to: %s",
          srcPath, destPath, localhost, e.getMessage());
      // A transfer failure is rethrown as is, unlike ClusterException, which is wrapped; callers
      // such as copyDBS wrap it themselves.
      throw (e);

    } catch (ClusterException e) {
      Trace.out(
          "Failed to copy files from %s to %s on local node %s due to: %s",
          srcPath, destPath, localhost, e.getMessage());
      throw new HelperException(e);
    }
  }

  /**
   * Merges the source home's tnsnames.ora when isTnsNames is true, otherwise its listener.ora,
   * into the same file of the destination home.
   */
  public void mergeNetCfgFiles(boolean isTnsNames) throws HelperException {
    try {
      NodeAppsFactory naf = NodeAppsFactory.getInstance();

      if (isTnsNames) {
        String srcPath = m_srcHome + TNSNAMES_FILE_PATH;
        String tgtPath = m_dstHome + TNSNAMES_FILE_PATH;
        Trace.out("merging tnsnames files %s and %s", srcPath, tgtPath);

        naf.mergeTnsNames(srcPath, tgtPath);

      } else {
        String srcPath = m_srcHome + LISTENER_FILE_PATH;
        String tgtPath = m_dstHome + LISTENER_FILE_PATH;
        Trace.out("merging listener files %s and %s", srcPath, tgtPath);

        naf.mergeListenerOra(srcPath, tgtPath);

      }
    } catch (InvalidFileException e) {
      // When the message contains the file-not-found code, the method returns normally, so a
      // missing file counts as nothing to merge; any other InvalidFileException is wrapped and
      // thrown.
      String fileStr = isTnsNames ? TNSNAMES_FILE : LISTENER_FILE;
      Trace.out("Error while merging %s due to %s : %s", fileStr, e
          .getClass().getName(), e.getMessage());
      // allow file-not-found errors to be ignored
      if (!e.getMessage().contains(PRCF1003)) {
        throw new HelperException(e);
      }

    } catch (ListenerException e) {
      String fileStr = isTnsNames ? TNSNAMES_FILE : LISTENER_FILE;
      Trace.out("Error while merging %s due to %s : %s", fileStr, e
          .getClass().getName(), e.getMessage());
      throw new HelperException(e);

    } catch (SoftwareModuleException sme) {
      Trace.out("failed to get NodeAppsFactory instance: %s",
          sme.getMessage());
      throw new HelperException(sme);
    }

  }

  /**
   * Merges each tnsnames*.ora file of the source network/admin directory into the file of the same
   * name in the destination. Files present only in the destination are left alone.
   */
  public void mergeTnsnamesDirs() throws HelperException {
    String srcPath = m_srcHome + TNSNAMES_FILE_DIR;
    String tgtPath = m_dstHome + TNSNAMES_FILE_DIR;

    try {

      File srcTNSDirObj = new File(srcPath);
      File tgtTNSDirObj = new File(tgtPath);
      // check if both src and dst tns dir exist
      if (!srcTNSDirObj.exists()) {
        // Both directories must exist and must not be plain files before any merge starts;
        // otherwise HelperException reports the offending path.
        throw new HelperException(PrCfMsgID.DIR_NOT_EXISTS, srcPath);
      }
      if (srcTNSDirObj.isFile()) {
        throw new HelperException(PrCfMsgID.NOT_A_DIR, srcPath);
      }
      if (!tgtTNSDirObj.exists()) {
        throw new HelperException(PrCfMsgID.DIR_NOT_EXISTS, tgtPath);
      }
      if (tgtTNSDirObj.isFile()) {
        throw new HelperException(PrCfMsgID.NOT_A_DIR, tgtPath);
      }

      NodeAppsFactory naf = NodeAppsFactory.getInstance();
      Trace.out("merging tnsnames files");

      // get all files in source home network dir
      Trace.out(
          "retrieving files in source network/admin dir %s ... ",
          srcPath);
      List<File> srcTNSFiles = getFiles(srcPath);
      Trace.out("retrieved files in source network/admin dir %s",
          srcPath);

      for (File srcFile : srcTNSFiles) {
        String srcFilePath = srcFile.getPath();
        Trace.out("processing file : %s", srcFilePath);
        // merge all tnsnames*.ora files in both source and target home
        if (srcFile.getName().startsWith(TNSNAMES_FILE_PREFIX)
            && srcFile.getName().endsWith(TNSNAMES_FILE_SUFFIX)) {
          Trace.out("source tnsnames file : %s", srcFilePath);
          // The target is resolved by name inside the destination directory, so source
          // tnsnames_x.ora merges into destination tnsnames_x.ora.
          File tgtFile = new File(tgtPath, srcFile.getName());
          String tgtFilePath = tgtFile.getPath();
          Trace.out("destination tnsnames file : %s", tgtFilePath);
          // a missing file is passed over here, so the remaining files are still merged
          try {
            naf.mergeTnsNames(srcFilePath, tgtFilePath);
          } catch (InvalidFileException e) {
            // Only file-not-found errors are swallowed per file, so the loop goes on with the next
            // file; any other InvalidFileException leaves the loop and is wrapped by the outer
            // catch.
            if (!e.getMessage().contains(PRCF1003)) {
              throw e;
            }
            Trace.out("skipping %s : %s", srcFilePath, e.getMessage());
          }

        }
      }
    } catch (InvalidFileException e) {
      Trace.out("Error while merging tns files due to %s : %s", e
          .getClass().getName(), e.getMessage());
      // allow file-not-found errors to be ignored
      if (!e.getMessage().contains(PRCF1003)) {
        throw new HelperException(e);
      }

    } catch (ListenerException e) {
      Trace.out("Error while merging tns files due to %s : %s", e
          .getClass().getName(), e.getMessage());
      throw new HelperException(e);

    } catch (SoftwareModuleException sme) {
      Trace.out("failed to get NodeAppsFactory instance: %s",
          sme.getMessage());
      throw new HelperException(sme);
    }

  }

  public void mergeSqlnetFiles() throws HelperException {

    try {
      String srcPath = m_srcHome + SQLNET_FILE_PATH;
      String tgtPath = m_dstHome + SQLNET_FILE_PATH;
      Trace.out("merging sqlnet files %s and %s", srcPath, tgtPath);
      NodeAppsFactory naf = NodeAppsFactory.getInstance();

      // Unlike the tnsnames and listener merges, the homes themselves are passed along with the
      // two sqlnet.ora paths.
      naf.mergeSqlNet(srcPath, tgtPath, m_srcHome, m_dstHome);
    } catch (InvalidFileException e) {
      Trace.out("Error while merging sqlnet files due to %s : %s", e
          .getClass().getName(), e.getMessage());
      // allow file-not-found errors to be ignored
      if (!e.getMessage().contains(PRCF1003)) {
        throw new HelperException(e);
      }
    } catch (ListenerException e) {
      Trace.out(
          "Error while merging sqlnet files due to %s : %s", e
              .getClass().getName(), e.getMessage());
      throw new HelperException(e);
    } catch (SoftwareModuleException sme) {
      Trace.out("failed to get NodeAppsFactory instance: %s",
          sme.getMessage());
      throw new HelperException(sme);
    }

  }

  /**
   * Returns the readable subdirectories of path, or an empty list when path is unreadable or not a
   * directory; unreadable subdirectories are left out.
   */
  List<File> getSubDirectories(String path) {
    List<File> files = new ArrayList<File>();
    Trace.out("verifying if directory %s is readable", path);
    File directory = new File(path);
    // Both checks must pass before listFiles is called; a missing path fails canRead and yields an
    // empty list.
    if (directory.canRead() && directory.isDirectory()) {
      Trace.out("retrieving files in directory " + path);
      File[] fList = directory.listFiles();

      for (File file : fList) {
        if (file.canRead() && file.isDirectory()) {
          files.add(file);
        }
      }
    }

    return files;
  }

  /**
   * Returns regular files only, with no readability check; sub-directories are skipped. Returns an
   * empty list when the path can't be listed.
   */
  List<File> getFiles(String path) {
    List<File> files = new ArrayList<File>();
    Trace.out("retrieving files in directory %s ...", path);
    File directory = new File(path);
    File[] fList = directory.listFiles();
    // File.listFiles returns null when the path is not a directory or cannot be read, which is
    // mapped to an empty list here.
    if (fList == null) {
      return files;
    }

    for (File file : fList) {
      if (file.isFile()) {
        files.add(file);
      }
    }

    return files;
  }

  /**
   * Only allowed outside a cluster. Backs up /etc/oratab, replaces its first line with a note
   * naming the backup, and points every line for the given sid at the destination home.
   */
  public void updateOratab(String sid) throws HelperException {
    if (Cluster.isCluster()) { // ensure this is not a cluster environment
      throw new HelperException(
          PrCgMsgID.UNEXPECTED_INTERNAL_ERROR,
          "MoveHelper-updateOratab-1"
      );
    }

    // ensure DST_HOME doesn't end with /
    String home = m_dstHome;
    // Strips all trailing separators, so "/u01/new//" becomes "/u01/new" before it is written into
    // oratab and used for the backup path.
    while (home.endsWith(File.separator)) {
      home = home.substring(0, home.length() - 1);
    }
    Trace.out("updating %s for sid %s to use new home %s ...",
        ORATAB_FILE, sid, home);

    List<String> lines = new ArrayList<String>();

    BufferedReader bufferedReader = null;

    try {
      Trace.out("reading oratab file ...");
      FileReader fileReader = new FileReader(ORATAB_FILE);
      bufferedReader = new BufferedReader(fileReader);
      String line = null;
      while ((line = bufferedReader.readLine()) != null) {
        lines.add(line);
      }

      Trace.out("contents of oratab file : %s", lines.toString());
      // An empty oratab leaves nothing to rewrite and makes no backup; returning here also
      // prevents lines.remove(0) on an empty list.
      if (lines.isEmpty()) {
        Trace.out("nothing to modify");
        return;
      }

    } catch (FileNotFoundException e) {
      Trace.out("failed to find oratab file : %s", e.getMessage());
      throw new HelperException(e);
    } catch (IOException e) {
      Trace.out("failed to read oratab file : %s", e.getMessage());
      throw new HelperException(e);
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException ioe) {
          Trace.out(
              "failed to close BufferedReader for oratab : %s", ioe
                  .getMessage());
          throw new HelperException(ioe);
        }
      }
    }
    List<String> newContents = new ArrayList<String>();
    try {

      // make backup copy of oratab before editing it

      String localHost = InetAddress.getLocalHost().getHostName()
          .split("\\.")[0];
      DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
      // The backup goes under the destination home's srvm/admin directory, named with the short
      // host name followed directly by a yyyyMMddHHmmss timestamp.
      String backupFile = home + "/srvm/admin/oratab.bak." + localHost
          + sdf.format(new Date());
      Trace.out("Copying oratab to %s", backupFile);
      ClusterCmd cmd = new ClusterCmd();
      // The backup is made before any write, so the original contents, including the first line
      // dropped below, stay in the backup copy.
      cmd.copyFileBetweenNodes("localnode", ORATAB_FILE, "localnode",
          backupFile);
      Trace.out("Copied oratab to %s", backupFile);
      // replace the first line with a note about the backup file
      lines.remove(0);
      // Whatever the first line held is dropped from the rewritten oratab, and this note takes its
      // place.
      lines.add(0, "#Backup file is  " + backupFile
          + " line added by RHP");
      for (String line : lines) {
        // Matches on the sid followed by a colon, so sid orcl does not touch lines for orcl2.
        if (line.startsWith(sid + ":")) {
          Trace.out("changing line : " + line);
          String[] vals = line.split(":");
          // Keeps the first and third fields and swaps in the new home, so "orcl:/old/home:N"
          // becomes "orcl:/u01/new:N"; any fields after the third are dropped.
          line = vals[0] + ":" + home + ":" + vals[2];

        }
        newContents.add(line);
      }

    } catch (ClusterException | UnknownHostException e) {
      Trace.out("failed to backup oratab file due to %s: %s", e
          .getClass().getName(), e.getMessage());
      throw new HelperException(e);
    }
    Trace.out("contents of oratab will be changed to : %s",
        newContents.toString());

    BufferedWriter bufferedWriter = null;
    try {
      Trace.out("writing to %s file ...", ORATAB_FILE);
      // Opens oratab without append, so the file is truncated and fully replaced by newContents,
      // one line each.
      FileWriter fileWriter = new FileWriter(ORATAB_FILE, false);
      bufferedWriter = new BufferedWriter(fileWriter);
      for (String line : newContents) {
        bufferedWriter.write(line);
        bufferedWriter.newLine();
      }
      Trace.out("completed writing to %s file", ORATAB_FILE);

    } catch (IOException e) {
      Trace.out("failed to write to %s file : %s", ORATAB_FILE,
          e.getMessage());
      throw new HelperException(e);
    } finally {
      if (bufferedWriter != null) {
        try {
          bufferedWriter.close();
        } catch (IOException ioe) {
          Trace.out(
              "failed to close BufferedWriter for %s : %s",
              ORATAB_FILE, ioe.getMessage());
          throw new HelperException(ioe);
        }
      }
    }

  }
}
