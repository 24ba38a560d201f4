/*
 * Holds one ignored-scan record as it moves between the duplicated_first_scan table and JSON. The
 * DAO fills it through the nine-argument constructor, and toJSON emits it. scanDate stays a string
 * throughout, so the text read from the database passes through without being parsed.
 */
package com.pelvivex.hulk.datamigration.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.json.simple.JSONObject;

@Builder(builderMethodName = "", buildMethodName = "builder")
@EqualsAndHashCode(callSuper = true)
@Data
@ToString
public class RecordIgnoredDTO extends MfgEntityAbstract {
    @JsonProperty("code")
    private String code;
    @JsonProperty("outlet_id")
    private String outletId;
    @JsonProperty("scan_date")
    private String scanDate;
    @JsonProperty("qr_id")
    private String qrId;
    @JsonProperty("result")
    private String result;
    @JsonProperty("reason")
    private String reason;

    @JsonProperty("delivery_id")
    private Long deliveryId;
    @JsonProperty("sales_order_id")
    private Long salesOrderId;
    @JsonProperty("good_master_id")
    private String goodMasterId;

    /**
     * The DAO calls this constructor with deliveryId and salesOrderId taken from its caller and
     * goodMasterId set to null. Arguments are positional, so the two Long parameters must not be
     * swapped.
     */
    public RecordIgnoredDTO(String code, String outletId, String scanDate, String qrId, String result, String reason, Long deliveryId,Long salesOrderId,String goodMasterId){
        this.code = code;
        this.outletId = outletId;
        this.scanDate = scanDate;
        this.qrId = qrId;
        this.result = result;
        this.reason = reason;

        this.deliveryId = deliveryId;
        this.salesOrderId = salesOrderId;
        this.goodMasterId = goodMasterId;
    }

    /**
     * Writes all nine fields under the same keys as their JsonProperty names, including null
     * values. This differs from DeliveryScanSummary, which omits some null fields.
     */
    public JSONObject toJSON(){
        JSONObject obj = new JSONObject();
        obj.put("code",code);
        obj.put("outlet_id",outletId);

        obj.put("qr_id",qrId);
        obj.put("result",result);
        obj.put("reason",reason);

        obj.put("delivery_id",deliveryId);
        obj.put("sales_order_id",salesOrderId);
        obj.put("good_master_id",goodMasterId);
        obj.put("scan_date",scanDate);

        return obj;
    }
}
