/*
 * Seeds ignored records and one line-item summary of each kind, then runs the migration twice.
 * After each pass it checks the per-reason counts and that the line-item summary keeps its count
 * of 9. It also checks that each id ends with exactly three summaries: the line item, DUPLICATED
 * and TOO_FAST.
 */
package com.pelvivex.hulk.datamigration.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvivex.hulk.datamigration.dao.RecordIgnoredDAO;
import com.pelvivex.hulk.datamigration.model.RecordIgnoredDTO;
import com.pelvivex.hulk.datamigration.stubs.StandIns;
import com.pelvivex.hulk.datamigration.utils.MongoHelper;

import java.time.Instant;
import java.util.Date;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataMigrationTest {

    @BeforeAll
    static void standIns() throws Exception {
        StandIns.useInProcess();
    }

    @Test
    void countsTheOutletsIgnoredScansOfTheDayPerReason() throws Exception {
        RecordIgnoredDAO dao = new RecordIgnoredDAO();
        // Customer MIG-1 on 2024-03-05 has C1 and C2 for DUPLICATED and C3 for TOO_FAST, giving
        // counts of 2 and 1. C4 belongs to another customer and C5 falls on the next day, so
        // neither is counted.
        dao.registerRecord(new RecordIgnoredDTO("C1", "MIG-1", "2024-03-05 08:00:00", "Q1", "RED", "DUPLICATED", null, null, null));
        dao.registerRecord(new RecordIgnoredDTO("C2", "MIG-1", "2024-03-05 09:00:00", "Q2", "RED", "DUPLICATED", null, null, null));
        dao.registerRecord(new RecordIgnoredDTO("C3", "MIG-1", "2024-03-05 10:00:00", "Q3", "YELLOW", "TOO_FAST", null, null, null));
        dao.registerRecord(new RecordIgnoredDTO("C4", "MIG-2", "2024-03-05 08:00:00", "Q4", "RED", "DUPLICATED", null, null, null));
        dao.registerRecord(new RecordIgnoredDTO("C5", "MIG-1", "2024-03-06 08:00:00", "Q5", "RED", "DUPLICATED", null, null, null));
        MongoHelper.getInstance().insert("delivery_scan_summary", lineItemSummary("delivery_id", 101L));
        MongoHelper.getInstance().insert("sale_order_scan_summary", lineItemSummary("order_id", 102L));
        DeliveryScanSummaryService deliveries = new DeliveryScanSummaryService();
        SaleOrderScanSummaryService saleOrders = new SaleOrderScanSummaryService();

        // The second pass must give the same counts and no extra documents, which shows that
        // counts are replaced, not added, and that found summaries are reused.
        for (int pass = 0; pass < 2; pass++) {
            new DataMigration().run();

            // The expected value is a Long, the type the count reads back as.
            assertEquals(2L, deliveries.findOneByDeliveryIdWithEmptyLineItemId(101L, "DUPLICATED").get("count"));
            // YELLOW comes from C3, the only TOO_FAST record, through the first record's result.
            assertEquals("YELLOW", deliveries.findOneByDeliveryIdWithEmptyLineItemId(101L, "TOO_FAST").get("scan_result_type"));
            assertEquals(1L, deliveries.findOneByDeliveryIdWithEmptyLineItemId(101L, "TOO_FAST").get("count"));
            // Nine is the seeded count, so the migration must not touch the summary with line item
            // 1.
            assertEquals(9L, ((JSONObject) deliveries.findByDeliveryIdAndLineItemId(101L, 1L).get(0)).get("count"));
            assertEquals(3, deliveries.findByDeliveryId(101L).size());

            assertEquals(2L, saleOrders.findOneBySaleOrderIdWithEmptyLineItemId(102L, "DUPLICATED").get("count"));
            assertEquals(1L, saleOrders.findOneBySaleOrderIdWithEmptyLineItemId(102L, "TOO_FAST").get("count"));
            assertEquals(9L, ((JSONObject) saleOrders.findBySaleOrderIdAndLineItemId(102L, 1L).get(0)).get("count"));
            assertEquals(3, saleOrders.findBySaleOrderId(102L).size());
        }
    }

    private static JSONObject lineItemSummary(String idKey, Long id) {
        JSONObject summary = new JSONObject();
        summary.put(idKey, id);
        summary.put("external_id", "E" + id);
        summary.put("vendor_id", "V1");
        summary.put("customer_id", "MIG-1");
        summary.put("line_item_id", 1L);
        summary.put("error_code", "DUPLICATED");
        summary.put("scan_result_type", "RED");
        // Noon UTC truncates to the day 2024-03-05, which matches C1 to C3 and leaves out C5.
        summary.put("scan_date", Date.from(Instant.parse("2024-03-05T12:00:00Z")));
        summary.put("count", 9L);
        return summary;
    }
}
