/*
 * Reads and writes delivery scan summaries in the delivery_scan_summary collection through the
 * shared MongoHelper. Each query is a shell-style filter string that is built by concatenation and
 * restricted to active documents. save looks the summary up with the same key it later uses as the
 * replace filter, so an update overwrites exactly the document it found. Otherwise it inserts a
 * new one.
 */
package com.pelvivex.hulk.datamigration.service;

import com.pelvivex.hulk.datamigration.model.DeliveryScanSummary;
import com.pelvivex.hulk.datamigration.utils.MongoHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeliveryScanSummaryService {

    private static final Logger log = LoggerFactory.getLogger(DeliveryScanSummaryService.class);

    /**
     * A null lineItemId is written as the literal null. In MongoDB, {'line_item_id' : null}
     * matches documents where the field is null or missing.
     */
    public JSONArray findByDeliveryIdAndLineItemId(Long deliveryId, Long lineItemId) {
        log.debug("Find deliveryScanSummary by deliveryId [{}] and lineItemId [{}]", deliveryId, lineItemId);
        return MongoHelper.getInstance()
                .find("delivery_scan_summary", "{'delivery_id' : " + deliveryId + ", 'line_item_id' : " + lineItemId + ", 'active' : true}");
    }

    /**
     * The error code is escaped and double-quoted, so quotes inside it cannot end the string
     * literal early.
     */
    public JSONObject findOneByDeliveryIdWithEmptyLineItemId(Long deliveryId, String errorCode) {
        log.debug("Find deliveryScanSummary by deliveryId [{}]", deliveryId);
        return MongoHelper.getInstance()
                .findOne("delivery_scan_summary", "{'delivery_id' : " + deliveryId + ", 'line_item_id': {$exists : false}, 'active' : true, 'error_code' : \"" + JSONObject.escape(errorCode) + "\"}");
    }

    public JSONArray findByDeliveryId(Long deliveryId) {
        log.debug("Find delivaryScanSummaries by deliveryId [{}]", deliveryId);
        return MongoHelper.getInstance()
                .find("delivery_scan_summary","{'delivery_id' : " + deliveryId + " , 'active' : true}");
    }

    /**
     * MongoHelper adds the created and modified audit fields and sets active to true.
     */
    public void insert(DeliveryScanSummary scanSummary) {
        MongoHelper.getInstance().insert("delivery_scan_summary", scanSummary.toJSON());
    }

    /**
     * Upsert keyed on delivery, optional line item, optional error code and active flag. A null
     * field must be absent, so a summary without line item never replaces one with a line item.
     */
    public void save(DeliveryScanSummary scanSummary) {
        // Example: delivery 5 with no line item and error "E1" gives {'delivery_id' :
        // 5,'line_item_id' : {$exists : false},'error_code' : "E1",'active' : true}.
        String query = "{'delivery_id' : " + scanSummary.getDeliveryId() + ",";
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
        JSONObject obj = MongoHelper.getInstance().findOne("delivery_scan_summary", query);
        if (obj == null) {
            MongoHelper.getInstance().insert("delivery_scan_summary", scanSummary.toJSON());
        } else {
            // replaceOne swaps in the whole toJSON document. Any stored field that toJSON does not
            // produce is lost.
            MongoHelper.getInstance().save("delivery_scan_summary", scanSummary.toJSON(), query);
        }
    }

    /**
     * Unlike save, a null lineItemId adds no line item condition, so the first active summary with
     * any line item, or none, can match. A null errorCode still requires the field to be absent.
     */
    public JSONObject findOne(Long deliveryId, Long lineItemId, String errorCode) {
        log.debug("Find deliveryScanSummary by deliveryId [{}] lineItemId [{}] errorCode [{}] goodMasterId [{}]", deliveryId, lineItemId, errorCode);
        String query = "{'delivery_id' : " + deliveryId + ",";
        if (lineItemId != null) {
            query = query + "'line_item_id': " + lineItemId + ",";
        }
        if (errorCode != null) {
            query = query + "'error_code' : \"" + JSONObject.escape(errorCode) + "\",";
        } else {
            query = query + "'error_code' : {$exists : false},";
        }
        query = query  + "'active' : true}";
        return MongoHelper.getInstance().findOne("delivery_scan_summary", query);
    }

}
