/*
 * Starts a MariaDB server of its own for a test and sets up a database and a user, both named
 * chda, on it. The constructor first lays out a data directory with mariadb-install-db. It then
 * picks a free port, launches mariadbd bound to loopback on that port, and polls until a root
 * connection succeeds before creating the database, the users and the grants. url builds JDBC URLs
 * for that port, and stop ends the server process, which runs outside the JVM and so must be
 * stopped by the caller.
 */
package se.ixvotia.rtslab;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Test helper: a MariaDB server of its own on a temporary data directory and a free port, with
 * database chda and user chda (password chda).
 */
public class PrivateMariaDB {

    private final Process _server;
    private final int _port;

    public PrivateMariaDB() throws Exception {
        // createTempFile gives a unique name; deleting that file and calling mkdirs turns the name
        // into an empty directory.
        File dir = File.createTempFile("mariadb", "");
        dir.delete();
        dir.mkdirs();
        String user = System.getProperty("user.name");
        run(new ProcessBuilder("mariadb-install-db", "--no-defaults", "--user=" + user,
                               "--datadir=" + dir + "/data", "--auth-root-authentication-method=normal"));
        // Binding port 0 lets the system choose a free port; the socket is closed so that mariadbd
        // can bind the same number.
        ServerSocket s = new ServerSocket(0);
        _port = s.getLocalPort();
        s.close();
        ProcessBuilder pb = new ProcessBuilder("mariadbd", "--no-defaults", "--user=" + user,
                                               "--datadir=" + dir + "/data", "--port=" + _port,
                                               "--bind-address=127.0.0.1", "--socket=" + dir + "/sock");
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(dir, "log"));
        _server = pb.start();
        Class.forName("com.mysql.jdbc.Driver");
        Connection c = null;
        // Retries every 100 ms while the server starts; the failure at i == 300, after about 30
        // seconds of waiting, is rethrown.
        for (int i = 0; c == null; i++) {
            try {
                // Connects as root with no password and no default database, because chda does not
                // exist until the statements below.
                c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + _port + "/?user=root&useSSL=false");
            } catch (Exception e) {
                if (i == 300) throw e;
                Thread.sleep(100);
            }
        }
        Statement st = c.createStatement();
        st.execute("CREATE DATABASE chda");
        st.execute("CREATE USER 'chda'@'%' IDENTIFIED BY 'chda'");
        st.execute("CREATE USER 'chda'@'localhost' IDENTIFIED BY 'chda'");
        st.execute("GRANT ALL ON chda.* TO 'chda'@'%'");
        st.execute("GRANT ALL ON chda.* TO 'chda'@'localhost'");
        c.close();
    }

    private static void run(ProcessBuilder pb) throws Exception {
        pb.redirectErrorStream(true);
        // Install output goes to one fixed log in the system temp directory, so each run
        // overwrites it.
        pb.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "mariadb-install.log"));
        if (pb.start().waitFor() != 0) throw new Exception("mariadb-install-db failed");
    }

    public String url(String user, String password) {
        return "jdbc:mysql://127.0.0.1:" + _port + "/chda?user=" + user + "&password=" + password
            + "&useSSL=false";
    }

    public void stop() throws Exception {
        _server.destroy();
        _server.waitFor();
    }
}
