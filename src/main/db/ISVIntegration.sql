-- Made-up sample data for ISVIntegration.db, the database DBOperator reads.
-- Camera brand 1 and software brand 9 are the maker's own (ACTi).
-- ACTi CMS is paired with ACTi products only, so it lists no VMS manufacturer.
CREATE TABLE ISVIntegration_Type (RecordID INTEGER PRIMARY KEY, SelectId INTEGER, Type TEXT, ToolType INTEGER, LangInfo TEXT);
INSERT INTO ISVIntegration_Type VALUES
 (1, 1, 'By Manufacturer', 1, 'en'), (2, 2, 'By ACTi Products', 1, 'en'), (3, 3, 'By ACTi VMS Products', 1, 'en'),
 (4, 1, '依製造商', 1, 'cn'), (5, 2, '依 ACTi 產品', 1, 'cn'), (6, 3, '依 ACTi VMS 產品', 1, 'cn');

CREATE TABLE ISVIntegration_CameraBrand (RecordID INTEGER PRIMARY KEY, Name TEXT, Hide TEXT);
INSERT INTO ISVIntegration_CameraBrand VALUES (1, 'ACTi', 'N'), (2, 'Other Cameras', 'N');

CREATE TABLE ISVIntegration_Camera (RecordID INTEGER PRIMARY KEY, Brand_ID INTEGER, Name TEXT, Hide TEXT);
INSERT INTO ISVIntegration_Camera VALUES (1, 1, 'E32', 'N'), (2, 1, 'D11', 'N'), (3, 1, 'B95', 'N'), (4, 1, 'Z99', 'Y'), (5, 2, 'X100', 'N');

CREATE TABLE ISVIntegration_Firmware (RecordID INTEGER PRIMARY KEY, VersionName TEXT, Hide TEXT);
INSERT INTO ISVIntegration_Firmware VALUES (1, 'A1D-500-V6.11.31', 'N'), (2, 'A1D-310-V5.08.19', 'N');

CREATE TABLE ISVIntegration_SoftwareBrand (RecordID INTEGER PRIMARY KEY, Name TEXT, isCDPDefault TEXT, isISVDefault TEXT, isUSVDefault TEXT, Hide TEXT);
INSERT INTO ISVIntegration_SoftwareBrand VALUES
 (1, 'Alpha VMS', 'N', 'N', 'N', 'N'), (2, 'Beta Systems', 'N', 'N', 'N', 'N'), (3, 'Gamma Soft', 'N', 'N', 'N', 'N'),
 (4, 'Hidden Corp', 'N', 'N', 'N', 'Y'), (9, 'ACTi', 'N', 'N', 'N', 'N');

CREATE TABLE ISVIntegration_SoftwareProducts (RecordID INTEGER PRIMARY KEY, Brand_ID INTEGER, Name TEXT, isCDPDefault TEXT, isISVDefault TEXT, isUSVDefault TEXT, Hide TEXT);
INSERT INTO ISVIntegration_SoftwareProducts VALUES
 (1, 1, 'Alpha Lite', 'N', 'N', 'N', 'N'), (2, 1, 'Alpha Pro', 'N', 'Y', 'N', 'N'), (3, 2, 'Beta Guard', 'N', 'Y', 'N', 'N'),
 (4, 3, 'Gamma View', 'N', 'N', 'N', 'N'), (10, 9, 'ACTi NVR', 'Y', 'N', 'N', 'N'), (11, 9, 'ACTi CMS', 'N', 'N', 'N', 'N');

CREATE TABLE ISVIntegration_SoftwareProductVersions (RecordID INTEGER PRIMARY KEY, Product_ID INTEGER, VersionName TEXT, ReleaseDate TEXT, ReleaseDone TEXT, isISVDefault TEXT, isCDPDefault TEXT, CreateTime TEXT);
INSERT INTO ISVIntegration_SoftwareProductVersions VALUES
 (1, 2, '5.0', '2025-06-01 00:00:00', 'Y', 'Y', 'N', '2025-05-01 00:00:00'),
 (2, 2, '4.2', '2024-01-10 00:00:00', 'Y', 'N', 'N', '2024-01-01 00:00:00'),
 (3, 1, '1.1', '2024-03-01 00:00:00', 'Y', 'N', 'N', '2024-02-01 00:00:00'),
 (4, 3, '7.3', '2027-03-01 00:00:00', 'N', 'N', 'N', '2025-09-01 00:00:00'),
 (5, 4, '2.0', '2023-05-05 00:00:00', 'Y', 'N', 'N', '2023-05-01 00:00:00'),
 (20, 10, '3.0', '2025-10-01 00:00:00', 'Y', 'N', 'Y', '2025-09-01 00:00:00'),
 (21, 10, '2.5', '2024-08-01 00:00:00', 'Y', 'N', 'N', '2024-07-01 00:00:00'),
 (22, 11, '1.0', '2024-02-01 00:00:00', 'Y', 'N', 'Y', '2024-01-01 00:00:00');

CREATE TABLE ISVIntegration_IntegrationStatus (RecordID INTEGER PRIMARY KEY, Model_ID INTEGER, ProductVersion_ID INTEGER, Firmware_ID INTEGER,
 Video TEXT, [Dual Stream] TEXT, Audio TEXT, [DI/DO] TEXT, [Pan&Tilt] TEXT, Zoom TEXT, MD TEXT, Dewarping TEXT, ePTZ TEXT, Hide TEXT);
INSERT INTO ISVIntegration_IntegrationStatus VALUES
 (1, 1, 1, 1, 'Y', 'Y', 'Y', '', '', '', 'Y', '', '', 'N'),
 (2, 2, 1, 2, 'Y', '', '', 'Y', 'Y', 'Y', '', '', '', 'N'),
 (3, 1, 2, 1, 'Y', '', '', '', '', '', '', '', '', 'N'),
 (4, 1, 3, 1, 'Y', 'Y', '', '', '', '', '', '', '', 'N'),
 (5, 1, 4, 1, 'Y', 'Y', 'Y', '', '', '', '', '', '', 'N'),
 (6, 4, 5, 1, 'Y', '', '', '', '', '', '', '', '', 'N');

CREATE TABLE ISVIntegration_IntegrationStatus_SoftBySoft (RecordID INTEGER PRIMARY KEY, ProductVersion_ID_A INTEGER, ProductVersion_ID_B INTEGER,
 Video TEXT, [Dual Stream] TEXT, Audio TEXT, [DI/DO] TEXT, [Pan&Tilt] TEXT, Zoom TEXT, MD TEXT, Dewarping TEXT, ePTZ TEXT, [Local Storage] TEXT, Hide TEXT);
INSERT INTO ISVIntegration_IntegrationStatus_SoftBySoft VALUES
 (1, 20, 1, 'Y', 'Y', '', '', '', '', '', '', '', 'Y', 'N'),
 (2, 20, 4, 'Y', '', 'Y', '', '', '', '', '', '', '', 'N'),
 (3, 21, 2, 'Y', '', '', '', '', '', '', '', '', '', 'N'),
 (4, 22, 20, 'Y', '', '', '', '', '', '', '', '', '', 'N');
