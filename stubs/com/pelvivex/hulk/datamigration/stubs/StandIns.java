/*
 * Stand-ins for MongoDB and SQL Server, which can't be installed here: mongo-java-server with its
 * in-memory backend, and H2 in MODE=MSSQLServer holding the schema in src/main/resources.
 */
package com.pelvivex.hulk.datamigration.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

public class StandIns {

    private static boolean started;

    /**
     * For tests: starts both in this JVM once, on a free port and in memory, and points link and
     * sqlLink at them before MongoHelper is first used.
     */
    public static synchronized void useInProcess() throws SQLException {
        if (!started) {
            System.setProperty("link", startMongo(0));
            createSqlDatabase("test");
            System.setProperty("sqlLink", "jdbc:h2:mem:test;MODE=MSSQLServer");
            started = true;
        }
    }

    /**
     * Starts an in-memory MongoDB stand-in on 127.0.0.1 (port 0: any free port) and returns its link.
     */
    public static String startMongo(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return "mongodb://127.0.0.1:" + server.getLocalAddress().getPort();
    }

    /**
     * Creates the in-memory H2 database of that name, kept until the process ends, and runs the
     * schema in it.
     */
    public static void createSqlDatabase(String name) throws SQLException {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1")) {
            RunScript.execute(con, new InputStreamReader(StandIns.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8));
        }
    }

    /**
     * Starts both on their default ports, MongoDB on 27017 and H2 on 9092 (local connections only),
     * and runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        String link = startMongo(27017);
        createSqlDatabase("hulk");
        Server h2 = Server.createTcpServer("-tcpPort", "9092").start();
        System.out.println("MongoDB stand-in: -Dlink=" + link);
        System.out.println("SQL Server stand-in: -DsqlLink=jdbc:h2:tcp://127.0.0.1:" + h2.getPort() + "/mem:hulk;MODE=MSSQLServer");
        Thread.currentThread().join();
    }
}
