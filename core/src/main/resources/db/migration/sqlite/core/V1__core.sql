-- Core database of the POS server on SQLite: the sales transactions with their archive and spool, the
-- end-of-day statements (archive and spool), the coupled POS and the receipt number bags. Columns
-- the DAOs mark as database-generated are computed from the JSON document; UUIDs are 16-byte blobs, as
-- Exposed writes them on SQLite.

CREATE TABLE sales_transaction (
    id BLOB NOT NULL,
    number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.number')) VIRTUAL,
    pos_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.pos.id'), '-', ''))) VIRTUAL,
    pos_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.pos.number')) VIRTUAL,
    cashier_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.cashier.id'), '-', ''))) VIRTUAL,
    cashier_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.cashier.number')) VIRTUAL,
    organizational_unit_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.organizationalUnit.id'), '-', ''))) VIRTUAL,
    organizational_unit_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.organizationalUnit.number')) VIRTUAL,
    order_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.orderNumber')) VIRTUAL,
    locked_pos_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.salesTransactionLock.lockedPosId'), '-', ''))) VIRTUAL,
    is_empty BOOLEAN NOT NULL DEFAULT 1,
    voided BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.voided'), 0)) VIRTUAL,
    canceled BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.canceled'), 0)) VIRTUAL,
    reversal BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.reversal'), 0)) VIRTUAL,
    create_time TEXT GENERATED ALWAYS AS (json_extract(document, '$.creationTime')) VIRTUAL,
    finished BOOLEAN NOT NULL DEFAULT 0,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX sales_transaction_id ON sales_transaction (id);
CREATE UNIQUE INDEX sales_transaction_number ON sales_transaction (number);
CREATE INDEX sales_transaction_order_number ON sales_transaction (order_number);
CREATE INDEX sales_transaction_locked_pos_id ON sales_transaction (locked_pos_id);

CREATE TABLE sales_transaction_archive (
    id BLOB NOT NULL,
    number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.number')) VIRTUAL,
    pos_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.pos.id'), '-', ''))) VIRTUAL,
    pos_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.pos.number')) VIRTUAL,
    cashier_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.cashier.id'), '-', ''))) VIRTUAL,
    cashier_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.cashier.number')) VIRTUAL,
    organizational_unit_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.organizationalUnit.id'), '-', ''))) VIRTUAL,
    organizational_unit_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.organizationalUnit.number')) VIRTUAL,
    order_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.orderNumber')) VIRTUAL,
    locked_pos_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.salesTransactionLock.lockedPosId'), '-', ''))) VIRTUAL,
    is_empty BOOLEAN NOT NULL DEFAULT 1,
    voided BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.voided'), 0)) VIRTUAL,
    canceled BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.canceled'), 0)) VIRTUAL,
    reversal BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.reversal'), 0)) VIRTUAL,
    create_time TEXT GENERATED ALWAYS AS (json_extract(document, '$.creationTime')) VIRTUAL,
    finished BOOLEAN NOT NULL DEFAULT 0,
    finish_time TEXT GENERATED ALWAYS AS (json_extract(document, '$.finishTime')) VIRTUAL,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX sales_transaction_archive_id ON sales_transaction_archive (id);
CREATE UNIQUE INDEX sales_transaction_archive_number ON sales_transaction_archive (number);
CREATE INDEX sales_transaction_archive_order_number ON sales_transaction_archive (order_number);
CREATE INDEX sales_transaction_archive_locked_pos_id ON sales_transaction_archive (locked_pos_id);

CREATE TABLE sales_transaction_spool (
    id BLOB NOT NULL,
    number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.number')) VIRTUAL,
    order_number VARCHAR(128) GENERATED ALWAYS AS (json_extract(document, '$.orderNumber')) VIRTUAL,
    locked_pos_id BLOB GENERATED ALWAYS AS (unhex(replace(json_extract(document, '$.salesTransactionLock.lockedPosId'), '-', ''))) VIRTUAL,
    is_empty BOOLEAN NOT NULL DEFAULT 1,
    voided BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.voided'), 0)) VIRTUAL,
    canceled BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.canceled'), 0)) VIRTUAL,
    reversal BOOLEAN GENERATED ALWAYS AS (coalesce(json_extract(document, '$.reversal'), 0)) VIRTUAL,
    finished BOOLEAN NOT NULL DEFAULT 0,
    last_spool_time TEXT NOT NULL,
    error TEXT NULL,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX sales_transaction_spool_id ON sales_transaction_spool (id);
CREATE UNIQUE INDEX sales_transaction_spool_number ON sales_transaction_spool (number);
CREATE INDEX sales_transaction_spool_order_number ON sales_transaction_spool (order_number);
CREATE INDEX sales_transaction_spool_locked_pos_id ON sales_transaction_spool (locked_pos_id);

CREATE TABLE end_of_day_statement_archive (
    id BLOB NOT NULL,
    pos_id BLOB NOT NULL,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX end_of_day_statement_archive_id ON end_of_day_statement_archive (id);
CREATE INDEX end_of_day_statement_archive_pos_id ON end_of_day_statement_archive (pos_id);

CREATE TABLE end_of_day_statement_spool (
    pos_id BLOB NOT NULL,
    id BLOB NOT NULL,
    last_spool_time TEXT NOT NULL,
    error TEXT NULL,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX end_of_day_statement_spool_id ON end_of_day_statement_spool (id);
CREATE INDEX end_of_day_statement_spool_pos_id ON end_of_day_statement_spool (pos_id);

CREATE TABLE coupled_pos (
    pos_id BLOB NOT NULL,
    coupled_id BLOB NOT NULL,
    token TEXT NOT NULL,
    receipt_number_prefix TEXT NOT NULL,
    configuration TEXT NULL
);
CREATE UNIQUE INDEX coupled_pos_pos_id ON coupled_pos (pos_id);
CREATE INDEX coupled_pos_coupled_id ON coupled_pos (coupled_id);
CREATE INDEX coupled_pos_token ON coupled_pos (token);

CREATE TABLE pos_number_bag (
    pos_id BLOB NOT NULL,
    receipt_count BIGINT NOT NULL,
    z_count BIGINT NOT NULL
);
CREATE UNIQUE INDEX pos_number_bag_pos_id ON pos_number_bag (pos_id);
