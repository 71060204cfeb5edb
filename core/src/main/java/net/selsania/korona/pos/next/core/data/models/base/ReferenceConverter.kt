/*
 * Resolves stored API v3 documents of type A into models I, and builds references from models.
 * ReferenceConverter holds the DAO and the document-to-model function. The PosNext extensions look
 * documents up by id, number or core Reference on masterDataDatabase and pass each hit through
 * apiConverter. The id lookups try the per-type cache in objectsToCache first and fill it on a
 * database hit.
 */
package net.selsania.korona.pos.next.core.data.models.base

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction

/**
 * The id helpers forward useFallback to apiConverter; every other helper passes false.
 */
abstract class ReferenceConverter<I : IdModel, A : WithRevision>(
    val dao: DocumentDao<A>,
    val apiConverter: (A, PosNext, useFallback: Boolean) -> I,
) {
    companion object {
        const val DELETED = "Deleted"
        val EMPTY = ModelReference(UUIDNIL, DELETED, DELETED)
        const val DEFAULT_EXCEPTION_MESSAGE = "conversion failed"
    }

    /**
     * Builds a model from a bare reference when no stored document resolves. It receives the
     * input, or a default-constructed reference when the input was null.
     */
    abstract fun toFallback(input: cloud.apiv3.model.ModelReference): I

    /**
     * IdNumberNameModel is checked before IdNumberModel because it extends it. Fields are read
     * directly, so a concrete model's own toModelReference override is bypassed.
     */
    fun toModelReference(input: I): ModelReference = if (input is IdNumberNameModel) {
        ModelReference(
            input.id,
            input.number,
            input.name
        )
    } else if (input is IdNumberModel) {
        ModelReference(
            input.id,
            input.number,
            input.withName()
        )
    } else {
        ModelReference(
            input.id,
            input.withNumber(),
            input.withName()
        )
    }

    /**
     * Same dispatch as toModelReference, but here the argument order is (id, name, number).
     */
    fun toApiv3Reference(input: I): cloud.apiv3.model.ModelReference = if (input is IdNumberNameModel) {
        cloud.apiv3.model.ModelReference(
            input.id,
            input.name,
            input.number
        )
    } else if (input is IdNumberModel) {
        cloud.apiv3.model.ModelReference(
            input.id,
            input.withName(),
            input.number
        )
    } else {
        cloud.apiv3.model.ModelReference(
            input.id,
            input.withName(),
            input.withNumber()
        )
    }
}

/**
 * Throws NextException naming the id and the DAO's table when neither the cache nor the database
 * has the document.
 */
