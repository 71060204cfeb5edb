-- Tables of the update client's embedded SQLite database (CommandTable, ServiceMessageTable, ServiceProgramTable).
CREATE TABLE IF NOT EXISTS Command (
    id        BLOB    NOT NULL,
    insertion TEXT    NOT NULL,
    restarts  INTEGER NOT NULL,
    message   TEXT    NOT NULL
);

CREATE TABLE IF NOT EXISTS ServiceMessage (
    id        BLOB NOT NULL,
    insertion TEXT NOT NULL,
    message   TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS ServiceProgram (
    id            BLOB        NOT NULL,
    insertion     TEXT        NOT NULL,
    last_action   VARCHAR(50),
    service_state VARCHAR(50) NOT NULL,
    message       TEXT        NOT NULL
);
