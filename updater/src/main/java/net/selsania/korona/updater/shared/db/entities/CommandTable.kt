/*
 * Maps queued commands to an Exposed table and back. The toDao helpers turn a Command or
 * ProxyMessage into a Dao row holding its JSON text, the current time and zero restarts. save
 * inserts that row, update rewrites its restart count, delete removes it, and findAll and count
 * read the table. Each operation opens its own transaction on EmbeddedDatabase.db, so the first
 * call opens the connection, and EmbeddedDatabase.initialize has to come first for the right file
 * to be used.
 */
package net.selsania.korona.updater.shared.db.entities

import java.time.LocalDateTime
import java.util.UUID

import net.selsania.korona.update.serviceproxycommunication.proxy.Command
import net.selsania.korona.update.serviceproxycommunication.proxy.ProxyMessage
import net.selsania.korona.updater.shared.db.EmbeddedDatabase
import net.selsania.korona.updater.shared.utils.json

import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.update
import org.jetbrains.exposed.sql.javatime.datetime
import org.jetbrains.exposed.sql.transactions.transaction

object CommandTable : Table() {
    /**
     * Rows are matched only by this value in update and delete.
     */
    val id = uuid("id")
    val insertion = datetime("insertion")
    val restarts = integer("restarts")
    val message = text("message")

    fun toDao(cmd: Command): Dao = Dao(
        cmd.commandId,
        LocalDateTime.now(),
        restarts = 0,
        message = json.encodeToString(Command.serializer(), cmd)
    )

    /**
     * When the message has no ccId, a random UUID is used, so that row cannot later be found by
     * the message's own id.
     */
    fun toDao(msg: ProxyMessage): Dao = Dao(
        msg.ccId ?: UUID.randomUUID(),
        LocalDateTime.now(),
        restarts = 0,
        message = json.encodeToString(ProxyMessage.serializer(), msg)
    )

    /**
     * In-memory copy of one row; only restarts can change, and a change reaches the table only
     * through update.
     */
    data class Dao(
        val id: UUID,
        val insertion: LocalDateTime = LocalDateTime.now(),
        var restarts: Int = 0,
        val message: String
    ) : ExposedDao {
        companion object {
            fun count(): Long = transaction(EmbeddedDatabase.db.value) {
                CommandTable.selectAll().count()
            }

            fun findAll(): List<Dao> = transaction(EmbeddedDatabase.db.value) {
                CommandTable.selectAll().map {
                    Dao(
                        it[CommandTable.id],
                        it[insertion],
                        it[restarts],
                        it[message]
                    )
                }
            }
        }

        fun save() {
            transaction(EmbeddedDatabase.db.value) {
                CommandTable.insert {
                    it[id] = this@Dao.id
                    it[insertion] = this@Dao.insertion
                    it[restarts] = this@Dao.restarts
                    it[message] = this@Dao.message
                }
            }
        }

        // Writes only restarts; the other columns keep the values that save wrote.
        fun update() {
            transaction(EmbeddedDatabase.db.value) {
                CommandTable.update({ CommandTable.id eq this@Dao.id }) {
                    it[restarts] = this@Dao.restarts
                }
            }
        }

        // Unit is returned so that the transaction's result matches the interface's delete
        // signature.
        override fun delete() = transaction(EmbeddedDatabase.db.value) {
            CommandTable.deleteWhere { id eq this@Dao.id }
            Unit
        }

        // Reads message with the same Command serializer that the Command toDao used to write it.
        fun toCmd(): Command = json.decodeFromString(Command.serializer(), message)
    }
}
