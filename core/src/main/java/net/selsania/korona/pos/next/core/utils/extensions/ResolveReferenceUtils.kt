/*
 * Looks up master-data documents through DAOs against the master-data database of PosNext, and
 * most helpers first check that the document class is listed in objectsToStore. Lookups by id go
 * through an optional per-class cache in objectsToCache, which is filled on a miss. All other
 * lookups run queries inside Exposed transactions. The product helpers try product codes first,
 * then the active item number, and convert the API document into the app's product model.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import cloud.apiv3.model.Product
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import cloud.apiv3.store.dao.ProductDao
import com.sksamuel.aedile.core.Cache
import java.util.UUID
import kotlin.reflect.KClass
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.store.dao.masterData.ProductCodesDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey
import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder
import org.jetbrains.exposed.sql.andWhere
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction
import org.jetbrains.exposed.sql.transactions.transaction

inline fun <reified A : WithRevision> PosNext.fromCacheOrResolve(
    id: UUID,
    computeIfAbsent: ((key: UUID) -> A?)
): A? {
    // The cache is read only when one is registered for A. The safe cast yields null for a value
    // of another type, so the code falls through to computeIfAbsent.
    val fromCache = if (this.objectsToCache.containsKey(A::class)) {
        val cache = this.objectsToCache[A::class]
        val value = cache?.getOrNull(id) as? A
        value
    } else {
        null
    }
    // computeIfAbsent runs only on a cache miss, and only a non-null result is cached. A missing
    // entry is therefore queried again on every call.
    return fromCache ?: computeIfAbsent.invoke(id).also {
        if (this.objectsToCache.containsKey(A::class)) {
            val cache = this.objectsToCache[A::class] as Cache<UUID, A>?
            if (it != null) {
                cache?.put(id, it)
            }
        }
    }
}

inline fun <reified A : WithRevision> PosNext.resolveByIdOrNull(
    id: UUID?,
    dao: DocumentDao<A>
): A? {
    // A null id returns before any cache or database access.
    if (id == null) return null
    // Returns null without querying when A is not in objectsToStore, even if the row exists.
    return whenContains(A::class) {
        fromCacheOrResolve(id) {
            dao.getById(id, this.masterDataDatabase)
        }
    }
}

/**
 * Not gated by whenContains, so it queries even for classes outside objectsToStore. Throws
 * NextException when neither the cache nor the DAO has the id.
 */
