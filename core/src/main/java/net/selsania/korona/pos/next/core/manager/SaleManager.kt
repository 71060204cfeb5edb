/*
 * Edits the sale bundles of a sales transaction in the booking state: adding, editing, returning,
 * merging, demerging and removing them, and clearing their seller. Each public operation copies
 * the transaction with a new sales list and recalculates totals. It then hands the result to the
 * TransactionManager taken from Koin under posNext.qualifier, via updateLockedTransactionAndDB.
 * New and edited bundles are built through prepareSaleForAddingToTransaction, and adds and edits
 * are checked first by verifyProduct. Return and removal run the ProducerManager's
 * checkForProducers before changing the list, and adding runs it after fiscalization. Outcomes
 * come back as Result, though a missing product revision or container is thrown as NextException.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.ProductDao
import cloud.apiv3.store.dao.TagDao

import java.math.BigDecimal
import java.math.MathContext
import java.util.UUID

import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.cashier.Cashier
import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.data.models.product.Product
import net.selsania.korona.pos.next.core.data.models.product.SubproductInfo
import net.selsania.korona.pos.next.core.data.models.product.findSalePriceOrNull
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.core.data.models.sale.demergeManualDiscounts
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.MissingInformationException
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.NotFoundException
import net.selsania.korona.pos.next.core.utils.ImageUtils
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIds
import net.selsania.korona.pos.next.core.utils.extensions.isNotZero
import net.selsania.korona.pos.next.core.utils.extensions.isZero
import net.selsania.korona.pos.next.core.utils.extensions.resolveByCoreReferenceOrNull
import net.selsania.korona.pos.next.core.utils.getCoreLogMessage
import net.selsania.korona.pos.next.core.utils.extensions.equalsIgnoringScale
import net.selsania.korona.pos.next.model.core.Field
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Manager bound to one PosNext instance; each collaborating manager is looked up from Koin per
 * call with posNext.qualifier rather than held in a field.
 */
