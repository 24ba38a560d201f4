/*
 * Maps a TypeConnection to an IDBUtil. Only SQLSERVER yields an instance, and every other value
 * throws RuntimeException.
 */
package com.pelvivex.hulk.datamigration.utils;

public class DBUtilFactory {
    public static IDBUtil getDbUtil(TypeConnection type) {
        switch(type) {
            case SQLSERVER:
                return new DBUtilSqlServer();
            // MYSQL reaches this branch. A null type throws NullPointerException at the switch
            // instead.
            default:
                throw new RuntimeException("No default option");
        }
    }
}