inline fun <reified A : WithRevision> PosNext.resolveById(
    id: UUID,
    dao: DocumentDao<A>
): A = fromCacheOrResolve(id) {
    dao.getById(id, this.masterDataDatabase)
} ?: throw NextException("Entry with $id not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)

inline fun <reified A : WithRevision, B> PosNext.resolveAndConvertByIds(
    ids: List<UUID?>,
    dao: DocumentDao<A>,
    noinline converter: ((A) -> B?)
): List<B> {
    // Bypasses the cache. Null ids are dropped, so [a, null, b] queries for a and b. Rows follow
    // query order, not input order, and ids without a row or with a null conversion are skipped.
    if (ids.isEmpty()) return listOf()
    return whenContains(A::class) {
        transaction(this.masterDataDatabase) {
            dao
                .selectAll().where { dao.id inList ids.filterNotNull() }
                .mapNotNull { model ->
                    converter.invoke(model[dao.document])
                }
        }
    } ?: listOf()
}

inline fun <reified A : WithRevision> PosNext.resolveByCoreReferenceOrNull(
    reference: Reference,
    dao: DocumentDao<A>
): A? {
    return whenContains(A::class) {
        transaction(this.masterDataDatabase) {
            // A Number reference resolves only the active document, and neither branch uses the
            // cache.
            when (reference) {
                is Reference.Id -> dao.getById(reference.id)
                is Reference.Number -> dao.getActiveByNumber(reference.number)
            }
        }
    }
}

inline fun <reified A : WithRevision> PosNext.findModelReference(
    id: UUID? = null,
    number: String? = null,
    name: String? = null,
    dao: DocumentDao<A>
): ModelReference? {
    return whenContains(A::class) {
        transaction(this.masterDataDatabase) {
            // The query starts unfiltered and each non-null argument adds an AND condition. With
            // no arguments, the first row of the table is returned.
            val query = dao.selectAll()
            id?.let {
                query.where { dao.id eq it }
            }
            number?.let {
                query.andWhere { dao.number eq it }
            }
            name?.let {
                query.andWhere { dao.name eq it }
            }
            // limit(1) makes several matches yield one row, because singleOrNull returns null for
            // more than one row.
            query
                .limit(1)
                .singleOrNull()
                ?.let { ModelReference(it[dao.id], it[dao.number], it[dao.name]) }
        }
    }
}

suspend inline fun <reified A : WithRevision, I> PosNext.getAllFiltered(
    dao: DocumentDao<A>,
    noinline converter: (suspend (value: A, Context: PosNext) -> I),
    noinline filter: (SqlExpressionBuilder.() -> Op<Boolean>)
): List<I> {
    // Documents are read inside a suspended transaction, and the suspend converter receives this
    // PosNext. A class outside objectsToStore yields an empty list.
    return whenContainsSuspend(A::class) {
        newSuspendedTransaction(db = this.masterDataDatabase) {
            dao
                .selectAll().where(filter)
                .mapNotNull { model ->
                    model[dao.document]
                }.map { converter(it, this@getAllFiltered) }
        }
    } ?: listOf()
}

// Returns only a light reference: first by product code, then by item number
fun ProductDao.findModelReferenceByCodeOrNumber(numberOrCode: String, posNext: PosNext): ModelReference? {
    // The code lookup is not gated by whenContains. A code hit fills only the id and leaves number
    // and name empty.
    val productByCode = ProductCodesDao.findFirstByCode(numberOrCode, posNext.masterDataDatabase)
    if (productByCode != null) {
        return ModelReference(
            productByCode,
            "",
            ""
        )
    }
    // The item-number fallback runs only when Product is in objectsToStore.
    return posNext.whenContains(Product::class) {
        transaction(posNext.masterDataDatabase) {
            val query = this@findModelReferenceByCodeOrNumber.selectAll()
            query.andWhere { this@findModelReferenceByCodeOrNumber.number eq numberOrCode }
            query
                .limit(1)
                .singleOrNull()
                ?.let { ModelReference(it[this@findModelReferenceByCodeOrNumber.id], it[this@findModelReferenceByCodeOrNumber.number], it[this@findModelReferenceByCodeOrNumber.name]) }
        }
    }
}

fun ProductDao.findByNumberOrNull(number: String, posNext: PosNext): net.selsania.korona.pos.next.core.data.models.product.Product? {
    // Only the active product with that number is returned.
    return this.getActiveByNumber(number, posNext.masterDataDatabase)?.let {
        net.selsania.korona.pos.next.core.data.models.product.Product.fromApiv3(it, posNext)
    }
}

fun ProductDao.findByCodeOrNull(code: String, posNext: PosNext): net.selsania.korona.pos.next.core.data.models.product.Product? {
    // The code maps to a product id, which is then loaded. The result is null if the code is
    // unknown or that product row is missing.
    return ProductCodesDao.findFirstByCode(code, posNext.masterDataDatabase)?.let {  productId ->
        this.getById(productId, posNext.masterDataDatabase)?.let {
            net.selsania.korona.pos.next.core.data.models.product.Product.fromApiv3(it, posNext)
        }
    }
}

fun ProductDao.findByCodeOrNumberOrNull(numberOrCode: String, posNext: PosNext): net.selsania.korona.pos.next.core.data.models.product.Product? {
    // The code takes precedence: a string that is a code of product X and the number of product Y
    // returns X. The number is tried if the code is unknown or its product is missing.
    return ProductCodesDao.findFirstByCode(numberOrCode, posNext.masterDataDatabase)?.let { productId ->
            this.getById(productId, posNext.masterDataDatabase)?.let {
                net.selsania.korona.pos.next.core.data.models.product.Product.fromApiv3(it, posNext)
            }
        } ?: this.getActiveByNumber(numberOrCode, posNext.masterDataDatabase)?.let {
            net.selsania.korona.pos.next.core.data.models.product.Product.fromApiv3(it, posNext)
        }
}

fun <T, I : KClass<out WithRevision>> PosNext.whenContains(item: I, block: () -> T?): T? {
    // Membership in objectsToStore decides whether the block runs at all.
    if (!this.objectsToStore.contains(item)) return null
    return block()
}

suspend fun <T, I : KClass<out WithRevision>> PosNext.whenContainsSuspend(item: I, block: (suspend () -> T?)): T? {
    if (!this.objectsToStore.contains(item)) return null
    return block()
}
