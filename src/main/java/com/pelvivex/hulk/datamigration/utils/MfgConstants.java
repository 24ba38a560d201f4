/*
 * Shared date formatter that renders times as UTC with a literal Z suffix.
 */
package com.pelvivex.hulk.datamigration.utils;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class MfgConstants {
    /**
     * withZone fixes output to UTC and lets Instants be formatted. The 'Z' is a literal, not a
     * parsed offset.
     */
    public static final DateTimeFormatter ISOFormatter  = DateTimeFormatter.ofPattern("yyyy-MM-dd' 'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("Z"));
}