class SaleManager constructor(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?
) : PosNextManager(posNext) {
    private val logger: Logger = LoggerFactory.getLogger(SaleManager::class.java)

    /**
     * Builds the bundle via Product.toSaleBundle and sets its position to the current number of
     * sales, so a bundle from an empty list gets position 0 and one from a list of three gets 3. A
     * null subProductInfos becomes an empty list. Callers pass the existing bundle as saleBundle
     * when editing and null when adding.
     */
    fun prepareSaleForAddingToTransaction(
        pos: Pos, sales: List<SaleBundle>, description: String?, product: Product, quantity: BigDecimal, price: BigDecimal?,
        serialNumbers: List<String>?, externalReferences: Map<String, String>?, temporaryExternalReferences: Map<String, String>?,
        sellerReference: ModelReference?, infoTexts: List<InfoText>?, recognitionNumber: String,
        sectorSelection: Sale.SectorSelection?, subProductInfos: List<SubproductInfo>?, saleBundle: SaleBundle?, tags: List<ModelReference>?
    ): SaleBundle {
        return product.toSaleBundle(
            pos, quantity, price, serialNumbers, description, externalReferences, temporaryExternalReferences, sellerReference, infoTexts, recognitionNumber, subProductInfos ?: listOf(), sectorSelection, saleBundle, tags, posNext
        ).copy(position = sales.size)
    }

    /**
     * Returns a bundle of an already finished transaction into the current one. The finished
     * transaction is looked up by number and source with getOrThrow, so a failed lookup is thrown
     * rather than returned as a failure.
     */
    suspend fun returnSaleBundleFromTransaction(
        saleBundleId: UUID, salesTransaction: SalesTransaction, transactionNumber: String, transactionSource: TransactionManager.TransactionSource,
        quantity: BigDecimal? = null, returnReason: String? = null
    ): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, "", "Return Sale Bundle $saleBundleId from transaction"))
        val finishedTransaction =
            KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                .findFinishedTransaction(transactionNumber, transactionSource).getOrThrow()
        val producerManager = KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value
        // Runs producers of every trigger time in CREATED state only for the returned bundle,
        // without saving to the database. A producer failure ends the return with that failure.
        val finishedSalesTransaction = producerManager.checkForProducers(
            salesTransaction = finishedTransaction, triggers = Producer.TriggerTime.entries, state = Producer.ProducerState.CREATED,
            continueOnFailure = false, saveInDB = false, saleBundleIds = listOf(saleBundleId)
        ).getOrElse { return Result.failure(it) }
        return returnSaleBundle(saleBundleId, quantity, salesTransaction, finishedSalesTransaction, returnReason)
    }

    /**
     * Returns a bundle that lies in the current transaction itself; with no finished transaction,
     * returnSaleBundle replaces or splits the bundle in place.
     */
    suspend fun returnSaleBundleOnTransaction(
        saleBundleId: UUID, salesTransaction: SalesTransaction, quantity: BigDecimal? = null, returnReason: String? = null
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "Return Sale Bundle $saleBundleId on transaction"
            )
        )
        return returnSaleBundle(saleBundleId, quantity, salesTransaction, null, returnReason)
    }

    /**
     * Shared return logic. The bundle is searched in the finished transaction when one is given,
     * else in the current one. A negated copy is built for the returned quantity. The current
     * transaction's list is rebuilt depending on both the source and whether only part is
     * returned.
     */
    private suspend fun returnSaleBundle(
        saleBundleId: UUID, quantity: BigDecimal?, salesTransaction: SalesTransaction, finishedSalesTransaction: SalesTransaction?, returnReason: String?
    ): Result<SalesTransaction> {
        // Fails unless the transaction is booking and the cashier holds RETURN permission, before
        // any bundle lookup.
        if (salesTransaction.state != SalesTransaction.TransactionState.BOOKING) return Result.failure(
            NextException(
                "Current State: ${salesTransaction.state}",
                MessageKey.ACTION_REQUIRES_BOOKING_STATE
            )
        )
        if (!salesTransaction.checkCashierPermission(posNext, Cashier.Permissions.RETURN)) return Result.failure(
            NextException(
                "Required Permission: ${Cashier.Permissions.RETURN}",
                MessageKey.MISSING_PERMISSION
            )
        )
        val transaction = finishedSalesTransaction ?: salesTransaction
        val saleBundle = transaction.sales.firstOrNull { it.id == saleBundleId } ?: return Result.failure(NotFoundException(MessageKey.SALE_NOT_FOUND))
        if (!saleBundle.isModifiable()) return Result.failure(NotFoundException(MessageKey.SALE_BUNDLE_NOT_MODIFIABLE))
        // This index is only used when the bundle came from the current transaction; a bundle from
        // a finished transaction is not in this list, and indexOf then gives -1.
        val saleBundleIndex = salesTransaction.sales.indexOf(saleBundle)
        // The sign of the requested quantity is dropped and the result is capped at the bundle's
        // quantity: bundle 5 with request -7 gives 5, request 2 gives 2, and null returns the
        // whole 5.
        val resultQuantity = quantity?.abs()?.min(saleBundle.quantity) ?: saleBundle.quantity
        val saleBundleCopy = editSaleBundleQuantity(saleBundle, resultQuantity.negate())
        // The reversed copy refers to the finished receipt by id and number when returning from
        // one, and carries the return reason on the main and each additional sale.
        val reversedSaleBundle = saleBundleCopy.copy(
            sale = saleBundleCopy.sale.copy(
                returnOriginalReceiptReference = finishedSalesTransaction?.let { ModelReference(it.id, it.number, "") }, returnReason = returnReason
            ),
            additionalSales = saleBundleCopy.additionalSales.map { it.copy(returnReason = returnReason) }
        )
        val isSplitNeeded = saleBundle.quantity > resultQuantity
        val newSaleBundles = salesTransaction.sales.toMutableList()
        // Only a bundle from the current transaction is removed; a finished transaction's bundle
        // is never in this list.
        if (finishedSalesTransaction == null) newSaleBundles.remove(saleBundle)
        // Example on the current transaction with quantity 5, returning 2: the original is
        // removed, a bundle of 3 is inserted at its index, and a -2 bundle is appended.
        if (isSplitNeeded) {
            // The not returned rest stays at the original position
            if (finishedSalesTransaction == null) newSaleBundles.add(
                saleBundleIndex,
                editSaleBundleQuantity(saleBundle, saleBundle.quantity - resultQuantity)
            )
            // On the current transaction the appended reversed bundle gets fresh bundle and sale
            // ids. Otherwise it would share them with the kept remainder, since both are copies of
            // the same bundle. A bundle from a finished transaction keeps its ids.
            newSaleBundles.add(
                if (finishedSalesTransaction == null) reversedSaleBundle.copy(
                    id = UUID.randomUUID(),
                    sale = reversedSaleBundle.sale.copy(id = UUID.randomUUID())
                ) else reversedSaleBundle
            )
        } else if (finishedSalesTransaction == null) newSaleBundles.add(saleBundleIndex, reversedSaleBundle)
        else newSaleBundles.add(reversedSaleBundle)

        val transactionManager = KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
        var transactionToSave = salesTransaction.copy(sales = newSaleBundles)
        transactionToSave = transactionToSave.recalculateTotals(posNext)
        return Result.success(transactionManager.updateLockedTransactionAndDB(transactionToSave))
    }

    /**
     * Clears the seller on the main sale and each additional sale of one bundle, keeping the
     * bundle at its index, then recalculates and saves.
     */
    suspend fun removeSellerFromSaleBundle(
        saleBundleId: UUID, salesTransaction: SalesTransaction
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id,
                salesTransaction.number,
                "Remove Seller from SaleBundle $saleBundleId"
            )
        )
        val foundSaleBundle = salesTransaction.sales.firstOrNull { it.id == saleBundleId }
            ?: return Result.failure(NextException(MessageKey.SALE_NOT_FOUND))
        val modifiedSaleBundle = foundSaleBundle.copy(
            sale = foundSaleBundle.sale.copy(sellerReference = null),
            additionalSales = foundSaleBundle.additionalSales.map { it.copy(sellerReference = null) }
        )
        val saleIndex = salesTransaction.sales.indexOf(foundSaleBundle)
        // Removing by equality and re-adding at the saved index keeps the order of the other
        // bundles unchanged.
        val salesWithRemovedSeller =
            (salesTransaction.sales - foundSaleBundle).toMutableList().apply { add(saleIndex, modifiedSaleBundle) }
        val transactionManager = KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
        val transactionToSave = salesTransaction.copy(sales = salesWithRemovedSeller).recalculateTotals(posNext)
        return Result.success(transactionManager.updateLockedTransactionAndDB(transactionToSave))
    }

    /**
     * Resolves the product, checks price bounds and product rules, builds a new bundle at the end
     * of the list, and applies discounts. It then adds the bundle, recalculates totals and booking
     * time, and passes the result through fiscalization and immediate producers before saving.
     */
    suspend fun addSaleToTransaction(
        salesTransaction: SalesTransaction,
        quantity: BigDecimal,
        productReference: Reference,
        price: BigDecimal? = null,
        infoTexts: List<InfoText> = listOf(),
        serialNumbers: List<String> = listOf(),
        externalReferences: Map<String, String> = mapOf(),
        temporaryExternalReferences: Map<String, String> = mapOf(),
        subProductInfos: List<SubproductInfo> = listOf(),
        manualDiscounts: List<ManualDiscount> = listOf(),
        fixedDiscounts: List<Discount> = listOf(),
        sellerReference: Reference? = null,
        sectorSelection: Sale.SectorSelection? = null,
        recognitionNumber: String? = null,
        tagReferences: List<Reference> = listOf(),
    ): Result<SalesTransaction> {
        if (quantity.isZero()) return Result.failure(NextException("zero for quantity not allowed", MessageKey.GENERAL_ERROR))
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        if (salesTransaction.state != SalesTransaction.TransactionState.BOOKING) return Result.failure(
            NextException(MessageKey.ACTION_REQUIRES_BOOKING_STATE)
        )
        val pos = salesTransaction.pos
        val foundProduct: Product = posNext.resolveByCoreReferenceOrNull(productReference, ProductDao)
            ?.let { Product.fromApiv3(it, posNext) } ?: return Result.failure(NotFoundException(MessageKey.PRODUCT_NOT_FOUND))
        // Missing bounds fall back to Int.MIN_VALUE and Int.MAX_VALUE, so without a min and max
        // any price from -2147483648 to 2147483647 passes.
        val minPrice = foundProduct.minPrice ?: BigDecimal(Int.MIN_VALUE)
        val maxPrice = foundProduct.maxPrice ?: BigDecimal(Int.MAX_VALUE)
        if (price != null && (price < minPrice || price > maxPrice)) return Result.failure(NextException(MessageKey.PRICE_OUT_OF_BOUNDS))
        val subproducts = subProductInfos.toMutableList()
        // With container mode ON and a product that has containers, the default container's
        // product becomes the checked product. The scanned product is then appended as a
        // subproduct with the container's packagingQuantity.
        val product = when (pos.containerModeSelection) {
            Pos.ContainerModeSelection.ON -> {
                if (foundProduct.containers.isNotEmpty()) {
                    // Throws when no container is flagged as default or the default has no product
                    // id, instead of returning a failure.
                    val defaultContainerProduct: UUID = foundProduct.containers
                        .firstOrNull { it.defaultContainer == true }?.product?.id
                        ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)

                    // Cached product if present, otherwise loaded from the master data database and put into the cache
                    val productDao = Product.dao
                    // The cache is only read or filled when a cache for the apiv3 Product class
                    // exists; an entry that is not a Product counts as absent and falls back to
                    // the database.
                    val cachedProduct = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Product::class)) {
                        posNext.objectsToCache[cloud.apiv3.model.Product::class]?.getOrNull(defaultContainerProduct) as? cloud.apiv3.model.Product
                    } else null
                    val containerRevision = cachedProduct
                        ?: productDao.getById(defaultContainerProduct, posNext.masterDataDatabase)?.also { computed ->
                            if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Product::class)) {
                                posNext.objectsToCache[cloud.apiv3.model.Product::class]?.put(defaultContainerProduct, computed)
                            }
                        }
                        ?: throw NextException(
                            "Entry with $defaultContainerProduct not found in table ${productDao.tableName}",
                            MessageKey.GENERAL_ERROR
                        )

                    Product.apiConverter(containerRevision, posNext, false).also {
                        subproducts.add(
                            net.selsania.korona.pos.next.core.data.models.product.SubproductInfo(
                                Reference.Id(foundProduct.id),
                                quantity = it.packagingQuantity
                            )
                        )
                    }
                } else foundProduct
            }

            else -> foundProduct
        }
        // A seller reference that does not resolve to a cashier fails the call; no reference
        // leaves the seller unset.
        val cashier = sellerReference?.let {
            posNext.resolveByCoreReferenceOrNull(it, Cashier.dao)
                ?.let { seller -> Cashier.apiConverter(seller, posNext, false) }
                ?: return Result.failure(NotFoundException(MessageKey.CASHIER_NOT_FOUND))
        }

        // Verification runs against the container product when one was chosen, while the bundle
        // below is still built from foundProduct with the extended subproduct list.
        verifyProduct(product, quantity, salesTransaction, serialNumbers, price).onFailure { return Result.failure(it) }
        if (!with(ImageUtils) { infoTexts.areAllInfoTextImagesValid() }) return Result.failure(NextException(MessageKey.IMAGE_MALFORMED))

        var saleBundle = prepareSaleForAddingToTransaction(
            pos = salesTransaction.pos, sales = salesTransaction.sales, description = foundProduct.description(), product = foundProduct,
            quantity = quantity, price = price, serialNumbers = serialNumbers, externalReferences = externalReferences,
            temporaryExternalReferences = temporaryExternalReferences, sellerReference = cashier?.toModelReference(), infoTexts = infoTexts,
            recognitionNumber = recognitionNumber ?: if (productReference is Reference.Number) productReference.number else foundProduct.number,
            sectorSelection = sectorSelection, subProductInfos = subproducts, saleBundle = null,
            tags = buildList {
                addAll(foundProduct.tags)
                addAll(tagReferences.mapNotNull {
                    posNext.resolveByCoreReferenceOrNull(it, TagDao)
                        ?.let { tag -> ModelReference(tag.id!!, tag.number!!, tag.name!!) }
                })
            }
        )
        // Given manual discounts replace the bundle's list, while fixed discounts, when any are
        // given, replace the sale's discounts with their type forced to FIXED.
        saleBundle = saleBundle.copy(manualDiscounts = manualDiscounts)
        if (fixedDiscounts.isNotEmpty()) {
            saleBundle = saleBundle.copy(
                sale = saleBundle.sale.copy(discounts = fixedDiscounts.map { it.copy(type = Discount.Type.FIXED) })
            )
        }

        logger.trace("Adding sale for productReference: {} - {} ({})", foundProduct.name, foundProduct.number, quantity)

        val transactionToSave = salesTransaction.addSales(listOf(saleBundle)).recalculateTotals(posNext).updateBookingTime()
        // A transaction that already has a start fiscal transaction is saved as is. Otherwise the
        // POS's fiscal service, if any, commits the update. A failed or null commit is logged or
        // ignored, and the unfiscalized transaction is used.
        val transactionToDb: SalesTransaction = if (salesTransaction.startFiscalTransaction != null) {
            transactionToSave
        } else {
            val fiscalService =
                KoinJavaComponent.inject<FiscalizationManager>(FiscalizationManager::class.java, posNext.qualifier).value
                    .findFiscalService(salesTransaction.pos.id)
            if (fiscalService != null) {
                fiscalService.commitSalesTransactionUpdate(transactionToSave)
                    .getOrElse { exception ->
                        LOG.error(exception.message, exception)
                        transactionToSave
                    } ?: transactionToSave
            } else {
                transactionToSave
            }
        }
        val producerManager = KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value
        // Only producers triggered IMMEDIATELY and in INIT state run here. A failure result aborts
        // the add before anything is saved by this method.
        val producedTransaction: SalesTransaction = producerManager.checkForProducers(
            transactionToDb, listOf(Producer.TriggerTime.IMMEDIATELY), Producer.ProducerState.INIT, true
        ).getOrElse { return Result.failure(it) }

        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(producedTransaction)
        return Result.success(producedTransaction)
    }

    /**
     * Checks a product for sale and collects missing input. A blocked or deactivated product, a
     * refused fixed price, or a failed prerequisite fails at once. Serial numbers, price and
     * verifications that are missing are gathered into one MissingInformationException.Basic.
     */
    private suspend fun verifyProduct(
        foundProduct: Product,
        bookingAmount: BigDecimal,
        salesTransaction: SalesTransaction,
        serialNumbers: List<String>?,
        price: BigDecimal?
    ): Result<Unit> {
        if ((foundProduct.salesLock == true) || (foundProduct.deactivated == true)) return Result.failure(NextException(MessageKey.PRODUCT_SALE_BLOCKED))
        // A fixed-price product may still take an explicit price if it equals the sale price for
        // the transaction's organizational unit (whatever its scale), or if the cashier has PRICE
        // permission.
        if (!foundProduct.priceChangeable && price != null) {
            val salePrice = foundProduct.prices.findSalePriceOrNull(
                "", organizationalUnitModel = salesTransaction.organizationalUnit.toModelReference(), posNext = posNext
            )
            if (!salePrice?.value.equalsIgnoringScale(price)) {
                if (!salesTransaction.checkCashierPermission(posNext, Cashier.Permissions.PRICE)) return Result.failure(
                    NextException(MessageKey.PRICE_NOT_CHANGEABLE)
                )
            }
        }

        val missingFields = mutableListOf<Field>()

        // A serial-required product needs at least as many serial numbers as the whole-number
        // booking amount: amount 3 with 2 numbers is missing, with 3 it is not. With a negative
        // amount any non-empty list suffices.
        if (foundProduct.serialNumberRequired == true) {
            val serialNumbers = serialNumbers ?: emptyList()

            if (serialNumbers.isNotEmpty()) {
                if (serialNumbers.size < bookingAmount.toInt()) {
                    missingFields += Field.SERIAL_NUMBERS
                }
            } else {
                missingFields += Field.SERIAL_NUMBERS
            }
        }

        // A price is only demanded for a changeable product with no stored prices when none was
        // passed.
        if (foundProduct.prices.isEmpty() && price == null && foundProduct.priceChangeable) missingFields += Field.PRICE

        val verificationManager = KoinJavaComponent.inject<VerificationManager>(VerificationManager::class.java, posNext.qualifier).value
        // The product's verification requirements are sanitized, then those already passed by a
        // non-failed cashier verification are dropped. RETURN-triggered ones are also dropped
        // unless the amount is negative, so -1 keeps them and 1 does not.
        val verificationModels =
            verificationManager.sanitizeVerifications(
                salesTransaction,
                posNext.fromReferenceIds(foundProduct.verificationRequirements.map { it.id }, CashierVerificationRequirement)
            ).filter { possibleMissingVerification -> salesTransaction.cashierVerifications.find { it.requirement?.id == possibleMissingVerification.id && it.failed == false } == null }
                .filter { ((it.triggerOn == CashierVerificationRequirement.TriggerOn.RETURN && bookingAmount < BigDecimal.ZERO) || it.triggerOn != CashierVerificationRequirement.TriggerOn.RETURN) }
        var isVerificationMissing = false
        // Each remaining requirement whose previous verifications check out adds one Verification
        // entry mapped to false. If any check fails, the method returns VERIFICATION_FAILED at
        // once.
        val missingVerificationPrerequisites: Map<MissingInformationException, Boolean> =
            verificationModels.flatMap { verificationModel ->
                KoinJavaComponent.inject<VerificationManager>(VerificationManager::class.java, posNext.qualifier).value
                    .checkPreviousVerifications(salesTransaction, verificationModel)
                    .onFailure { return Result.failure(NextException(MessageKey.VERIFICATION_FAILED)) }
                isVerificationMissing = true
                buildList {
                    add(
                        MissingInformationException.Verification(
                            missingFields = listOf(Field.VERIFICATION), verification = verificationModel, prerequisites = mapOf()
                        ) to false
                    )
                }
            }.toMap()
        // The flag is set once at least one requirement remained, so VERIFICATION is added to the
        // missing fields a single time.
        if (isVerificationMissing) missingFields += Field.VERIFICATION

        if (missingFields.isNotEmpty()) return Result.failure(
            MissingInformationException.Basic(
                missingFields = missingFields, prerequisites = missingVerificationPrerequisites
            )
        )
        return Result.success(Unit)
    }

    /**
     * Splits each bundle that can be demerged into single-quantity bundles and keeps the others,
     * renumbering positions from 0 in list order.
     */
    suspend fun demergeSalesOfTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        val newSaleBundles = mutableListOf<SaleBundle>()
        var index = 0
        salesTransaction.sales.forEach { saleBundle ->
            if (!saleBundle.canDemerge()) {
                newSaleBundles.add(saleBundle.copy(position = index))
                ++index
            } else {
                (1..saleBundle.quantity.toInt()).forEach { _ ->
                    newSaleBundles.add(
                        saleBundle.copy(
                            id = UUID.randomUUID(),
                            sale = saleBundle.sale.copy(id = UUID.randomUUID()),
                            manualDiscounts = saleBundle.demergeManualDiscounts(),
                            quantity = BigDecimal.ONE,
                            position = index
                        )
                    )
                    ++index
                }
            }
        }
        var transactionToSave = salesTransaction.copy(sales = newSaleBundles)
        transactionToSave = transactionToSave.recalculateTotals(posNext)
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(transactionToSave)
        return Result.success(transactionToSave)
    }

    /**
     * Rebuilds one bundle from its product with changed values. A null argument keeps the bundle's
     * current value, except sectorSelection and subProductInfos, which are passed on as given. The
     * rebuilt bundle keeps the old bundle's position and list index.
     */
    suspend fun editSaleBundleOnTransaction(
        saleBundleId: UUID,
        salesTransaction: SalesTransaction,
        quantity: BigDecimal? = null,
        price: BigDecimal? = null,
        infoTexts: List<InfoText>? = null,
        externalReferences: Map<String, String>? = null,
        temporaryExternalReferences: Map<String, String>? = null,
        subProductInfos: List<SubproductInfo>? = null,
        sellerReference: Reference? = null,
        serialNumbers: List<String>? = null,
        sectorSelection: Sale.SectorSelection? = null,
        manualDiscounts: List<ManualDiscount>? = null,
        tagReferences: List<Reference>? = null,
    ): Result<SalesTransaction> {
        logger.debug(
            getCoreLogMessage(
                salesTransaction.pos.id, salesTransaction.number, "Edit SaleBundle $saleBundleId on transaction"
            )
        )
        // Only an explicit zero is refused; a null quantity keeps the bundle's quantity.
        if (quantity != null && quantity.isZero()) return Result.failure(
            NextException("zero for quantity not allowed", MessageKey.GENERAL_ERROR)
        )
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        val foundSaleBundle =
            salesTransaction.sales.firstOrNull { it.id == saleBundleId } ?: return Result.failure(NotFoundException(MessageKey.SALE_NOT_FOUND))
        // Unmodifiable bundles fail here before the product is loaded.
        if (!foundSaleBundle.isModifiable()) return Result.failure(NextException(MessageKey.SALE_BUNDLE_NOT_MODIFIABLE))

        // Cached product if present, otherwise loaded from the master data database and put into the cache
        val productId = foundSaleBundle.sale.productReference.id
        val productDao = Product.dao
        val cachedProduct = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Product::class)) {
            posNext.objectsToCache[cloud.apiv3.model.Product::class]?.getOrNull(productId) as? cloud.apiv3.model.Product
        } else null
        val productRevision = cachedProduct
            ?: productDao.getById(productId, posNext.masterDataDatabase)?.also { computed ->
                if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Product::class)) {
                    posNext.objectsToCache[cloud.apiv3.model.Product::class]?.put(productId, computed)
                }
            }
            ?: throw NextException("Entry with $productId not found in table ${productDao.tableName}", MessageKey.GENERAL_ERROR)
        // The product is loaded from the bundle's product reference through the cache-or-database
        // path, and a missing revision is thrown rather than returned as a failure.
        val product = Product.apiConverter(productRevision, posNext, false)

        // For serial-required products any passed quantity fails, even one equal to the current
        // quantity.
        if (product.serialNumberRequired == true && quantity != null) return Result.failure(
            NextException("Changing the quantity of sales with serial number required is not allowed", MessageKey.QUANTITY_NOT_CHANGEABLE)
        )
        // Unlike verifyProduct, editing refuses any price on a fixed-price product, regardless of
        // the cashier's PRICE permission or a matching sale price.
        if (price != null && !product.priceChangeable) return Result.failure(NextException(MessageKey.PRICE_NOT_CHANGEABLE))
        val minPrice = product.minPrice ?: BigDecimal(Int.MIN_VALUE)
        val maxPrice = product.maxPrice ?: BigDecimal(Int.MAX_VALUE)
        if (price != null && (price < minPrice || price > maxPrice)) return Result.failure(NextException(MessageKey.PRICE_OUT_OF_BOUNDS))
        val cashier = sellerReference?.let {
            posNext.resolveByCoreReferenceOrNull(it, Cashier.dao)
                ?.let { seller -> Cashier.apiConverter(seller, posNext, false) }
                ?: return Result.failure(NotFoundException(MessageKey.CASHIER_NOT_FOUND))
        }
        // Verification uses the new quantity when given, else the bundle's current one, and only
        // the serial numbers passed in this call.
        verifyProduct(product, quantity ?: foundSaleBundle.quantity, salesTransaction, serialNumbers, price).onFailure { return Result.failure(it) }
        if (!with(ImageUtils) { infoTexts.areAllInfoTextImagesValid() }) return Result.failure(NextException(MessageKey.IMAGE_MALFORMED))
        var saleBundle: SaleBundle = prepareSaleForAddingToTransaction(
            pos = salesTransaction.pos,
            sales = salesTransaction.sales,
            description = product.description(),
            product = product,
            quantity = quantity ?: foundSaleBundle.quantity,
            price = price ?: foundSaleBundle.sale.customPrice?.base,
            serialNumbers = serialNumbers ?: foundSaleBundle.sale.serialNumbers.toList(),
            externalReferences = externalReferences ?: foundSaleBundle.sale.externalReferences,
            temporaryExternalReferences = temporaryExternalReferences ?: foundSaleBundle.sale.temporaryExternalReferences,
            sellerReference = cashier?.toModelReference() ?: foundSaleBundle.sale.sellerReference,
            infoTexts = infoTexts ?: foundSaleBundle.sale.infoTexts,
            recognitionNumber = foundSaleBundle.sale.recognitionNumber ?: product.number,
            sectorSelection = sectorSelection,
            subProductInfos = subProductInfos,
            saleBundle = foundSaleBundle,
            tags = if (tagReferences != null) tagReferences.mapNotNull {
                posNext.resolveByCoreReferenceOrNull(it, TagDao)
                    ?.let { tag -> ModelReference(tag.id!!, tag.number!!, tag.name!!) }
            } else foundSaleBundle.sale.tagReferences
        )
        saleBundle = saleBundle.copy(manualDiscounts = manualDiscounts ?: foundSaleBundle.manualDiscounts, position = foundSaleBundle.position)
        val indexOfOldSaleBundle = salesTransaction.sales.indexOf(foundSaleBundle)
        val salesWithoutOldSaleBundle =
            (salesTransaction.sales - foundSaleBundle).toMutableList().apply { add(indexOfOldSaleBundle, saleBundle) }
        val transactionToSave = salesTransaction.copy(sales = salesWithoutOldSaleBundle).recalculateTotals(posNext)
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(transactionToSave)
        return Result.success(transactionToSave)
    }

    /**
     * Scales a bundle to a new quantity by dividing each total by the old absolute quantity and
     * multiplying by the new absolute one. Additional sale quantities keep the sign of the ratio:
     * old 4 with total 20 and new -2 gives total 10, and an additional quantity 4 becomes -2.
     */
    private fun editSaleBundleQuantity(saleBundle: SaleBundle, quantity: BigDecimal): SaleBundle {
        return if (quantity.isNotZero()) {
            val editedSale = saleBundle.sale.copy(
                quantity = quantity, total = saleBundle.sale.total.div(saleBundle.quantity.abs()).times(quantity.abs())
            )
            val editedAdditionalSales = saleBundle.additionalSales.map { additionalSale ->
                additionalSale.copy(
                    quantity = additionalSale.quantity.divide(saleBundle.quantity, MathContext.DECIMAL128).multiply(quantity),
                    total = additionalSale.total.div(saleBundle.quantity.abs())
                        .times(quantity.abs())
                )
            }
            saleBundle.copy(
                sale = editedSale, additionalSales = editedAdditionalSales, quantity = quantity,
                total = saleBundle.total.div(saleBundle.quantity.abs()).times(quantity.abs())
            )
        } else {
            // A zero quantity resets the sale and all additional sales to zero quantity and empty
            // totals, avoiding the scaling above.
            val editedSale = saleBundle.sale.copy(quantity = BigDecimal.ZERO, total = TotalPrice())
            val editedAdditionalSales = saleBundle.additionalSales.map { additionalSale ->
                additionalSale.copy(quantity = BigDecimal.ZERO, total = TotalPrice())
            }
            saleBundle.copy(sale = editedSale, additionalSales = editedAdditionalSales, total = TotalPrice())
        }
    }

    /**
     * Walks the sales in order; each bundle not yet absorbed takes in every remaining bundle it
     * can merge with and is placed at the next position. For A, B and A' where A merges with A',
     * the result is A+A' at 0 and B at 1.
     */
    suspend fun mergeSalesOfTransaction(salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number))
        val mergedSales = mutableListOf<SaleBundle>()
        val eligibleSales = salesTransaction.sales.toMutableList()
        val newSaleBundles = mutableListOf<SaleBundle>()
        var index = 0
        salesTransaction.sales.forEach { saleBundle ->
            if (eligibleSales.contains(saleBundle)) {
                var mergedSale = saleBundle
                eligibleSales.remove(saleBundle)
                // filter returns a separate list, so removing merged bundles from eligibleSales
                // inside forEach does not disturb the iteration.
                eligibleSales.filter { saleBundle.canMerge(it) && !mergedSales.contains(it) }.forEach {
                    mergedSale = mergedSale.merge(it)
                    eligibleSales.remove(it)
                    mergedSales.add(it)
                }
                newSaleBundles.add(mergedSale.copy(position = index))
                ++index
            }
        }
        var transactionToSave = salesTransaction.copy(sales = newSaleBundles)
        transactionToSave = transactionToSave.recalculateTotals(posNext)
        KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
            .updateLockedTransactionAndDB(transactionToSave)
        return Result.success(transactionToSave)
    }

    /**
     * Removes the listed bundles after running their CREATED-state producers, then recalculates
     * totals and saves.
     */
    suspend fun removeSaleBundlesFromTransaction(sales: List<UUID>, salesTransaction: SalesTransaction): Result<SalesTransaction> {
        logger.debug(getCoreLogMessage(salesTransaction.pos.id, salesTransaction.number, "Remove Sale Bundles $sales"))
        // Removing exactly the last bundle alone needs no permission. Any other removal needs
        // CANCEL_ITEM, or CANCEL_LAST_RECEIPT_ITEM when only one id is given.
        if (!(sales.size == 1 && sales.first() == salesTransaction.sales.last().id)) {
            if (!salesTransaction.checkCashierPermission(posNext, Cashier.Permissions.CANCEL_ITEM)) {
                if (!(salesTransaction.checkCashierPermission(posNext, Cashier.Permissions.CANCEL_LAST_RECEIPT_ITEM) && sales.size == 1)) {
                    return Result.failure(NextException(MessageKey.MISSING_PERMISSION))
                }
            }
        }
        val producerManager = KoinJavaComponent.inject<ProducerManager>(ProducerManager::class.java, posNext.qualifier).value
        // A producer failure is returned as is and leaves the transaction unsaved; otherwise the
        // producers' result is what the bundles are removed from.
        return producerManager.checkForProducers(
            salesTransaction, Producer.TriggerTime.entries, Producer.ProducerState.CREATED, false, saleBundleIds = sales
        ).getOrElse { return Result.failure(it) }.removeSaleBundles(sales).recalculateTotals(posNext).also {
            KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier).value
                .updateLockedTransactionAndDB(it)
        }.let { Result.success(it) }
    }
}
