-- Sample data for examples/ProviderExample.java, loaded by the HiveServer2 stand-in (stubs/).
CREATE SCHEMA shop;
CREATE TABLE shop.items (id INT PRIMARY KEY, name VARCHAR(20), price DECIMAL(8,2), added TIMESTAMP, active BOOLEAN);
INSERT INTO shop.items VALUES
 (1, 'pen', 1.50, TIMESTAMP '2024-05-06 07:08:09', TRUE), (2, 'ink', 4.25, NULL, FALSE),
 (3, NULL, 2.00, TIMESTAMP '2024-05-07 10:00:00', TRUE), (4, 'pad', NULL, TIMESTAMP '2024-05-08 11:30:00', NULL),
 (5, 'clip', 0.10, TIMESTAMP '2024-05-09 12:00:00', TRUE), (6, 'tape', 3.75, TIMESTAMP '2024-05-10 13:15:00', FALSE),
 (7, 'glue', 2.95, NULL, TRUE), (8, 'file', 5.40, TIMESTAMP '2024-05-12 09:45:00', TRUE);
