/*
 * A delivery-level scan summary that converts to and from simple-json objects under snake_case
 * keys. build reads a JSONObject into a new instance and toJSON writes the fields back out. The
 * two are not symmetric: build never reads goodmaster_id, scan_date, created_by or created_date,
 * so those values do not survive a round trip.
 */
package com.pelvivex.hulk.datamigration.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.json.simple.JSONObject;

@EqualsAndHashCode(callSuper = true)
@ToString
@Getter
@Setter
public class DeliveryScanSummary extends MfgScanSummaryEntityAbstract {
    @JsonProperty("delivery_id")
    private Long deliveryId;
    /**
     * build ignores the receiver and returns a new object. A missing delivery_id, external_id or
     * vendor_id key throws NullPointerException on toString(), and a non-numeric id throws
     * NumberFormatException.
     */
    public DeliveryScanSummary build(JSONObject source){
        DeliveryScanSummary result = new DeliveryScanSummary();
        result.setDeliveryId(Long.parseLong(source.get("delivery_id").toString()));
        result.setExternalId(source.get("external_id").toString());
        result.setVendorId(source.get("vendor_id").toString());

        if(source.containsKey("line_item_id"))
            result.setLineItemId(Long.parseLong(source.get("line_item_id").toString()));
        if(source.containsKey("error_code"))
            result.setErrorCode(source.get("error_code").toString());
        // A present value must exactly match a ScanResultType constant name, or valueOf throws
        // IllegalArgumentException. A missing key falls back to UNKNOWN.
        if(source.containsKey("scan_result_type") )
            result.setScanResultType(ScanResultType.valueOf(source.get("scan_result_type").toString()));
        else
            result.setScanResultType(ScanResultType.UNKNOWN);
        // If count is absent it becomes 0. scanDate keeps its field default, which is the moment
        // the object was created.
        if(source.containsKey("count") )
            result.setCount(Long.parseLong(source.get("count").toString()));
        else
            result.setCount(0);

        return result;
    }

    /**
     * delivery_id, external_id, vendor_id, scan_result_type, scan_date and count are always
     * written, even when their values are null. The other keys appear only when they are non-null.
     * A null scanResultType throws NullPointerException here.
     */
    public JSONObject toJSON(){
        JSONObject result = new JSONObject();
        result.put("delivery_id", deliveryId);
        result.put("external_id", this.getExternalId());
        result.put("vendor_id",this.getVendorId());
        if(this.getLineItemId() != null)
            result.put("line_item_id", this.getLineItemId());
        if(this.getGoodMasterId() != null)
            result.put("goodmaster_id", this.getGoodMasterId());
        result.put("scan_result_type",this.getScanResultType().toString());
        result.put("scan_date", this.getScanDate());
        if(this.getErrorCode() != null)
            result.put("error_code",this.getErrorCode());
        if(this.getCreatedBy() != null)
            result.put("created_by",this.getCreatedBy());
        if(this.getCreatedDate() != null)
            result.put("created_date",this.getCreatedDate());
        result.put("count",this.getCount());
        return result;
    }
}
