package com.pelvivex.hulk.datamigration.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvivex.hulk.datamigration.model.RecordIgnoredDTO;
import com.pelvivex.hulk.datamigration.stubs.StandIns;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RecordIgnoredDAOTest {

    @BeforeAll
    static void standIns() throws Exception {
        StandIns.useInProcess();
    }

    @Test
    void readsTheOutletsRecordsOfTheDay() throws Exception {
        RecordIgnoredDAO dao = new RecordIgnoredDAO();
        dao.registerRecord(new RecordIgnoredDTO("C1", "DAO-1", "2024-01-10 08:00:00", "Q1", "RED", "DUPLICATED", null, null, null));
        dao.registerRecord(new RecordIgnoredDTO("C2", "DAO-1", "2024-01-10 23:30:00", "Q2", "RED", "DUPLICATED", null, null, null));
        // C3 falls at exactly the next midnight and must be left out, which shows the end of the
        // range is exclusive.
        dao.registerRecord(new RecordIgnoredDTO("C3", "DAO-1", "2024-01-11 00:00:00", "Q3", "RED", "DUPLICATED", null, null, null));
        // C4 is on the same day but for another customer, so it must not be returned.
        dao.registerRecord(new RecordIgnoredDTO("C4", "DAO-2", "2024-01-10 09:00:00", "Q4", "RED", "DUPLICATED", null, null, null));
        ZonedDateTime day = ZonedDateTime.of(2024, 1, 10, 0, 0, 0, 0, ZoneOffset.UTC);

        List<RecordIgnoredDTO> records = dao.getByCustomerIdAndDate("DAO-1", day, day.plusDays(1), 7L, 8L);

        assertEquals(2, records.size());
        assertEquals("C1", records.get(0).getCode());
        // The prefix check leaves any trailing part of the returned time text unchecked.
        assertTrue(records.get(0).getScanDate().startsWith("2024-01-10 08:00:00"));
        assertTrue(records.get(1).getScanDate().startsWith("2024-01-10 23:30:00"));
        assertEquals(7L, records.get(1).getDeliveryId());
        assertEquals(8L, records.get(1).getSalesOrderId());
        // A customer with no records gives an empty list, not null.
        assertTrue(dao.getByCustomerIdAndDate("DAO-3", day, day.plusDays(1), 7L, 8L).isEmpty());
    }

    @Test
    void closesItsConnectionAfterTheLookup() throws Exception {
        ZonedDateTime day = ZonedDateTime.of(2024, 1, 10, 0, 0, 0, 0, ZoneOffset.UTC);
        // This connects to the same in-memory database that useInProcess pointed sqlLink at.
        try (Connection con = DriverManager.getConnection(System.getProperty("sqlLink"))) {
            long before = sessions(con);
            new RecordIgnoredDAO().getByCustomerIdAndDate("DAO-1", day, day.plusDays(1), null, null);
            // An equal count means the DAO closed its own connection before returning.
            assertEquals(before, sessions(con));
        }
    }

    private static long sessions(Connection con) throws Exception {
        // INFORMATION_SCHEMA.SESSIONS is H2's view, and the count includes this test's own
        // connection, which is the same before and after.
        try (ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            return rs.getLong(1);
        }
    }
}
