/*
 * Fills in per-reason summaries that have no line item for each active delivery and sale order
 * summary source. For each source it reads the ignored records of the source's customer within the
 * UTC day of its scan date, groups them by reason, and finds the summary for that id and reason or
 * starts one from the source's fields. It then sets the count and scan date and saves. All
 * deliveries are processed before any sale order, and both loops share the DAO and the two
 * services that are created with the instance.
 */
package com.pelvivex.hulk.datamigration.service;

import com.pelvivex.hulk.datamigration.dao.RecordIgnoredDAO;
import com.pelvivex.hulk.datamigration.model.DeliveryScanSummary;
import com.pelvivex.hulk.datamigration.model.RecordIgnoredDTO;
import com.pelvivex.hulk.datamigration.model.SaleOrderScanSummary;
import com.pelvivex.hulk.datamigration.model.ScanResultType;
import com.pelvivex.hulk.datamigration.utils.MongoHelper;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One migration pass: the ignored first scans of each delivery's and sale order's outlet and day
 * are counted into their summaries without line item, one per reason. Counts are set, not added,
 * so a second pass leaves the same counts.
 */
public class DataMigration {

    private static final Logger log = LoggerFactory.getLogger(DataMigration.class);

    private final RecordIgnoredDAO recordIgnoredDAO = new RecordIgnoredDAO();
    private final DeliveryScanSummaryService deliveryScanSummaryService = new DeliveryScanSummaryService();
    private final SaleOrderScanSummaryService saleOrderScanSummaryService = new SaleOrderScanSummaryService();

    /**
     * Any exception from parsing, lookup or save propagates and ends the pass, and summaries saved
     * before it stay saved. For example, a source for customer MIG-1 with scan date
     * 2024-03-05T12:00Z reads that customer's records from 2024-03-05T00:00Z. Two DUPLICATED
     * records and one TOO_FAST record give counts of 2 and 1.
     */
    public void run() throws Exception {
        for (JSONObject source : findSources("delivery_scan_summary", "delivery_id").values()) {
            Long deliveryId = Long.parseLong(source.get("delivery_id").toString());
            ZonedDateTime day = getScanDay(source);
            // The next midnight is the end bound, and the DAO test shows that a record at exactly
            // that time is not returned. Only the delivery id is passed here, and the order id is
            // null.
            List<RecordIgnoredDTO> records = recordIgnoredDAO.getByCustomerIdAndDate(source.get("customer_id").toString(), day, day.plusDays(1), deliveryId, null);
            log.info("Delivery [{}] ignored records [{}]", deliveryId, records.size());
            for (Map.Entry<String, List<RecordIgnoredDTO>> reason : groupByReason(records).entrySet()) {
                // Only a summary with an empty line item can match, so line-item summaries for the
                // same delivery and reason keep their own counts.
                JSONObject found = deliveryScanSummaryService.findOneByDeliveryIdWithEmptyLineItemId(deliveryId, reason.getKey());
                if (found == null) {
                    found = new JSONObject();
                    found.put("delivery_id", deliveryId);
                    found.put("external_id", source.get("external_id"));
                    found.put("vendor_id", source.get("vendor_id"));
                    found.put("error_code", reason.getKey());
                    // The first record's result stands for the whole group, as in the test where
                    // TOO_FAST gives YELLOW. Build throws IllegalArgumentException if the value is
                    // not a ScanResultType constant.
                    found.put("scan_result_type", reason.getValue().get(0).getResult());
                }
                // Both a found summary and a new one go through build, so fields of a found
                // summary not set below are kept.
                DeliveryScanSummary summary = new DeliveryScanSummary().build(found);
                // The count is at least 1, because groupingBy creates no empty groups.
                summary.setCount(reason.getValue().size());
                // This overwrites any stored scan date with the day's UTC midnight.
                summary.setScanDate(Date.from(day.toInstant()));
                deliveryScanSummaryService.save(summary);
            }
        }
        for (JSONObject source : findSources("sale_order_scan_summary", "order_id").values()) {
            Long orderId = Long.parseLong(source.get("order_id").toString());
            ZonedDateTime day = getScanDay(source);
            List<RecordIgnoredDTO> records = recordIgnoredDAO.getByCustomerIdAndDate(source.get("customer_id").toString(), day, day.plusDays(1), null, orderId);
            log.info("SaleOrder [{}] ignored records [{}]", orderId, records.size());
            for (Map.Entry<String, List<RecordIgnoredDTO>> reason : groupByReason(records).entrySet()) {
                JSONObject found = saleOrderScanSummaryService.findOneBySaleOrderIdWithEmptyLineItemId(orderId, reason.getKey());
                SaleOrderScanSummary summary;
                if (found == null) {
                    // Unlike the delivery branch, external_id and vendor_id are turned into
                    // strings here, so a source lacking either throws NullPointerException.
                    summary = SaleOrderScanSummary.build(orderId, source.get("external_id").toString(), source.get("vendor_id").toString(), day, reason.getKey());
                    // valueOf throws IllegalArgumentException for a result that is not a constant
                    // of ScanResultType.
                    summary.setScanResultType(ScanResultType.valueOf(reason.getValue().get(0).getResult()));
                } else {
                    summary = new SaleOrderScanSummary().build(found);
                }
                summary.setCount(reason.getValue().size());
                summary.setScanDate(Date.from(day.toInstant()));
                saleOrderScanSummaryService.save(summary);
            }
        }
    }

    /**
     * Active summaries that carry a customer_id, the first one of each id.
     */
    private Map<Object, JSONObject> findSources(String collection, String idKey) {
        // Insertion order keeps the Mongo result order, so the first document for each id is the
        // one kept and ids are processed in that order.
        Map<Object, JSONObject> sources = new LinkedHashMap<>();
        for (Object item : MongoHelper.getInstance().find(collection, "{'customer_id' : {$exists : true}, 'active' : true}")) {
            JSONObject source = (JSONObject) item;
            // Keys are the id's string form, so a Long 101 and a string "101" collapse into one
            // source, and a document without the id key throws NullPointerException.
            sources.putIfAbsent(source.get(idKey).toString(), source);
        }
        return sources;
    }

    /**
     * Start of the UTC day of scan_date, which reads back in relaxed JSON as {"$date": "..."}.
     */
    private ZonedDateTime getScanDay(JSONObject source) {
        // A scan_date that is not a nested object fails the cast with ClassCastException. For
        // example, "2024-03-05T12:00:00Z" becomes 2024-03-05T00:00Z.
        String scanDate = ((JSONObject) source.get("scan_date")).get("$date").toString();
        return Instant.parse(scanDate).atZone(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS);
    }

    private Map<String, List<RecordIgnoredDTO>> groupByReason(List<RecordIgnoredDTO> records) {
        // Reasons keep the order of their first appearance, and a record with a null reason makes
        // groupingBy throw NullPointerException.
        return records.stream().collect(Collectors.groupingBy(RecordIgnoredDTO::getReason, LinkedHashMap::new, Collectors.toList()));
    }
}
