/*
 * Maps the cashier table with Exposed and keeps each whole Cashier model as a JSON document beside
 * indexed lookup columns. Each lookup opens its own transaction on the Database it is given and
 * filters on one column. It then decodes the document of the first matching row with
 * Defaults.jsonDao, or returns null when no row matches.
 */
package net.selsania.korona.pos.next.core.data.store.dao.masterData

import cloud.apiv3.model.Cashier
import java.util.UUID
import kotlin.collections.firstOrNull
import net.selsania.korona.pos.next.core.data.store.dao.Defaults
import net.selsania.korona.pos.next.core.utils.md5
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.json.json
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

object CashierDao: Table("cashier") {

    private val id = uuid("id").uniqueIndex()
    private val number = varchar("number", 255).index()
    private val name = varchar("name", 255).index()
    private val active = bool("active").index()
    private val revision = long("revision").index()
    /**
     * Only this column holds the full Cashier; the other columns exist for filtering, so reads
     * return just this decoded value.
     */
    private val document = json<Cashier>("document",
        { Defaults.jsonDao.encodeToString(Cashier.serializer(), it) },
        { Defaults.jsonDao.decodeFromString(Cashier.serializer(), it) }
    )
    private val pin = varchar("login_code", 255).index()

    /**
     * The hash is computed on every call and compared with the stored column. If several rows
     * share one hash, limit(1) with no ordering lets the database pick which cashier comes back.
     */
    fun getFirstForPin(pin: String, db: Database): Cashier? {
        return transaction(db) {
            // the login code is stored as the MD5 hash of the PIN
            CashierDao.selectAll()
                .limit(1)
                .where { CashierDao.pin eq md5(pin) }.firstOrNull()?.get(document)
        }
    }

    /**
     * The unique index on id means at most one row can match, so limit(1) only stops the scan
     * early.
     */
    fun findOneById(id: UUID, db: Database): Cashier? {
        return transaction(db) {
            CashierDao.selectAll()
                .limit(1)
                .where { CashierDao.id eq id }.firstOrNull()?.get(document)
        }
    }
}
