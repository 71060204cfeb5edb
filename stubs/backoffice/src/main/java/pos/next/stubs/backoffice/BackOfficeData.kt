// Stand-in for the back-office server's data: the account, its master data (loaded from a seed file) and
// what points of sale send to it, kept in memory as JSON objects. Every write gives the object the next
// revision, so clients can fetch what changed since their last revision.
package pos.next.stubs.backoffice

import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class BackOfficeData(seed: JsonObject) {
    val accountId: UUID = UUID.fromString(seed.getValue("accountId").jsonPrimitive.content)
    val account: JsonObject = seed["account"]?.jsonObject ?: JsonObject(emptyMap())
    private var lastRevision = 0L
    private val collections = mutableMapOf<String, LinkedHashMap<String, JsonObject>>()

    init {
        seed["masterData"]?.jsonObject?.forEach { (name, objects) -> objects.jsonArray.forEach { put(name, it.jsonObject) } }
        seed["users"]?.jsonArray?.forEach { put("user", it.jsonObject) }
    }

    fun collection(name: String): LinkedHashMap<String, JsonObject> = collections.getOrPut(name) { LinkedHashMap() }

    fun get(name: String, id: String): JsonObject? = collection(name)[id]

    /** Stores the object under its id (a new one if it has none) with the next revision; active unless it says otherwise. */
    @Synchronized
    fun put(name: String, value: JsonObject): JsonObject {
        val id = value.string("id") ?: UUID.randomUUID().toString()
        val stored = JsonObject(value + mapOf("id" to JsonPrimitive(id), "revision" to JsonPrimitive(++lastRevision)) +
            (if (value["active"] == null) mapOf("active" to JsonPrimitive(true)) else emptyMap()))
        collection(name)[id] = stored
        return stored
    }

    /** Overwrites the fields the update carries (null fields are left alone). */
    fun merge(name: String, existing: JsonObject, update: JsonObject): JsonObject =
        put(name, JsonObject(existing + update.filterValues { it != JsonNull } + ("id" to existing.getValue("id"))))

    fun findByNumber(name: String, number: String): JsonObject? = collection(name).values.firstOrNull { it.string("number") == number }

    /** One page of a collection, filtered by the query parameters the back office knows. */
    fun page(name: String, query: Map<String, String>, extraFilter: (JsonObject) -> Boolean = { true }): JsonObject {
        val revision = query["revision"]?.toLongOrNull()
        val includeDeleted = query["includeDeleted"] == "true"
        var values = collection(name).values.filter { value ->
            (revision == null || (value.long("revision") ?: 0) > revision) &&
                (includeDeleted || value.string("deleted") != "true") &&
                (query["number"] == null || value.string("number") == query["number"]) &&
                (query["pointOfSale"] == null || value.ref("pointOfSale") == query["pointOfSale"]) &&
                (query["organizationalUnit"] == null || value.ref("organizationalUnit") == query["organizationalUnit"]) &&
                within(value.string("bookingTime"), query["minBookingTime"], query["maxBookingTime"]) &&
                within(value.string("pickUpTime"), query["minPickUpTime"], query["maxPickUpTime"]) &&
                (query["finalized"] == null || (value.string("finishTime") != null) == (query["finalized"] == "true")) &&
                extraFilter(value)
        }
        val sort = query["sort"]
        values = if (sort == null) values.sortedBy { it.long("revision") } else {
            val field = sort.removePrefix("-")
            val sorted = values.sortedWith(compareBy(nullsFirst()) { it.string(field) })
            if (sort.startsWith("-")) sorted.reversed() else sorted
        }
        val size = query["size"]?.toIntOrNull()?.coerceAtLeast(1) ?: 100
        val page = query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val results = values.drop((page - 1) * size).take(size)
        return buildJsonObject {
            put("currentPage", page)
            put("resultsOfPage", results.size)
            if (query["omitPageCounts"] != "true") {
                put("pagesTotal", (values.size + size - 1) / size)
                put("resultsTotal", values.size)
            }
            put("results", JsonArray(results))
        }
    }

    private fun within(time: String?, min: String?, max: String?): Boolean {
        if (min == null && max == null) return true
        val value = time?.let(OffsetDateTime::parse) ?: return false
        return (min == null || !value.isBefore(OffsetDateTime.parse(min))) && (max == null || !value.isAfter(OffsetDateTime.parse(max)))
    }

    companion object {
        val json = Json { ignoreUnknownKeys = true; prettyPrint = false }

        fun load(text: String) = BackOfficeData(json.parseToJsonElement(text).jsonObject)
    }
}

fun JsonObject.string(field: String): String? = (this[field] as? JsonPrimitive)?.contentOrNull

fun JsonObject.long(field: String): Long? = string(field)?.toLongOrNull()

/** The id of a reference field ({"id": ...}). */
fun JsonObject.ref(field: String): String? = (this[field] as? JsonObject)?.string("id")

fun JsonObject.with(vararg fields: Pair<String, JsonElement>) = JsonObject(this + fields)

/** The answer to one written object. */
fun result(value: JsonObject?, status: String = "OK", action: String = "ADDED", message: String? = null) = buildJsonObject {
    value?.string("id")?.let { put("id", it) }
    value?.string("number")?.let { put("number", it) }
    put("status", status)
    put("action", action)
    message?.let { put("message", it) }
}
