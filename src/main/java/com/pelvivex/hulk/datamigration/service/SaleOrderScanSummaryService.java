/*
 * Reads and writes sale order scan summaries in the sale_order_scan_summary collection through
 * MongoHelper, using concatenated filter strings that always require active true. save builds a
 * key from the order, the line item and the error code, then inserts or replaces based on the
 * result of a findOne on that key. The same string serves as the replace filter, so the replaced
 * document is the one that was looked up.
 */
package com.pelvivex.hulk.datamigration.service;

import com.pelvivex.hulk.datamigration.model.SaleOrderScanSummary;
import com.pelvivex.hulk.datamigration.utils.MongoHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaleOrderScanSummaryService {

    private static final Logger log = LoggerFactory.getLogger(SaleOrderScanSummaryService.class);

    /**
     * A null lineItemId becomes the literal null, which matches a null or missing line_item_id.
     */
    public JSONArray findBySaleOrderIdAndLineItemId(Long orderId, Long lineItemId) {
        log.info("Find saleOrderScanSummary by orderId [{}] and lineItemId [{}]", orderId, lineItemId);
        return MongoHelper.getInstance()
                .find("sale_order_scan_summary", "{'order_id' : " + orderId + ", 'line_item_id' : " + lineItemId + ", 'active' : true}");
    }

    /**
     * Escaping and quoting keep the error code inside the string literal.
     */
    public JSONObject findOneBySaleOrderIdWithEmptyLineItemId(Long orderId, String errorCode) {
        log.info("Find saleOrderScanSummary by orderId [{}]", orderId);
        return MongoHelper.getInstance()
                .findOne("sale_order_scan_summary", "{'order_id' : " + orderId + ", 'line_item_id': {$exists : false}, 'active' : true, 'error_code' : \"" + JSONObject.escape(errorCode) + "\"}");
    }

    public JSONArray findBySaleOrderId(Long orderId) {
        log.info("Find saleOrderScanSummaries by orderId [{}]", orderId);
        return MongoHelper.getInstance()
                .find("sale_order_scan_summary", "{'order_id' : " + orderId + ", 'active' : true}");
    }

    public void insert(SaleOrderScanSummary scanSummary) {
        MongoHelper.getInstance().insert("sale_order_scan_summary", scanSummary.toJSON());
    }

    /**
     * Same upsert rule as deliveries: a null line item or error code must be absent.
     */
    public void save(SaleOrderScanSummary scanSummary) {
        // Example: order 7 with line item 3 and no error gives {'order_id' : 7,'line_item_id':
        // 3,'error_code' : {$exists : false},'active' : true}.
        String query = "{'order_id' : " + scanSummary.getOrderId() + ",";
        if (scanSummary.getLineItemId() != null) {
            query = query + "'line_item_id': " + scanSummary.getLineItemId() + ",";
        } else {
            query = query + "'line_item_id' : {$exists : false},";
        }
        if (scanSummary.getErrorCode() != null) {
            query = query + "'error_code' : \"" + JSONObject.escape(scanSummary.getErrorCode()) + "\",";
        } else {
            query = query + "'error_code' : {$exists : false},";
        }
        query = query + "'active' : true}";
        log.info("SaleOrderScanSummary find query [{}]", query);
        JSONObject obj = MongoHelper.getInstance().findOne("sale_order_scan_summary", query);
        if (obj == null) {
            MongoHelper.getInstance().insert("sale_order_scan_summary", scanSummary.toJSON());
        } else {
            // The replacement is the full toJSON output plus the audit fields that
            // MongoHelper.save stamps.
            MongoHelper.getInstance().save("sale_order_scan_summary", scanSummary.toJSON(), query);
        }
    }

    /**
     * Null arguments add no condition at all. With both null, the first active summary of the
     * order is returned, whatever its line item or error code.
     */
    public JSONObject findOne(Long orderId, Long lineItemId, String errorCode) {
        String query = "{'order_id' : " + orderId + ",";
        if (lineItemId != null) {
            query = query + "'line_item_id': " + lineItemId + ",";
        }
        if (errorCode != null) {
            query = query + "'error_code' : \"" + JSONObject.escape(errorCode) + "\",";
        }
        query = query  + "'active' : true}";
        return MongoHelper.getInstance().findOne("sale_order_scan_summary", query);
    }


}
