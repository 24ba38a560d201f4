package com.pelvivex.hulk.datamigration.model;

/**
 * Possible scan outcomes. UNKNOWN is used when a source document has no type.
 */
public enum ScanResultType {
    GREEN,
    RED,
    YELLOW,
    UNKNOWN
}
