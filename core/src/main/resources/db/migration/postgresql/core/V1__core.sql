-- Core database of the POS server on PostgreSQL: the sales transactions with their archive and spool, the
-- end-of-day statements (archive and spool), the coupled POS and the receipt number bags. Columns
-- the DAOs mark as database-generated are computed from the JSON document, the timestamps by a
-- trigger (a cast to timestamptz cannot be a generated column).

CREATE TABLE sales_transaction (
    id uuid NOT NULL,
    number VARCHAR(128) GENERATED ALWAYS AS (document ->> 'number') STORED,
    pos_id uuid GENERATED ALWAYS AS (((document -> 'pos' ->> 'id')::uuid)) STORED,
    pos_number VARCHAR(128) GENERATED ALWAYS AS (document -> 'pos' ->> 'number') STORED,
    cashier_id uuid GENERATED ALWAYS AS (((document -> 'cashier' ->> 'id')::uuid)) STORED,
    cashier_number VARCHAR(128) GENERATED ALWAYS AS (document -> 'cashier' ->> 'number') STORED,
    organizational_unit_id uuid GENERATED ALWAYS AS (((document -> 'organizationalUnit' ->> 'id')::uuid)) STORED,
    organizational_unit_number VARCHAR(128) GENERATED ALWAYS AS (document -> 'organizationalUnit' ->> 'number') STORED,
    order_number VARCHAR(128) GENERATED ALWAYS AS (document ->> 'orderNumber') STORED,
    locked_pos_id uuid GENERATED ALWAYS AS (((document -> 'salesTransactionLock' ->> 'lockedPosId')::uuid)) STORED,
    is_empty BOOLEAN NOT NULL DEFAULT TRUE,
    voided BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'voided')::boolean, FALSE)) STORED,
    canceled BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'canceled')::boolean, FALSE)) STORED,
    reversal BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'reversal')::boolean, FALSE)) STORED,
    create_time TIMESTAMP WITH TIME ZONE NULL,
    finished BOOLEAN NOT NULL DEFAULT FALSE,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX sales_transaction_id ON sales_transaction (id);
CREATE UNIQUE INDEX sales_transaction_number ON sales_transaction (number);
CREATE INDEX sales_transaction_order_number ON sales_transaction (order_number);
CREATE INDEX sales_transaction_locked_pos_id ON sales_transaction (locked_pos_id);
CREATE FUNCTION sales_transaction_times() RETURNS trigger AS $$
BEGIN
    NEW.create_time := (NEW.document ->> 'creationTime')::timestamptz;
    RETURN NEW;
END
$$ LANGUAGE plpgsql;
CREATE TRIGGER sales_transaction_times BEFORE INSERT OR UPDATE ON sales_transaction FOR EACH ROW EXECUTE FUNCTION sales_transaction_times();

CREATE TABLE sales_transaction_archive (
    id uuid NOT NULL,
    number VARCHAR(128) GENERATED ALWAYS AS (document ->> 'number') STORED,
    pos_id uuid GENERATED ALWAYS AS (((document -> 'pos' ->> 'id')::uuid)) STORED,
    pos_number VARCHAR(128) GENERATED ALWAYS AS (document -> 'pos' ->> 'number') STORED,
    cashier_id uuid GENERATED ALWAYS AS (((document -> 'cashier' ->> 'id')::uuid)) STORED,
    cashier_number VARCHAR(128) GENERATED ALWAYS AS (document -> 'cashier' ->> 'number') STORED,
    organizational_unit_id uuid GENERATED ALWAYS AS (((document -> 'organizationalUnit' ->> 'id')::uuid)) STORED,
    organizational_unit_number VARCHAR(128) GENERATED ALWAYS AS (document -> 'organizationalUnit' ->> 'number') STORED,
    order_number VARCHAR(128) GENERATED ALWAYS AS (document ->> 'orderNumber') STORED,
    locked_pos_id uuid GENERATED ALWAYS AS (((document -> 'salesTransactionLock' ->> 'lockedPosId')::uuid)) STORED,
    is_empty BOOLEAN NOT NULL DEFAULT TRUE,
    voided BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'voided')::boolean, FALSE)) STORED,
    canceled BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'canceled')::boolean, FALSE)) STORED,
    reversal BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'reversal')::boolean, FALSE)) STORED,
    create_time TIMESTAMP WITH TIME ZONE NULL,
    finished BOOLEAN NOT NULL DEFAULT FALSE,
    finish_time TIMESTAMP WITH TIME ZONE NULL,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX sales_transaction_archive_id ON sales_transaction_archive (id);
