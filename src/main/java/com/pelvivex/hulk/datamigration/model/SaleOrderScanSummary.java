/*
 * Carries one sale order scan summary between json-simple objects and the sale_order_scan_summary
 * collection. The static build creates one from scan fields, the instance build reads a document
 * returned by MongoHelper, and toJSON produces the map that the service inserts or replaces.
 * Optional keys are written only when set, so a stored document has no line_item_id or error_code
 * key when those fields are null.
 */
package com.pelvivex.hulk.datamigration.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.ZonedDateTime;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.json.simple.JSONObject;

@Data
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class SaleOrderScanSummary extends MfgScanSummaryEntityAbstract {

    @JsonProperty("order_id")
    private Long orderId;

    /**
     * Converts the zoned scan time to a java.util.Date through its instant, so the zone is dropped
     * and only the moment is kept. A null scanDate throws NullPointerException. Line item, scan
     * result type and count are left unset.
     */
    public static SaleOrderScanSummary build(Long id, String externalId, String vendorId,  ZonedDateTime scanDate, String errorCode) {
        SaleOrderScanSummary result = new SaleOrderScanSummary();
        result.setOrderId(id);
        result.setExternalId(externalId);
        result.setVendorId(vendorId);
        result.setScanDate(Date.from(scanDate.toInstant()));
        result.setErrorCode(errorCode);
        return result;
    }

    /**
     * Ignores the receiver and returns a new object. order_id, external_id and vendor_id must be
     * present, because get returns null for a missing key and toString then throws. Numbers are
     * read through toString, so a stored 42 parses to 42L.
     */
    public SaleOrderScanSummary build(JSONObject source) {
        SaleOrderScanSummary result  = new SaleOrderScanSummary();
        result.setOrderId(Long.parseLong(source.get("order_id").toString()));
        result.setExternalId(source.get("external_id").toString());
        result.setVendorId(source.get("vendor_id").toString());
        if (source.containsKey("line_item_id")) {
            result.setLineItemId(Long.parseLong(source.get("line_item_id").toString()));
        }
        if (source.containsKey("error_code")) {
            result.setErrorCode(source.get("error_code").toString());
        }
        if (source.containsKey("scan_result_type")) {
            // valueOf needs an exact enum name. "RED" gives RED, "red" throws
            // IllegalArgumentException, and an absent key falls back to UNKNOWN.
            result.setScanResultType(ScanResultType.valueOf(source.get("scan_result_type").toString()));
        } else {
            result.setScanResultType(ScanResultType.UNKNOWN);
        }
        if (source.containsKey("count")) {
            result.setCount(Long.parseLong(source.get("count").toString()));
        } else {
            result.setCount(0L);
        }
        return result;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("_class", "com.pelvivex.hulk.data.domain.SaleOrderScanSummary");
        result.put("order_id", this.orderId);
        result.put("external_id", this.getExternalId());
        result.put("vendor_id", this.getVendorId());
        if (this.getLineItemId() != null) {
            result.put("line_item_id", this.getLineItemId());
        }
        if (this.getGoodMasterId() != null) {
            result.put("goodmaster_id", this.getGoodMasterId());
        }
        // A null scan result type throws here.
        result.put("scan_result_type", this.getScanResultType().toString());
        result.put("scan_date", this.getScanDate());
        if (this.getErrorCode() != null) {
            result.put("error_code", this.getErrorCode());
        }
        if (this.getCreatedBy() != null) {
            result.put("created_by", this.getCreatedBy());
        } else {
            // The fallback is the string "1". MongoHelper.insert overwrites created_by with the
            // integer 1.
            result.put("created_by", "1");
        }
        if (this.getCreatedDate() != null) {
            result.put("created_date", this.getCreatedDate());
        }
        result.put("count", this.getCount());
        return result;
    }
}