inline fun <reified A : WithRevision, I : IdModel> PosNext.fromReferenceId(
    id: UUID,
    referenceConverter: ReferenceConverter<I, A>,
): I {
    val dao = referenceConverter.dao
    // Look in the cache registered for A first; on a miss load from the database and cache the result.
    @Suppress("UNCHECKED_CAST")
    val cached = if (objectsToCache.containsKey(A::class)) {
        // An entry that is not an A becomes null through as? and falls through to the database.
        objectsToCache[A::class]?.getOrNull(id)?.let { it as? A }
    } else null
    // Only non-null database results are cached, so a missing id queries the database again on
    // every call.
    val revision = cached ?: dao.getById(id, masterDataDatabase).also { computed ->
        if (objectsToCache.containsKey(A::class)) {
            val storedCache = objectsToCache[A::class]
            if (storedCache != null && computed != null) storedCache.put(id, computed)
        }
    }
    if (revision != null) return referenceConverter.apiConverter(revision, this, false)
    throw NextException("Entry with ${id} not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
}

/**
 * Outcomes: a null input without fallback throws at once; a resolved id returns its model.
 * Otherwise, with fallback, toFallback gets the input or a default reference; without fallback it
 * throws errorMessage or DEFAULT_EXCEPTION_MESSAGE.
 */
inline fun <reified A : WithRevision, I : IdModel> PosNext.fromReferenceWithFallbackOrThrow(
    referenceConverter: ReferenceConverter<I, A>,
    input: cloud.apiv3.model.ModelReference?,
    useFallback: Boolean,
    errorMessage: String? = null,
): I {
    if (input == null && !useFallback) throw NextException(errorMessage ?: ReferenceConverter.DEFAULT_EXCEPTION_MESSAGE, MessageKey.GENERAL_ERROR)
    // An input with a null id skips the lookup and counts as a miss.
    val result = input?.id?.let { fromReferenceIdOrNull(it, referenceConverter, useFallback) }
    if (result == null && useFallback) return referenceConverter.toFallback(input ?: cloud.apiv3.model.ModelReference())
    return result ?: throw NextException(errorMessage ?: ReferenceConverter.DEFAULT_EXCEPTION_MESSAGE, MessageKey.GENERAL_ERROR)
}

/**
 * Nullable form of fromReferenceId: a null id or an unresolved document yields null instead of an
 * exception.
 */
inline fun <reified A : WithRevision, I : IdModel> PosNext.fromReferenceIdOrNull(
    id: UUID?,
    referenceConverter: ReferenceConverter<I, A>,
    useFallback: Boolean = false,
): I? {
    val dao = referenceConverter.dao
    // The cache-then-database lookup is the block passed to whenContains(A::class), and its value
    // becomes the revision.
    val revision = id?.let { notNullId ->
        whenContains(A::class) {
            // Look in the cache registered for A first; on a miss load from the database and cache the result.
            @Suppress("UNCHECKED_CAST")
            val cached = if (objectsToCache.containsKey(A::class)) {
                objectsToCache[A::class]?.getOrNull(notNullId)?.let { it as? A }
            } else null
            cached ?: dao.getById(notNullId, masterDataDatabase).also { computed ->
                if (objectsToCache.containsKey(A::class)) {
                    val storedCache = objectsToCache[A::class]
                    if (storedCache != null && computed != null) storedCache.put(notNullId, computed)
                }
            }
        }
    }
    return revision?.let { referenceConverter.apiConverter(it, this, useFallback) }
}

/**
 * Empty ids return without opening a transaction. A single IN query loads the matches, and rows
 * with a null document are dropped. Ids without a row are simply absent, and output order follows
 * the query, not ids.
 */
inline fun <reified A : WithRevision, I : IdModel> PosNext.fromReferenceIds(
    ids: List<UUID>,
    referenceConverter: ReferenceConverter<I, A>,
): List<I> =
    if (ids.isEmpty()) emptyList() else transaction(masterDataDatabase) {
        referenceConverter.dao
            .selectAll()
            .where { referenceConverter.dao.id inList ids.filterNotNull() }
            .mapNotNull { it[referenceConverter.dao.document] }
            .map { referenceConverter.apiConverter(it, this@fromReferenceIds, false) }
    }

/**
 * Returns null when no active document has this number; the cache is not consulted.
 */
inline fun <reified A : WithRevision, I : IdModel> PosNext.fromReferenceNumberFirstOrNull(
    number: String,
    referenceConverter: ReferenceConverter<I, A>,
): I? = referenceConverter.dao.getActiveByNumber(number, masterDataDatabase)?.let { referenceConverter.apiConverter(it, this, false) }

/**
 * Chooses getById or getActiveByNumber by the Reference subtype inside one transaction, without
 * the cache. A null lookup result skips conversion.
 */
inline fun <reified A : WithRevision, I : IdModel> PosNext.fromCoreReferenceOrNull(
    reference: Reference,
    referenceConverter: ReferenceConverter<I, A>,
): I? = whenContains(A::class) {
    transaction(masterDataDatabase) {
        when (reference) {
            is Reference.Id -> referenceConverter.dao.getById(reference.id)
            is Reference.Number -> referenceConverter.dao.getActiveByNumber(reference.number)
        }
    }
}?.let {
    referenceConverter.apiConverter(it, this, false)
}

inline fun <reified A : WithRevision, I : IdModel> PosNext.fromReferenceNumber(
    number: String,
    referenceConverter: ReferenceConverter<I, A>,
): I? = referenceConverter.dao.getActiveByNumber(number, masterDataDatabase)?.let { referenceConverter.apiConverter(it, this, false) }

/**
 * Converts every row of the DAO's table inside one transaction, without the cache.
 */
inline fun <reified A : WithRevision, I : IdModel> PosNext.getAll(
    referenceConverter: ReferenceConverter<I, A>,
): List<I> = transaction(masterDataDatabase) {
    referenceConverter.dao.selectAll().mapNotNull { referenceConverter.apiConverter(it[referenceConverter.dao.document], this@getAll, false) }.toList()
}
