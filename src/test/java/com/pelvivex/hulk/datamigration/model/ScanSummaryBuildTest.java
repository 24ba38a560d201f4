/*
 * Checks build on both summary types from JSON holding only an id, external_id and vendor_id. A
 * missing scan_result_type gives UNKNOWN and a missing count gives 0, while a type that is not an
 * enum constant throws IllegalArgumentException.
 */
package com.pelvivex.hulk.datamigration.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class ScanSummaryBuildTest {

    private static JSONObject source(String idKey) {
        JSONObject source = new JSONObject();
        // The id is stored as a Long, the type the migration also puts under delivery_id.
        source.put(idKey, 5L);
        source.put("external_id", "E5");
        source.put("vendor_id", "V5");
        return source;
    }

    @Test
    void deliveryDefaultsAndRejectsUnknownType() {
        DeliveryScanSummary summary = new DeliveryScanSummary().build(source("delivery_id"));
        assertEquals(ScanResultType.UNKNOWN, summary.getScanResultType());
        assertEquals(0, summary.getCount());

        JSONObject unknown = source("delivery_id");
        // BLUE is not a ScanResultType constant, so build must reject it instead of falling back
        // to UNKNOWN.
        unknown.put("scan_result_type", "BLUE");
        assertThrows(IllegalArgumentException.class, () -> new DeliveryScanSummary().build(unknown));
    }

    @Test
    void saleOrderDefaultsAndRejectsUnknownType() {
        SaleOrderScanSummary summary = new SaleOrderScanSummary().build(source("order_id"));
        assertEquals(ScanResultType.UNKNOWN, summary.getScanResultType());
        assertEquals(0, summary.getCount());

        JSONObject unknown = source("order_id");
        unknown.put("scan_result_type", "BLUE");
        assertThrows(IllegalArgumentException.class, () -> new SaleOrderScanSummary().build(unknown));
    }
}
