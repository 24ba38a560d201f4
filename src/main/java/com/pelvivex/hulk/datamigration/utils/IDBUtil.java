/*
 * Abstraction for opening a JDBC connection, as returned by DBUtilFactory.
 */
package com.pelvivex.hulk.datamigration.utils;

import java.sql.Connection;
import java.sql.SQLException;

public interface IDBUtil {
    Connection openConnectionDb() throws SQLException;
}
