/*
 * Writes ignored-scan records to the sim.duplicated_first_scan table and reads them back by outlet
 * and a half-open scan-date window. Both methods get the SQL Server helper from DBUtilFactory,
 * open a fresh connection, run one prepared statement and close the connection and statement in a
 * finally block. The connection, statement and result set are instance fields that every call
 * reassigns.
 */
package com.pelvivex.hulk.datamigration.dao;

import com.pelvivex.hulk.datamigration.model.RecordIgnoredDTO;
import com.pelvivex.hulk.datamigration.utils.DBUtilFactory;
import com.pelvivex.hulk.datamigration.utils.DBUtilSqlServer;
import com.pelvivex.hulk.datamigration.utils.IDBUtil;
import com.pelvivex.hulk.datamigration.utils.TypeConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class RecordIgnoredDAO {

    /**
     * The finally blocks close whatever connection and statement these fields hold, so each call
     * must set them before it returns.
     */
    private Connection con = null;
    private PreparedStatement prep = null;
    private ResultSet rs = null;

    /**
     * Binds the six string fields of the DTO, in order, to the placeholders. The server fills
     * creation_date with getdate(), so the DTO has no value for it.
     */
    public void registerRecord(RecordIgnoredDTO recordIgnoredDTO) throws SQLException  {
        IDBUtil dbUtil = DBUtilFactory.getDbUtil(TypeConnection.SQLSERVER);
        // Placeholder positions 1 to 6 follow this column order, so any change to the column list
        // must be made in the setString calls too.
        String sql = "INSERT INTO sim.duplicated_first_scan " +

                "(code, outletID, scanDate, qrID, result, reason, creation_date)" +
                " VALUES " +
                "(?, ?, ?, ?, ?,?,getdate())";

        try {
            con = dbUtil.openConnectionDb();
            prep = con.prepareStatement(sql);

            prep.setString(1, recordIgnoredDTO.getCode());
            prep.setString(2, recordIgnoredDTO.getOutletId());
            prep.setString(3, recordIgnoredDTO.getScanDate());
            prep.setString(4, recordIgnoredDTO.getQrId());
            prep.setString(5, recordIgnoredDTO.getResult());
            prep.setString(6, recordIgnoredDTO.getReason());
            prep.executeUpdate();
        }  catch (SQLException e) {
            // The exception is rethrown unchanged. The finally block still runs first and releases
            // the connection.
            throw e;
        } finally {
            DBUtilSqlServer.closeConnection(con);
            DBUtilSqlServer.closePreparedStatement(prep);
        }
    }

    /**
     * customerId is matched against the outletid column. Both bounds are bound as
     * ZonedDateTime.toString() text, which is ISO-8601 with an offset and a zone id. deliveryId
     * and salesOrderId are not part of the query; they are only copied into each result.
     */
    public List<RecordIgnoredDTO> getByCustomerIdAndDate(String customerId, ZonedDateTime scanDate, ZonedDateTime scanDatePlusOne, Long deliveryId,Long salesOrderId)
            throws SQLException {
        IDBUtil dbUtil = DBUtilFactory.getDbUtil(TypeConnection.SQLSERVER);
        // The range is half-open, so a row stamped exactly at scanDatePlusOne belongs to the next
        // window, and back-to-back one-day windows never count a row twice.
        String sql = "select * from sim.duplicated_first_scan where outletid = ? and scanDate >= ? and scanDate < ?";

        List<RecordIgnoredDTO> results = new ArrayList<RecordIgnoredDTO>();
        try {
            con = dbUtil.openConnectionDb();
            prep = con.prepareStatement(sql);

            prep.setString(1, customerId);

            prep.setString(2, scanDate.toString());
            prep.setString(3, scanDatePlusOne.toString());

            rs = prep.executeQuery();



            // Each row becomes one DTO, and goodMasterId is always null in these results. If no
            // row matches, the empty list is returned.
            while (rs.next()) {
                // scanDate is the stored column, while deliveryId and salesOrderId come from the
                // caller, not the row.
                RecordIgnoredDTO record = new RecordIgnoredDTO(
                        rs.getString("code")
                        , rs.getString("OUTLETID")
                        , rs.getString("scanDate")
                        , rs.getString("QRID")
                        , rs.getString("result")
                        , rs.getString("reason"), deliveryId, salesOrderId, null
                );
                results.add(record);
            }
            return results;
        } finally {
            DBUtilSqlServer.closeConnection(con);
            DBUtilSqlServer.closePreparedStatement(prep);
        }
    }
}
