/*
 * Database kinds accepted by DBUtilFactory. Only SQLSERVER produces a utility there.
 */
package com.pelvivex.hulk.datamigration.utils;

public enum  TypeConnection {
    MYSQL, SQLSERVER
}
