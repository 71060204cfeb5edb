/*
 * Keeps in-memory caches of active calculation master data (info texts, price rules, promotions,
 * sectors and special price configurations), each keyed by record UUID. init fills them all
 * through cacheInit, and the update methods then apply single changes. Each update puts active
 * records and invalidates every other one. getCalculationsMasterData reads only the price rule,
 * promotion and special price caches to build a MasterData. Records are converted into calculation
 * types before caching, so readers never see the raw apiv3 models.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.DiscountLevelDao
import cloud.apiv3.store.dao.ImageDao
import cloud.apiv3.store.dao.InfoTextDao
import cloud.apiv3.store.dao.PriceRuleDao
import cloud.apiv3.store.dao.PromotionDao
import cloud.apiv3.store.dao.SectorDao
import cloud.apiv3.store.dao.SpecialPriceConfigurationDao

import com.sksamuel.aedile.core.Cache
import com.sksamuel.aedile.core.caffeineBuilder

import java.util.UUID

import kotlinx.coroutines.runBlocking

import net.selsania.korona.pos.calculations.apiv3.receipt.toCalculations
import net.selsania.korona.pos.calculations.apiv3.receipt.promotion.reference
import net.selsania.korona.pos.calculations.apiv3.receipt.promotion.toCalculations
import net.selsania.korona.pos.calculations.apiv3.receipt.specialprice.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.MasterData
import net.selsania.korona.pos.calculations.core.receipt.createMasterData
import net.selsania.korona.pos.calculations.core.receipt.Sector
import net.selsania.korona.pos.calculations.core.receipt.promotion.PriceRule
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPriceConfiguration
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.next.core.utils.extensions.whenContainsSuspend
import net.selsania.korona.pos.next.model.core.MessageKey

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The listener is received only to satisfy the override from PosNextManager; this class does not
 * call it itself.
 */
class CalculationsManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?
) : PosNextManager(posNext) {
    private val logger: Logger = LoggerFactory.getLogger(CalculationsManager::class.java)

    /**
     * Filled by cacheInit and updateInfoTexts. getCalculationsMasterData does not read it. No size
     * or expiry is set on any of these builders, so entries stay until they are overwritten or
     * invalidated.
     */
    val calculationsInfoTextCache: Cache<UUID, InfoText.Defined> = caffeineBuilder<UUID, InfoText.Defined>().build()
    val calculationsPriceRuleCache: Cache<UUID, PriceRule> = caffeineBuilder<UUID, PriceRule>().build()
    val calculationsPromotionCache: Cache<UUID, Promotion> = caffeineBuilder<UUID, Promotion>().build()
    /**
     * The sector cache is also outside the MasterData built below. It is only filled and
     * invalidated here.
     */
    val calculationsSectorCache: Cache<UUID, Sector> = caffeineBuilder<UUID, Sector>().build()
    val calculationsSpecialPriceConfigurationCache: Cache<UUID, SpecialPriceConfiguration> =
        caffeineBuilder<UUID, SpecialPriceConfiguration>().build()

    override fun init() {
        // runBlocking holds the calling thread until every cache is loaded, so callers of init see
        // fully filled caches once it returns.
        runBlocking {
            cacheInit()
        }
    }

    // Loads all active master data relevant for calculations into the caches
    suspend fun cacheInit() {
        // This only adds and overwrites entries and clears nothing first. A repeated call
        // therefore keeps entries for records that have since become inactive.
        // Info texts are loaded with their images resolved. Unlike the other types, they are
        // cached only inside whenContainsSuspend.
        val infoTexts = posNext.loadInfoTexts(InfoTextDao) { InfoTextDao.active eq true }
        // infoTexts is loaded even when the condition does not hold, because the promotion load
        // below also consumes it.
        posNext.whenContainsSuspend(cloud.apiv3.model.InfoText::class) { cacheInfoTexts(infoTexts) }

        val priceRules =
            posNext.loadPriceRules(PriceRuleDao) { PriceRuleDao.active eq true }
        priceRules.forEach {
            // The key comes from the converted rule's reference. A second rule with the same id
            // replaces the first.
            calculationsPriceRuleCache.put(it.reference().id(), it)
        }

        val promotions =
            posNext.getAllFilteredPromotions(PromotionDao, { PromotionDao.active eq true }, infoTexts)
        promotions.forEach { it ->
            calculationsPromotionCache.put(
                it.reference.id
                    ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ), it
            )
        }

        val sectors =
            posNext.getAllFilteredSectors(SectorDao, { SectorDao.active eq true }, this)

        sectors.forEach {
            calculationsSectorCache.put(it.reference().id(), it)
        }

        val specialPriceConfigurations =
            posNext.loadSpecialPriceConfigurations(SpecialPriceConfigurationDao) { SpecialPriceConfigurationDao.active eq true }
        specialPriceConfigurations.forEach { it ->
            calculationsSpecialPriceConfigurationCache.put(
                it.reference().id(), it
            )
        }

        logger.debug("Calculations masterData updated for account {}", posNext.accountId)
    }

    suspend fun getCalculationsMasterData(): MasterData {
        // toList copies the values at call time. Updates made afterwards do not appear in the
        // returned MasterData.
        val priceRules = calculationsPriceRuleCache.asMap().values.toList()
        val promotions = calculationsPromotionCache.asMap().values.toList()
        val specialPriceConfigurations = calculationsSpecialPriceConfigurationCache.asMap().values.toList()

        return createMasterData(
            priceRules = priceRules,
            promotions = promotions,
            specialPriceConfigurations = specialPriceConfigurations
        )
    }

    /**
     * Every update method follows one pattern per item, in list order. A missing id throws
     * NextException, and items already handled stay applied.
     */
    fun updateInfoTexts(infoTexts: List<cloud.apiv3.model.InfoText>) =
        infoTexts.forEach {
            // active is nullable, so only an explicit true caches the item. A record with active
            // null is invalidated like one with active false.
            if (it.active == true) {
                calculationsInfoTextCache.put(
                    it.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ), it.toCalculations(
                        posNext.resolveByIdOrNull(it.image?.id, ImageDao)
                    )
                )
            } else {
                calculationsInfoTextCache.invalidate(
                    it.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                )
            }
        }

    fun updatePriceRules(priceRules: List<cloud.apiv3.model.PriceRule>) {
        priceRules.forEach {
            if (it.active == true) {
                calculationsPriceRuleCache.put(
                    it.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),

                    it.toCalculations(posNext.resolveByIdOrNull(it.discountLevel?.id, DiscountLevelDao)?.level)
                )
            } else {
                calculationsPriceRuleCache.invalidate(
                    it.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                )
            }
        }
    }

    suspend fun updatePromotions(promotions: List<cloud.apiv3.model.Promotion>) =
        promotions.forEach { promotion ->
            if (promotion.active == true) {
                calculationsPromotionCache.put(
                    promotion.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    promotion.toCalculations(
                        promotion.receiptInfoTexts?.mapNotNull {
                            posNext.resolveByIdOrNull(it.id, InfoTextDao)?.let {
                                it.toCalculations(posNext.resolveByIdOrNull(it.image?.id, ImageDao))
                            }
                        },
                        { posNext.resolveByIdOrNull(it.id, DiscountLevelDao) },
                        { posNext.fromReferenceIdOrNull(it, net.selsania.korona.pos.next.core.data.models.product.Product)
                            ?.toCalculations(posNext)
                        }
                    )
                )
            } else {
                calculationsPromotionCache.invalidate(
                    promotion.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                )
            }
        }

    suspend fun updateSectors(sectors: List<cloud.apiv3.model.Sector>) =
        sectors.forEach {
            if (it.active == true) {
                // Invalidating an absent key in the else branch does nothing, so deactivating an
                // unknown sector is harmless.
                calculationsSectorCache.put(
                    it.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    net.selsania.korona.pos.next.core.data.models.sector.Sector.fromApiv3(
                        it,
                        posNext
                    ).toCalculations(posNext)
                )
            } else {
                calculationsSectorCache.invalidate(
                    it.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                )
            }
        }

    /**
     * This is the only update that needs no lookups. The special price is converted from the
     * record alone.
     */
    fun updateSpecialPriceConfigurations(
        specialPriceConfigurations: List<cloud.apiv3.model.SpecialPriceConfiguration>
    ) =
        specialPriceConfigurations.forEach {
            if (it.active == true) {
                calculationsSpecialPriceConfigurationCache.put(
                    it.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    ),
                    it.toCalculations()
                )
            } else {
                // Inactive or null-active configurations are removed, so a later
                // getCalculationsMasterData call no longer includes them.
                calculationsSpecialPriceConfigurationCache.invalidate(
                    it.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                )
            }
        }
}
