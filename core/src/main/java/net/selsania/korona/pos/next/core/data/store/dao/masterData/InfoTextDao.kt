/*
 * Maps the info_text table, storing each InfoText as a JSON document next to indexed id, number,
 * name, active, revision and type columns. Its one query fetches documents for a set of ids
 * restricted to a single type, inside a transaction on the supplied Database. The columns are
 * public, so other code can build its own queries on them.
 */
package net.selsania.korona.pos.next.core.data.store.dao.masterData

import cloud.apiv3.model.InfoText
import java.util.UUID
import net.selsania.korona.pos.next.core.data.store.dao.Defaults
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.json.json
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

object InfoTextDao: Table("info_text") {
    val id = uuid("id").uniqueIndex()
    val number = varchar("number", 255).uniqueIndex()
    val name = varchar("name", 255).index()
    val active = bool("active").index()
    val revision = long("revision").index()
    val document = json<InfoText>("document",
        { Defaults.jsonDao.encodeToString(InfoText.serializer(), it) },
        { Defaults.jsonDao.decodeFromString(InfoText.serializer(), it) }
    )

    /**
     * The enum is stored by constant name, up to 255 characters, so renaming a constant leaves
     * existing rows unreadable.
     */
    val type = enumerationByName("type", 255, InfoText.TypeEnum::class)

    /**
     * Ids that have no row, or whose row has another type, are left out. The order of the result
     * is not tied to the order of ids.
     */
    fun findAllByIdsAndType(ids: List<UUID>, type: InfoText.TypeEnum, db: Database): List<InfoText> {
        // Returns before any transaction opens, so no query with an empty IN list is built.
        if (ids.isEmpty()) {
            return emptyList()
        }

        return transaction(db) {
            selectAll()
                .where { InfoTextDao.id.inList(ids) and InfoTextDao.type.eq(type) }
                .map { it[document] }
        }
    }

}
