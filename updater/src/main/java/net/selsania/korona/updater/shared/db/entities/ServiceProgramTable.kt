/*
 * Persists service program install requests in an Exposed table on the embedded database, keeping
 * the request itself as a JSON string next to its state. ServiceProgramTable defines the columns,
 * its Dao mirrors one row and writes itself back, and the Dao companion offers lookups and
 * single-column updates by id. Each database call opens its own transaction on
 * EmbeddedDatabase.db.value, so calls are not grouped atomically; save checks for the id and then
 * inserts or updates in two separate transactions.
 */
package net.selsania.korona.updater.shared.db.entities

import java.time.LocalDateTime
import java.util.UUID
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import net.selsania.korona.update.enums.ServiceProgramAction
import net.selsania.korona.update.enums.ServiceProgramState
import net.selsania.korona.update.serviceproxycommunication.proxy.ServiceProgramInstallInfo
import net.selsania.korona.updater.shared.db.EmbeddedDatabase
import net.selsania.korona.updater.shared.utils.json
import org.jetbrains.exposed.sql.Column
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.update
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.javatime.datetime
import org.jetbrains.exposed.sql.transactions.transaction

object ServiceProgramTable : Table() {
    val id: Column<UUID> = uuid("id")
    val insertion: Column<LocalDateTime> = datetime("insertion")
    /**
     * Enums are stored by constant name in up to 50 characters, so renaming a constant of
     * ServiceProgramAction or ServiceProgramState makes rows already stored under the old name
     * unreadable; a null here means no action has been recorded.
     */
    val lastAction: Column<ServiceProgramAction?> = enumerationByName("last_action", 50, ServiceProgramAction::class).nullable()
    val serviceState: Column<ServiceProgramState> = enumerationByName("service_state", 50, ServiceProgramState::class)
    val message: Column<String> = text("message")

    /**
     * Builds a Dao for a new request: the id comes from serviceId, the timestamp is now, the state
     * is INSTALL_PENDING, there is no last action, and message holds the JSON that
     * toServiceProgramInstallInfo turns back into the request.
     */
    fun toDao(info: ServiceProgramInstallInfo) = Dao(
        id = info.serviceId,
        insertion = LocalDateTime.now(),
        serviceState = ServiceProgramState.INSTALL_PENDING,
        message = json.encodeToString(info)
    )

    data class Dao(
        val id: UUID,
        val insertion: LocalDateTime = LocalDateTime.now(),
        var lastAction: ServiceProgramAction? = null,
        var serviceState: ServiceProgramState = ServiceProgramState.INSTALL_PENDING,
        val message: String // JSON der ServiceProgramInstallInfo
    ) : ExposedDao {
        // Inserts all five fields as a new row without first checking whether the id is already
        // present; save is the entry point that makes that check.
        fun create() {
            transaction(EmbeddedDatabase.db.value) {
                ServiceProgramTable.insert { statement ->
                    statement[ServiceProgramTable.id] = this@Dao.id
                    statement[ServiceProgramTable.insertion] = this@Dao.insertion
                    statement[ServiceProgramTable.lastAction] = this@Dao.lastAction
                    statement[ServiceProgramTable.serviceState] = this@Dao.serviceState
                    statement[ServiceProgramTable.message] = this@Dao.message
                }
            }
        }

        // Rewrites message, lastAction and serviceState on the rows matching id, leaving insertion
        // as first stored; if no row matches, nothing is written and no error is raised.
        fun update() {
            transaction(EmbeddedDatabase.db.value) {
                ServiceProgramTable.update({ ServiceProgramTable.id eq this@Dao.id }) { statement ->
                    statement[ServiceProgramTable.message] = this@Dao.message
                    statement[ServiceProgramTable.lastAction] = this@Dao.lastAction
                    statement[ServiceProgramTable.serviceState] = this@Dao.serviceState
                    statement[ServiceProgramTable.message] = this@Dao.message
                }
            }
        }

        // Picks the write by a prior lookup, so an unknown id is inserted and a known id is
        // overwritten, each step in its own transaction.
        fun save() {
            when (existsWithId(id)) {
                true -> update()
                else -> create()
            }
        }

        override fun delete() {
            transaction(EmbeddedDatabase.db.value) {
                ServiceProgramTable.deleteWhere { ServiceProgramTable.id eq this@Dao.id }
            }
        }

        // Decodes message with the shared json instance; a message that is not valid JSON for
        // ServiceProgramInstallInfo makes kotlinx.serialization throw.
        fun toServiceProgramInstallInfo(): ServiceProgramInstallInfo {
            return json.decodeFromString(message)
        }

        companion object {
            /**
             * With limit(1) the count is only 0 or 1, so the result just says whether the id is
             * present.
             */
            fun existsWithId(id: UUID): Boolean = transaction(EmbeddedDatabase.db.value) {
                ServiceProgramTable.selectAll().where { ServiceProgramTable.id eq id }.limit(1).count() > 0
            }

            fun deleteById(id: UUID) {
                transaction(EmbeddedDatabase.db.value) {
                    ServiceProgramTable.deleteWhere { ServiceProgramTable.id eq id }
                }
            }

            /**
             * Changes only lastAction; passing null clears it, and an unknown id updates no row.
             */
            fun updateLastActionById(id: UUID, action: ServiceProgramAction?) {
                transaction(EmbeddedDatabase.db.value) {
                    ServiceProgramTable.update({ ServiceProgramTable.id eq id }) { statement ->
                        statement[ServiceProgramTable.lastAction] = action
                    }
                }
            }

            /**
             * Sets only serviceState and leaves message and lastAction as stored.
             */
            fun updateServiceStateById(id: UUID, state: ServiceProgramState) {
                transaction(EmbeddedDatabase.db.value) {
                    ServiceProgramTable.update({ ServiceProgramTable.id eq id }) { statement ->
                        statement[ServiceProgramTable.serviceState] = state
                    }
                }
            }

            /**
             * Counts every row, whatever its state.
             */
            fun count(): Long = transaction(EmbeddedDatabase.db.value) {
                ServiceProgramTable.selectAll().count()
            }

            /**
             * Reads every row into a Dao in one transaction; an empty table yields an empty list.
             */
            fun findAll(): List<Dao> = transaction(EmbeddedDatabase.db.value) {
                ServiceProgramTable.selectAll().map { row ->
                    Dao(
                        id = row[ServiceProgramTable.id],
                        insertion = row[ServiceProgramTable.insertion],
                        lastAction = row[ServiceProgramTable.lastAction],
                        serviceState = row[ServiceProgramTable.serviceState],
                        message = row[ServiceProgramTable.message]
                    )
                }
            }

            /**
             * Returns the first row with this id as a Dao, or null when no row has it.
             */
            fun findById(id: UUID): Dao? = transaction(EmbeddedDatabase.db.value) {
                ServiceProgramTable.selectAll()
                    .where { ServiceProgramTable.id eq id }
                    .limit(1)
                    .firstOrNull()
                    ?.let { row ->
                        Dao(
                            id = row[ServiceProgramTable.id],
                            insertion = row[ServiceProgramTable.insertion],
                            lastAction = row[ServiceProgramTable.lastAction],
                            serviceState = row[ServiceProgramTable.serviceState],
                            message = row[ServiceProgramTable.message]
                        )
                    }
            }
        }
    }
}
