-- Table read and written by RecordIgnoredDAO; plain SQL for SQL Server and H2 in MODE=MSSQLServer.
CREATE SCHEMA sim;

CREATE TABLE sim.duplicated_first_scan (
    code VARCHAR(100),
    outletID VARCHAR(50),
    scanDate DATETIME,
    qrID VARCHAR(100),
    result VARCHAR(20),
    reason VARCHAR(100),
    creation_date DATETIME
);
