// Stand-in for cloud.apiv3.store.dao.DocumentDao of the back-office API client library: one table per
// master-data type, keeping each object as a JSON document beside its id, number, name, active flag and
// revision.
package cloud.apiv3.store.dao

import cloud.apiv3.model.WithName
import cloud.apiv3.model.WithNumber
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.CloudApiStore
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.json.json
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.statements.UpsertStatement
import org.jetbrains.exposed.sql.transactions.TransactionManager
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.upsert

open class DocumentDao<A : WithRevision>(
    val kClass: KClass<A>,
    val serializer: KSerializer<A>,
) : Table(kClass.simpleName!!.replace(Regex("(?<=.)([A-Z])"), "_$1").lowercase()) {
    val id = uuid("id")
    /** The object's number; an object without one is filed under its id, so numbers stay unique. */
    val number = varchar("number", 255).let { if (CloudApiStore.uniqueIndexOnNumber) it.uniqueIndex() else it.index() }
    val name = varchar("name", 255).index()
    val active = bool("active").index()
    val revision = long("revision").index()
    val document = json("document", { documentJson.encodeToString(serializer, it) }, { documentJson.decodeFromString(serializer, it) })

    override val primaryKey = PrimaryKey(id)

    /** Fills the columns a type adds beside the document. */
    open fun fill(statement: UpsertStatement<Long>, value: A) {}

    /** Inserts the objects, or overwrites those already stored under their id. */
    fun store(values: List<A>) {
        values.filter { it.id != null }.forEach { value ->
            upsert {
                it[id] = value.id!!
                it[number] = (value as? WithNumber)?.number ?: value.id.toString()
                it[name] = (value as? WithName)?.name ?: ""
                it[active] = activeOf(value)
                it[revision] = value.revision ?: 0
                it[document] = value
                fill(it, value)
            }
        }
    }

    /** Runs in the caller's transaction, or in one on [db]. */
    private fun <T> inTransaction(db: Database?, block: () -> T): T =
        if (db == null && TransactionManager.currentOrNull() != null) block() else transaction(db) { block() }

    fun getById(id: UUID, db: Database? = null): A? = inTransaction(db) {
        selectAll().where { this@DocumentDao.id eq id }.firstOrNull()?.get(document)
    }

    fun getActiveByNumber(number: String, db: Database? = null): A? = inTransaction(db) {
        selectAll().where { (this@DocumentDao.number eq number) and (active eq true) }.firstOrNull()?.get(document)
    }

    fun getAll(includeInactive: Boolean = false, asyncTx: Database? = null): List<A> = inTransaction(asyncTx) {
        (if (includeInactive) selectAll() else selectAll().where { active eq true }).map { it[document] }
    }

    companion object {
        val documentJson = Json { ignoreUnknownKeys = true; explicitNulls = false }

        /** The active flag of an object; one that has none counts as active. */
        fun <A : WithRevision> DocumentDao<A>.activeOf(value: A): Boolean =
            documentJson.encodeToJsonElement(serializer, value).jsonObject["active"]?.jsonPrimitive?.booleanOrNull ?: true
    }
}
