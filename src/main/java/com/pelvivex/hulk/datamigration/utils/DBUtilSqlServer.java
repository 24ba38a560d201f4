/*
 * Opens JDBC connections through DriverManager using system properties that are read on every
 * call. It also offers static helpers that close a connection or prepared statement, accept null,
 * and log a close failure instead of throwing it.
 */
package com.pelvivex.hulk.datamigration.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System properties sqlLink, sqlUser and sqlPassword set the connection; a blank value counts as
 * unset, and sqlLink then defaults to a local SQL Server.
 */
public class DBUtilSqlServer implements IDBUtil {

    private static final Logger log = LoggerFactory.getLogger(DBUtilSqlServer.class);

    @Override
    public Connection openConnectionDb() throws SQLException {
        // Because the properties are read on each call, a sqlLink set at run time, as the tests
        // do, takes effect on the next connection.
        String url = StringUtils.isNotBlank(System.getProperty("sqlLink")) ? System.getProperty("sqlLink") : "jdbc:sqlserver://127.0.0.1:1433;databaseName=hulk";
        // A blank user or password is passed as null rather than as an empty string.
        return DriverManager.getConnection(url, StringUtils.defaultIfBlank(System.getProperty("sqlUser"), null), StringUtils.defaultIfBlank(System.getProperty("sqlPassword"), null));
    }

    public static void closeConnection(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException ex) {
            // Only the exception's text is logged, and the caller carries on as if the close had
            // worked.
            log.error(ex.toString());
        }
    }

    public static void closePreparedStatement(PreparedStatement prep) {
        try {
            if (prep != null) {
                prep.close();
            }
        } catch (SQLException ex) {
            log.error(ex.toString());
        }
    }
}
