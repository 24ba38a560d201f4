/*
 * Common fields for scan summaries. Lombok generates accessors, toString and equality that
 * includes the parent's fields, and Jackson maps each field to its snake_case JsonProperty name.
 */
package com.pelvivex.hulk.datamigration.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

@ToString
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public abstract class  MfgScanSummaryEntityAbstract extends MfgEntityAbstract {
    @JsonProperty("external_id")
    private String externalId;
    @JsonProperty("line_item_id")
    private Long lineItemId;
    @JsonProperty("goodmaster_id")
    private String goodMasterId;
    @JsonProperty("customer_id")
    private String customerId;
    @JsonProperty("vendor_id")
    private String vendorId;
    @JsonProperty("scan_result_type")
    private ScanResultType scanResultType;
    @JsonProperty("error_code")
    private String errorCode;
    /**
     * count is a primitive, so it is 0 rather than null when unset.
     */
    @JsonProperty("count")
    private long count = 0;
    /**
     * Defaults to the moment the object is constructed, not to any scan time.
     */
    @JsonProperty("scan_date")
    private Date scanDate = new Date();
}