CREATE UNIQUE INDEX sales_transaction_archive_number ON sales_transaction_archive (number);
CREATE INDEX sales_transaction_archive_order_number ON sales_transaction_archive (order_number);
CREATE INDEX sales_transaction_archive_locked_pos_id ON sales_transaction_archive (locked_pos_id);
CREATE FUNCTION sales_transaction_archive_times() RETURNS trigger AS $$
BEGIN
    NEW.create_time := (NEW.document ->> 'creationTime')::timestamptz;
    NEW.finish_time := (NEW.document ->> 'finishTime')::timestamptz;
    RETURN NEW;
END
$$ LANGUAGE plpgsql;
CREATE TRIGGER sales_transaction_archive_times BEFORE INSERT OR UPDATE ON sales_transaction_archive FOR EACH ROW EXECUTE FUNCTION sales_transaction_archive_times();

CREATE TABLE sales_transaction_spool (
    id uuid NOT NULL,
    number VARCHAR(128) GENERATED ALWAYS AS (document ->> 'number') STORED,
    order_number VARCHAR(128) GENERATED ALWAYS AS (document ->> 'orderNumber') STORED,
    locked_pos_id uuid GENERATED ALWAYS AS (((document -> 'salesTransactionLock' ->> 'lockedPosId')::uuid)) STORED,
    is_empty BOOLEAN NOT NULL DEFAULT TRUE,
    voided BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'voided')::boolean, FALSE)) STORED,
    canceled BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'canceled')::boolean, FALSE)) STORED,
    reversal BOOLEAN GENERATED ALWAYS AS (coalesce((document ->> 'reversal')::boolean, FALSE)) STORED,
    finished BOOLEAN NOT NULL DEFAULT FALSE,
    last_spool_time TIMESTAMP WITH TIME ZONE NOT NULL,
    error TEXT NULL,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX sales_transaction_spool_id ON sales_transaction_spool (id);
CREATE UNIQUE INDEX sales_transaction_spool_number ON sales_transaction_spool (number);
CREATE INDEX sales_transaction_spool_order_number ON sales_transaction_spool (order_number);
CREATE INDEX sales_transaction_spool_locked_pos_id ON sales_transaction_spool (locked_pos_id);

CREATE TABLE end_of_day_statement_archive (
    id uuid NOT NULL,
    pos_id uuid NOT NULL,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX end_of_day_statement_archive_id ON end_of_day_statement_archive (id);
CREATE INDEX end_of_day_statement_archive_pos_id ON end_of_day_statement_archive (pos_id);

CREATE TABLE end_of_day_statement_spool (
    pos_id uuid NOT NULL,
    id uuid NOT NULL,
    last_spool_time TIMESTAMP WITH TIME ZONE NOT NULL,
    error TEXT NULL,
    document JSON NOT NULL
);
CREATE UNIQUE INDEX end_of_day_statement_spool_id ON end_of_day_statement_spool (id);
CREATE INDEX end_of_day_statement_spool_pos_id ON end_of_day_statement_spool (pos_id);

CREATE TABLE coupled_pos (
    pos_id uuid NOT NULL,
    coupled_id uuid NOT NULL,
    token TEXT NOT NULL,
    receipt_number_prefix TEXT NOT NULL,
    configuration TEXT NULL
);
CREATE UNIQUE INDEX coupled_pos_pos_id ON coupled_pos (pos_id);
CREATE INDEX coupled_pos_coupled_id ON coupled_pos (coupled_id);
CREATE INDEX coupled_pos_token ON coupled_pos (token);

CREATE TABLE pos_number_bag (
    pos_id uuid NOT NULL,
    receipt_count BIGINT NOT NULL,
    z_count BIGINT NOT NULL
);
CREATE UNIQUE INDEX pos_number_bag_pos_id ON pos_number_bag (pos_id);
