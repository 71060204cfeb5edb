/*
 * Resolves master-data records by id, reference, number or product code, using an optional
 * per-type cache and the master-data database. Most generic lookups are gated by whenContains,
 * which runs its block only when the record's class is in objectsToStore and otherwise yields
 * null, which callers turn into null or an empty list. Id lookups go through fromCacheOrResolve,
 * which checks objectsToCache under the reified class before calling the loader. List, reference
 * and filter lookups get a statement from helper functions and run it in a blocking or suspended
 * transaction on masterDataDatabase. Product helpers try ProductCodesDao first and may fall back
 * to the active-number lookup.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import cloud.apiv3.store.dao.ProductDao
import java.util.UUID
import kotlin.reflect.KClass
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.product.Product
import net.selsania.korona.pos.next.core.data.store.dao.masterData.ProductCodesDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction
import org.jetbrains.exposed.sql.transactions.transaction

// Looks the entry up in the cache registered for A; on a miss it is computed and cached when a cache exists.
inline fun <reified A : WithRevision> PosNext.fromCacheOrResolve(
    id: UUID,
    computeIfAbsent: (UUID) -> A?,
): A? {
    // Each type has its own cache under its reified class; a registered cache with no entry for
    // the id also yields null here.
    val cached =
        if (objectsToCache.containsKey(A::class)) {
            val cache = objectsToCache[A::class]
            cache?.getOrNull(id)?.let { it as A }
        } else {
            null
        }

    if (cached != null) return cached

    // The loader also runs when no cache is registered for A. A null result is never cached, so a
    // missing id hits the loader again on every call.
    val loaded = computeIfAbsent(id)
    if (objectsToCache.containsKey(A::class) && loaded != null) {
        val cache = objectsToCache[A::class]
        cache?.put(id, loaded)
    }

    return loaded
}

/**
 * Returns null for a null id, or when A is not in objectsToStore, without touching the database.
 */
inline fun <reified A : WithRevision> PosNext.resolveByIdOrNull(
    id: UUID?,
    dao: DocumentDao<A>,
): A? {
    if (id == null) return null

    return this.whenContains(A::class) {
        fromCacheOrResolve(id) { dao.getById(id, masterDataDatabase) }
    }
}

/**
 * Unlike resolveByIdOrNull, this never checks objectsToStore, so it reads the database for any
 * type. A missing row becomes a NextException that names the DAO's table.
 */
inline fun <reified A : WithRevision> PosNext.resolveById(
    id: UUID,
    dao: DocumentDao<A>,
): A {
    return fromCacheOrResolve(id) { dao.getById(id, masterDataDatabase) }
        ?: throw NextException("Entry with $id not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
}

/**
 * Skips the cache and resolves every id in one transaction. An empty id list returns before any
 * transaction is opened, and a type missing from objectsToStore also gives an empty list.
 */
inline fun <reified A : WithRevision, B> PosNext.resolveAndConvertByIds(
    ids: List<UUID>,
    dao: DocumentDao<A>,
    noinline converter: (A) -> B,
): List<B> {
    if (ids.isEmpty()) return listOf()

    return whenContains(A::class) {
        val stmt = resolveAndConvertByIdsTransaction(dao, ids, converter)

        transaction(db = masterDataDatabase, statement = stmt)
    } ?: listOf()
}

inline fun <reified A : WithRevision> PosNext.resolveByCoreReferenceOrNull(
    reference: Reference,
    dao: DocumentDao<A>,
): A? {
    // Null here means either that A is not stored or that the statement found nothing; callers
    // cannot tell the two apart.
    return this.whenContains(A::class) {
        val stmt = resolveByCoreReferenceTransaction(dao, reference)

        transaction(db = masterDataDatabase, statement = stmt)
    }
}

inline fun <reified A : WithRevision> PosNext.findModelReference(
    id: UUID? = null,
    number: String? = null,
    name: String? = null,
    dao: DocumentDao<A>,
): ModelReference? {
    // The stm label makes return@stm leave only the lambda, handing the transaction result back to
    // whenContains.
    return this.whenContains(A::class, stm@{
        val stmt = findModelReferenceTransaction(dao, id, number, name)
        return@stm transaction(db = masterDataDatabase, statement = stmt)
    })
}

suspend inline fun <reified A : WithRevision, I> PosNext.getAllFiltered(
    dao: DocumentDao<A>,
    noinline converter: suspend (A, PosNext) -> I?,
    noinline filter: (SqlExpressionBuilder.() -> Op<Boolean>),
): List<I> {
    // Passes this PosNext to the statement builder so the converter can use it inside the
    // suspended transaction.
    return this.whenContainsSuspend(A::class, stm@{
        val stmt = getAllFilteredStatement(dao, filter, converter, this)

        return@stm newSuspendedTransaction(
            db = masterDataDatabase,
            statement = stmt,
        )
    }) ?: listOf()
}

/**
 * A code hit returns a reference carrying only the key, with empty name and number. Otherwise the
 * same string is treated as a product number.
 */
fun ProductDao.findModelReferenceByCodeOrNumber(
    numberOrCode: String,
    posNext: PosNext,
): ModelReference? {
    val productId = ProductCodesDao.findFirstByCode(numberOrCode, posNext.masterDataDatabase)
    if (productId != null) {
        return ModelReference(
            key = productId,
            name = "",
            number = "",
        )
    }

    return posNext.findModelReference(
        number = numberOrCode,
        dao = this,
    )
}

fun ProductDao.findByNumberOrNull(
    number: String,
    posNext: PosNext,
) = getActiveByNumber(
    number,
    posNext.masterDataDatabase,
)?.let { Product.fromApiv3(it, posNext) }

fun ProductDao.findByCodeOrNull(
    code: String,
    posNext: PosNext,
): Product? {
    val foundId = ProductCodesDao.findFirstByCode(code, posNext.masterDataDatabase)

    // If the code maps to an id whose product row is absent, the result is null and no number
    // lookup is tried.
    if (foundId != null) {
        val product =
            getById(
                id = foundId,
                posNext.masterDataDatabase,
            )
        return product?.let { Product.fromApiv3(it, posNext) }
    }
    return null
}

fun ProductDao.findByCodeOrNumberOrNull(
    numberOrCode: String,
    posNext: PosNext,
): Product? {
    val foundId = ProductCodesDao.findFirstByCode(numberOrCode, posNext.masterDataDatabase)
    if (foundId != null) {
        val product =
            getById(
                id = foundId,
                posNext.masterDataDatabase,
            )
        // The return leaves the whole function on a hit. For example, if code "4001" maps to a
        // missing row, the code falls through and looks up "4001" as an active number.
        product?.let { return Product.fromApiv3(it, posNext) }
    }

    return getActiveByNumber(
        number = numberOrCode,
        posNext.masterDataDatabase,
    )?.let { Product.fromApiv3(it, posNext) }
}

fun <T, I : KClass<out WithRevision>> PosNext.whenContains(
    item: I,
    block: () -> T?,
): T? {
    // Membership is tested by KClass identity.
    return if (objectsToStore.contains(item)) {
        block()
    } else {
        null
    }
}

suspend fun <T, I : KClass<out WithRevision>> PosNext.whenContainsSuspend(
    item: I,
    block: suspend () -> T?,
): T? {
    return if (objectsToStore.contains(item)) {
        block()
    } else {
        null
    }
}
