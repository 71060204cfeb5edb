/*
 * Maps the pos table, keeping each Pos as JSON plus indexed columns and an optional POS profile
 * id. Its lookup returns every Pos document linked to one profile, read within a single
 * transaction on the given Database.
 */
package net.selsania.korona.pos.next.core.data.store.dao.masterData

import cloud.apiv3.model.Pos
import java.util.UUID
import net.selsania.korona.pos.next.core.data.store.dao.Defaults
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.json.json
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

object PosDao: Table("pos") {
    private val id = uuid("id")
    private val number = varchar("number", 255).index()
    private val name = varchar("name", 255).index()
    private val active = bool("active").index()
    private val revision = long("revision").index()
    private val document = json<Pos>("document",
        { Defaults.jsonDao.encodeToString(Pos.serializer(), it) },
        { Defaults.jsonDao.decodeFromString(Pos.serializer(), it) }
    )
    /**
     * A row without a profile holds SQL NULL here, so the eq filter below never matches it.
     */
    private val posProfileId = uuid("pos_profile_id").nullable()


    /**
     * A profile id with no linked rows gives an empty list, not null.
     */
    fun getAllForPosProfileId(posProfileId: UUID, db: Database): List<Pos> {
        return transaction(db) {
            PosDao.selectAll()
                .where { PosDao.posProfileId eq posProfileId }
                .mapNotNull { it[document] }
        }
    }
}
