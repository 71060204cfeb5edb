/*
 * Stores one revision counter per object name, with the name as primary key, and getAllRevisions
 * reads every row into a map from name to revision within one transaction.
 */
package net.selsania.korona.pos.next.core.data.store.dao.masterData

import org.jetbrains.exposed.sql.Column
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

object RevisionsDao : Table("revisions") {
    val objectName = text("table_name")
    val revision = long("revision")

    override val primaryKey = PrimaryKey(objectName)

    fun getAllRevisions(db: Database): Map<String, Long> {
        return transaction(db) {
            selectAll().associate { row -> row[objectName] to row[revision] }
        }
    }
}
