/*
 * Stores ServiceMessage values in an embedded database table as JSON text, each row keyed by a
 * random UUID and stamped with its insertion time. toDao turns a message into a Dao, save writes
 * it, count and findAll read rows back, toMsg decodes the JSON, and delete removes rows by id.
 * Every database call opens its own transaction on EmbeddedDatabase.db.value, so a sequence such
 * as findAll then delete is not atomic.
 */
package net.selsania.korona.updater.shared.db.entities

import java.time.LocalDateTime
import java.util.UUID

import kotlinx.serialization.encodeToString

import net.selsania.korona.update.serviceproxycommunication.service.ServiceMessage
import net.selsania.korona.updater.shared.db.EmbeddedDatabase
import net.selsania.korona.updater.shared.utils.json

import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.javatime.datetime
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

object ServiceMessageTable : Table() {
    val id = uuid("id")
    val insertion = datetime("insertion")
    val message = text("message")

    data class Dao(
        val id: UUID,
        val insertion: LocalDateTime = LocalDateTime.now(),
        val message: String,
    ) : ExposedDao {
        companion object {
            fun count(): Long = transaction(EmbeddedDatabase.db.value) { ServiceMessageTable.selectAll().count() }
            fun findAll() = transaction(EmbeddedDatabase.db.value) {
                ServiceMessageTable
                    .selectAll()
                    .map {
                        Dao(
                            id = it[ServiceMessageTable.id],
                            insertion = it[ServiceMessageTable.insertion],
                            message = it[ServiceMessageTable.message],
                        )
                    }
            }
        }

        // Each call inserts a new row and never updates an existing one.
        fun save() = transaction(EmbeddedDatabase.db.value) {
            ServiceMessageTable.insert {
                it[id] = this@Dao.id
                it[insertion] = this@Dao.insertion
                it[message] = this@Dao.message
            }
        }

        override fun delete() = transaction(EmbeddedDatabase.db.value) {
            // Removes every row whose id matches this Dao's id.
            ServiceMessageTable.deleteWhere { id eq this@Dao.id }
            // Discards the deleted-row count so delete returns Unit.
            Unit
        }

        // Throws if the stored text is not valid ServiceMessage JSON.
        fun toMsg(): ServiceMessage = json.decodeFromString(ServiceMessage.serializer(), message)
    }

    // Stores the message as its JSON form under a fresh id and the current time
    fun toDao(msg: ServiceMessage) = Dao(
        id = UUID.randomUUID(),
        insertion = LocalDateTime.now(),
        message = json.encodeToString(msg)
    )
}
