/*
 * Checks how process turns a list of JsonFilter entries into an SQL condition over a JSON text
 * column. It runs on an in-memory, shared-cache SQLite database holding three fixed documents.
 * numbersMatching creates the table if needed, seeds it only while it is empty, and returns the
 * sorted numbers of the rows that match. A filter names a type, an operator, a path and a value.
 * Its condition joins it to the entries before it, and a JsonFilter holding nested filters acts as
 * one group.
 */
package net.selsania.korona.pos.next.app

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import net.selsania.korona.pos.next.app.backend.utils.JsonFilter
import net.selsania.korona.pos.next.app.backend.utils.JsonFilterCondition
import net.selsania.korona.pos.next.app.backend.utils.JsonFilterOperator
import net.selsania.korona.pos.next.app.backend.utils.JsonFilterType
import net.selsania.korona.pos.next.app.backend.utils.process
import net.selsania.korona.pos.next.core.utils.Core
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.Table
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

/** The filters of the service and master-data pages, run on SQLite as the server stores its data. */
class JsonFilterTest {
    /**
     * Each row keeps a document number and the raw JSON text that filter paths are resolved
     * against.
     */
    private object Docs : Table("docs") {
        val number = varchar("number", 10)
        val document = text("document")
    }

    /**
     * process is given this Core together with the column, and the Exposed connection below opens
     * the same URL.
     */
    private val database = Core(url = "jdbc:sqlite:file:jsonfilter?mode=memory&cache=shared")
    private val db = Database.connect(database.url, "org.sqlite.JDBC")

    private fun numbersMatching(vararg filters: JsonFilter): List<String> = transaction(db) {
        SchemaUtils.create(Docs)
        // The row-count guard stops a later call from inserting the three documents a second time.
        if (Docs.selectAll().count() == 0L) {
            listOf(
                "1" to """{"total":{"gross":9.5},"cashier":{"name":"Ann"},"items":[{"qty":2}],"paid":true,"time":"2024-01-02T10:00:00Z"}""",
                "2" to """{"total":{"gross":20},"cashier":{"name":"Bob"},"items":[{"qty":1}],"paid":false,"time":"2024-03-01T10:00:00Z"}""",
                "3" to """{"total":{"gross":30.25},"items":[],"paid":true,"time":"2024-05-01T10:00:00Z"}""",
            ).forEach { (n, doc) -> Docs.insert { it[number] = n; it[document] = doc } }
        }
        // Sorted so that expectations do not depend on the order in which SQLite returns rows.
        Docs.selectAll().where { process(filters.toList(), Docs.document, database) }.map { it[Docs.number] }.sorted()
    }

    private fun leaf(type: JsonFilterType, operator: JsonFilterOperator, path: String, value: String? = null, condition: JsonFilterCondition? = null) =
        JsonFilter(type = type, operator = operator, value = value, path = path, condition = condition)

    @Test
    fun `each type compares the field at the path`() {
        // The gross totals are 9.5, 20 and 30.25, so only documents 2 and 3 are above 10.
        assertEquals(listOf("2", "3"), numbersMatching(leaf(JsonFilterType.NUMBER, JsonFilterOperator.GREATER, "total.gross", "10")))
        // items[0].qty indexes into the array; document 3 has an empty items list, so the path is
        // absent there.
        assertEquals(listOf("1"), numbersMatching(leaf(JsonFilterType.INTEGER, JsonFilterOperator.EQUAL, "items[0].qty", "2")))
        assertEquals(listOf("1", "3"), numbersMatching(leaf(JsonFilterType.BOOLEAN, JsonFilterOperator.EQUAL, "paid", "true")))
        assertEquals(listOf("2"), numbersMatching(leaf(JsonFilterType.STRING, JsonFilterOperator.LIKE, "cashier.name", "B%")))
        // IS_NULL takes no value and matches document 3, the only one without a cashier.
        assertEquals(listOf("3"), numbersMatching(leaf(JsonFilterType.STRING, JsonFilterOperator.IS_NULL, "cashier.name")))
        // Times compare as instants: only 2024-01-02 is before 2024-02-01.
        assertEquals(listOf("1"), numbersMatching(leaf(JsonFilterType.DATE_TIME, JsonFilterOperator.LESS, "time", "2024-02-01T00:00:00Z")))
    }

    @Test
    fun `conditions join the entries in order and groups count as one term`() {
        val paid = leaf(JsonFilterType.BOOLEAN, JsonFilterOperator.EQUAL, "paid", "true")
        val cheap = leaf(JsonFilterType.NUMBER, JsonFilterOperator.LESS, "total.gross", "10", JsonFilterCondition.AND)
        val bob = leaf(JsonFilterType.STRING, JsonFilterOperator.EQUAL, "cashier.name", "Bob", JsonFilterCondition.OR)
        // The first entry has no condition. Paid documents are 1 and 3, and of these only 1 is
        // under 10.
        assertEquals(listOf("1"), numbersMatching(paid, cheap))
        // Applied in order as (paid AND cheap) OR bob: [1] plus document 2 gives [1, 2].
        assertEquals(listOf("1", "2"), numbersMatching(paid, cheap, bob))
        // The nested pair is evaluated as a single term and gives the same [1] as the flat list.
        assertEquals(listOf("1"), numbersMatching(JsonFilter(filters = listOf(paid, cheap))))
    }

    @Test
    fun `incomplete or unfit filters are refused`() {
        // Refused in turn: a filter without an operator, LIKE on a NUMBER, and EQUAL with no
        // value.
        assertFailsWith<IllegalArgumentException> { numbersMatching(JsonFilter(type = JsonFilterType.STRING, path = "x")) }
        assertFailsWith<IllegalArgumentException> { numbersMatching(leaf(JsonFilterType.NUMBER, JsonFilterOperator.LIKE, "total.gross", "1")) }
        assertFailsWith<IllegalArgumentException> { numbersMatching(leaf(JsonFilterType.NUMBER, JsonFilterOperator.EQUAL, "total.gross")) }
    }
}
