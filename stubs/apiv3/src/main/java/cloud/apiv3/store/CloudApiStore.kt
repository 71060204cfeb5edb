// Stand-in for cloud.apiv3.store.CloudApiStore of the back-office API client library: a local copy of the
// account's master data. update() pages through each type's list on the back office (or copies it from a
// source database) into its DocumentDao table and keeps the last revision per table in "revisions".
package cloud.apiv3.store

import cloud.apiv3.client.CloudApiClient
import cloud.apiv3.client.parameters
import cloud.apiv3.model.ResultList
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import cloud.apiv3.store.dao.documentDaos
import com.zaxxer.hikari.HikariConfig
import com.zaxxer.hikari.HikariDataSource
import io.ktor.client.call.body
import io.ktor.http.HttpMethod
import kotlin.reflect.KClass
import kotlinx.serialization.json.JsonElement
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.deleteAll
import org.jetbrains.exposed.sql.exists
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.upsert

class CloudApiStore(
    val cloudApi: CloudApiClient,
    storePath: String,
    username: String? = null,
    password: String? = null,
    customizePageConfig: PageConfig.() -> Unit = {},
    customizeHikariConfig: HikariConfig.() -> Unit = {},
) {
    /** How update() fetches the pages. */
    class PageConfig {
        var pageSize: Int = 100
        /** Told after each page: the type, the page as the back office gave it and the objects stored from it. */
        var progressTracker: (suspend (type: KClass<out WithRevision>, page: ResultList<*>, saved: List<Any?>) -> Unit)? = null
        /** Also keep objects the back office marks as deleted. */
        var keepDeleted: Boolean = false
        /** Also fetch deleted objects when a table is filled for the first time. */
        var initializeWithDeleted: Boolean = false
        /** Empty all tables when the store was filled for another account. */
        var clearDatabaseOnAccountChange: Boolean = false
        /** Ask for image contents along with image objects. */
        var exportImageData: Boolean = false
        /** Ask the back office not to count pages (each page then gives no totals). */
        var omitPageCounts: Boolean = false
    }

    /** The last revision stored per table, and the account the store holds. */
    object Revisions : Table("revisions") {
        val objectName = text("table_name")
        val revision = long("revision")
        override val primaryKey = PrimaryKey(objectName)
    }

    private val pageConfig = PageConfig().apply(customizePageConfig)

    val dataSource = HikariDataSource(HikariConfig().apply {
        jdbcUrl = storePath
        if (username != null) this.username = username
        if (password != null) this.password = password
        customizeHikariConfig()
    })

    val db: Database = Database.connect(dataSource)

    /** The table of a stored type. */
    @Suppress("UNCHECKED_CAST")
    fun <A : WithRevision> stored(kClass: KClass<A>): DocumentDao<A> =
        documentDaos[kClass] as? DocumentDao<A> ?: throw IllegalArgumentException("${kClass.simpleName} is not stored")

    inline fun <reified A : WithRevision> stored(): DocumentDao<A> = stored(A::class)

    /** Brings the tables of the given types up to date, from [sourceDatabase] where given, else from the back office. */
    suspend fun update(vararg kClasses: KClass<out WithRevision>, sourceDatabase: Database? = null) {
        val daos = kClasses.map { stored(it) }
        transaction(db) { SchemaUtils.create(Revisions, *daos.toTypedArray()) }
        if (pageConfig.clearDatabaseOnAccountChange) clearOnAccountChange()
        daos.forEach { dao -> if (sourceDatabase != null) copy(dao, sourceDatabase) else fetch(dao) }
    }

    private fun clearOnAccountChange() = transaction(db) {
        // not a table name, so the account guard and the revision of the account table stay apart
        val key = "#account"
        val stored = Revisions.selectAll().where { Revisions.objectName eq key }.firstOrNull()?.get(Revisions.revision)
        val current = cloudApi.accountId.leastSignificantBits
        if (stored != null && stored != current) documentDaos.values.filter { it.exists() }.forEach { it.deleteAll() }
        Revisions.upsert { it[objectName] = key; it[revision] = current }
    }

    private fun lastRevision(dao: DocumentDao<*>): Long? = transaction(db) {
        Revisions.selectAll().where { Revisions.objectName eq dao.tableName }.firstOrNull()?.get(Revisions.revision)
    }

    /** Stores the objects (leaving out deleted ones unless they are kept) and answers those stored. */
    private fun <A : WithRevision> store(dao: DocumentDao<A>, values: List<A>): List<A> = transaction(db) {
        val saved = values.filter { pageConfig.keepDeleted || !isDeleted(dao, it) }
        dao.store(saved)
        values.mapNotNull { it.revision }.maxOrNull()?.let { max ->
            val last = Revisions.selectAll().where { Revisions.objectName eq dao.tableName }.firstOrNull()?.get(Revisions.revision)
            if (last == null || max > last) Revisions.upsert { it[objectName] = dao.tableName; it[revision] = max }
        }
        saved
    }

    private fun <A : WithRevision> isDeleted(dao: DocumentDao<A>, value: A): Boolean =
        (DocumentDao.documentJson.encodeToJsonElement(dao.serializer, value) as? kotlinx.serialization.json.JsonObject)
            ?.get("deleted")?.toString() == "true"

    /** Pages through the objects changed since the stored revision. */
    private suspend fun <A : WithRevision> fetch(dao: DocumentDao<A>) {
        val since = lastRevision(dao)
        var page = 1
        while (true) {
            val result: ResultList<JsonElement> = cloudApi.call(HttpMethod.Get, "/${dao.tableName}") {
                parameters(
                    "page" to page, "size" to pageConfig.pageSize, "revision" to since,
                    "includeDeleted" to (pageConfig.keepDeleted || (since == null && pageConfig.initializeWithDeleted)),
                    "omitPageCounts" to pageConfig.omitPageCounts,
                    "exportImageData" to pageConfig.exportImageData,
                )
            }.body()
            val values = result.results.map { DocumentDao.documentJson.decodeFromJsonElement(dao.serializer, it) }
            val saved = store(dao, values)
            pageConfig.progressTracker?.invoke(
                dao.kClass, ResultList(result.currentPage, result.pagesTotal, result.resultsOfPage, result.resultsTotal, values), saved,
            )
            if (values.size < pageConfig.pageSize || (result.pagesTotal != null && page >= result.pagesTotal)) break
            page++
        }
    }

    /** Copies a table from another store database of the same layout. */
    private suspend fun <A : WithRevision> copy(dao: DocumentDao<A>, sourceDatabase: Database) {
        val values = transaction(sourceDatabase) { if (dao.exists()) dao.selectAll().map { it[dao.document] } else emptyList() }
        val saved = store(dao, values)
        pageConfig.progressTracker?.invoke(dao.kClass, ResultList(1, 1, values.size, values.size, values), saved)
    }

    companion object {
        /** Whether the number column of each table gets a unique index; set before the first store is made. */
        var uniqueIndexOnNumber: Boolean = false
    }
}
