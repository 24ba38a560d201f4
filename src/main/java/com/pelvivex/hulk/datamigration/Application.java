/*
 * Entry point that logs a start marker, runs one DataMigration pass on a shared static instance
 * and logs an end marker; any exception escapes main, so the end marker is then not logged.
 */
package com.pelvivex.hulk.datamigration;

import com.pelvivex.hulk.datamigration.service.DataMigration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application {
    private final static Logger log = LoggerFactory.getLogger(Application.class);
    private final static DataMigration service = new DataMigration();

    public static void main(String[] args) throws Exception {
        log.info("Start-DataMigration");
        service.run();
        log.info("End-DataMigration");
    }
}
