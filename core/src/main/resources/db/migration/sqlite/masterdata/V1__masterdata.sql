-- Master-data database of the POS server on SQLite: beside the tables that the master-data store
-- creates for each stored type (one JSON document per object), the last revision per table and the
-- codes and tags of each product, which the core reads.
CREATE TABLE revisions (
    table_name TEXT NOT NULL,
    revision BIGINT NOT NULL,
    CONSTRAINT pk_revisions PRIMARY KEY (table_name)
);

CREATE TABLE product_codes (
    product_id BLOB NOT NULL,
    code VARCHAR(255) NOT NULL
);
CREATE INDEX product_codes_product_id ON product_codes (product_id);
CREATE UNIQUE INDEX product_codes_code ON product_codes (code);

CREATE TABLE product_tags (
    product_id BLOB NOT NULL,
    tag_id BLOB NOT NULL,
    tag_name VARCHAR(255) NOT NULL,
    tag_number VARCHAR(255) NOT NULL
);
CREATE INDEX product_tags_product_id ON product_tags (product_id);
CREATE INDEX product_tags_tag_id ON product_tags (tag_id);
CREATE INDEX product_tags_tag_name ON product_tags (tag_name);
CREATE INDEX product_tags_tag_number ON product_tags (tag_number);
CREATE UNIQUE INDEX product_tags_product_id_tag_id_tag_number ON product_tags (product_id, tag_id, tag_number);
