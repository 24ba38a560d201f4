package com.pelvivex.hulk.datamigration.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

/**
 * Audit fields shared by the summaries and the ignored records.
 */
@ToString
@Getter
@Setter
@EqualsAndHashCode
public abstract class MfgEntityAbstract {
    /**
     * Jackson reads and writes these under the snake_case JSON keys, not the field names.
     */
    @JsonProperty("created_by")
    private String createdBy;
    @JsonProperty("created_date")
    private Date createdDate;
}
