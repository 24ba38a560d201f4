/*
 * Runs the same sequence against both services. It saves a line-item summary, then two summaries
 * with no line item and the same error code with counts 1 and 4, then one with no error code. It
 * then checks that three documents remain, that the no-line-item count is 4, and that the line
 * item keeps 3.
 */
package com.pelvivex.hulk.datamigration.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvivex.hulk.datamigration.model.DeliveryScanSummary;
import com.pelvivex.hulk.datamigration.model.SaleOrderScanSummary;
import com.pelvivex.hulk.datamigration.model.ScanResultType;
import com.pelvivex.hulk.datamigration.stubs.StandIns;

import java.time.ZonedDateTime;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * save inserts, then replaces its match; a summary without line item or error code leaves the
 * ones that have them alone.
 */
class ScanSummaryServiceTest {

    @BeforeAll
    static void standIns() throws Exception {
        StandIns.useInProcess();
    }

    @Test
    void deliverySaveInsertsThenReplacesItsOwnKeyOnly() {
        DeliveryScanSummaryService service = new DeliveryScanSummaryService();
        DeliveryScanSummary lineItem = delivery(201L, 3);
        lineItem.setLineItemId(1L);
        service.save(lineItem);
        // This is the first summary for this key with no line item, so it is inserted next to the
        // line-item one.
        service.save(delivery(201L, 1));
        service.save(delivery(201L, 4));
        DeliveryScanSummary noCode = delivery(201L, 6);
        noCode.setErrorCode(null);
        // Without an error code this save matches neither earlier document and becomes the third.
        service.save(noCode);

        JSONArray saved = service.findByDeliveryId(201L);
        assertEquals(3, saved.size());
        assertEquals(4L, service.findOneByDeliveryIdWithEmptyLineItemId(201L, "DUPLICATED").get("count"));
        assertEquals(3L, ((JSONObject) service.findByDeliveryIdAndLineItemId(201L, 1L).get(0)).get("count"));
    }

    @Test
    void saleOrderSaveInsertsThenReplacesItsOwnKeyOnly() {
        SaleOrderScanSummaryService service = new SaleOrderScanSummaryService();
        SaleOrderScanSummary lineItem = saleOrder(301L, 3);
        lineItem.setLineItemId(1L);
        service.save(lineItem);
        service.save(saleOrder(301L, 1));
        service.save(saleOrder(301L, 4));
        SaleOrderScanSummary noCode = saleOrder(301L, 6);
        noCode.setErrorCode(null);
        service.save(noCode);

        JSONArray saved = service.findBySaleOrderId(301L);
        assertEquals(3, saved.size());
        assertEquals(4L, service.findOneBySaleOrderIdWithEmptyLineItemId(301L, "DUPLICATED").get("count"));
        assertEquals(3L, ((JSONObject) service.findBySaleOrderIdAndLineItemId(301L, 1L).get(0)).get("count"));
    }

    /**
     * The delivery summary is built with setters only and has no scan date or line item.
     */
    private static DeliveryScanSummary delivery(Long deliveryId, long count) {
        DeliveryScanSummary summary = new DeliveryScanSummary();
        summary.setDeliveryId(deliveryId);
        summary.setExternalId("E" + deliveryId);
        summary.setVendorId("V1");
        summary.setErrorCode("DUPLICATED");
        summary.setScanResultType(ScanResultType.RED);
        summary.setCount(count);
        return summary;
    }

    private static SaleOrderScanSummary saleOrder(Long orderId, long count) {
        // The sale order summary comes from the static build with the current time as its day, and
        // its line item is set only where a test needs one.
        SaleOrderScanSummary summary = SaleOrderScanSummary.build(orderId, "E" + orderId, "V1", ZonedDateTime.now(), "DUPLICATED");
        summary.setScanResultType(ScanResultType.RED);
        summary.setCount(count);
        return summary;
    }
}
