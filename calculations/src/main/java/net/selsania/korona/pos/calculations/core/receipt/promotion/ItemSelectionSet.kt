/*
 * Builds the parts of an ItemSelectionSet (criteria, divisions, single selections and the set
 * itself), each with defaults so that callers name only what differs. Criteria and divisions come
 * from their Type's factory method, while selections and sets call constructors directly.
 * Selections built here are passed as a list to createItemSelectionSet. Numeric inputs go through
 * toDecimal before they are stored.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.SectorReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.utils.money.toDecimal

fun createItemSelectionSetItemCriterion(
    type: ItemSelectionSet.ItemCriterion.Type = ItemSelectionSet.ItemCriterion.Type.NONE,
    commodityGroups: Collection<CommodityGroupReference> = emptySet(),
    couponNumbers: Collection<String> = emptySet(),
    products: Collection<ProductReference> = emptySet(),
    sectors: Collection<SectorReference> = emptySet(),
    tags: Collection<TagReference> = emptySet(),
    not: Boolean = false,
): ItemSelectionSet.ItemCriterion = type.createItemCriterion(commodityGroups, couponNumbers, products, sectors, tags, not)

fun createItemSelectionSetItemDivision(type: ItemSelectionSet.ItemDivision.Type, value: BigDecimal = BigDecimal.ZERO): ItemSelectionSet.ItemDivision =
    type.createItemDivision(value.toDecimal())

fun createItemSelectionSetItemSelection(
    itemDivision: ItemSelectionSet.ItemDivision = ItemSelectionSet.ItemSelection.ALL.itemDivision(),
    itemOrder: ItemSelectionSet.ItemOrder = ItemSelectionSet.ItemSelection.ALL.itemOrder(),
    itemCriterion: ItemSelectionSet.ItemCriterion = ItemSelectionSet.ItemSelection.ALL.itemCriterion(),
    subSelectionDivision: ItemSelectionSet.ItemDivision = ItemSelectionSet.ItemSelection.ALL.subSelectionDivision(),
): ItemSelectionSet.ItemSelection = ItemSelectionSet.ItemSelection(
    itemDivision,
    itemOrder,
    itemCriterion,
    subSelectionDivision,
)

fun createItemSelectionSet(
    selections: List<ItemSelectionSet.ItemSelection> = emptyList(),
    maxIterationsCalculation: ItemSelectionSet.MaxIterationsCalculation = ItemSelectionSet.MaxIterationsCalculation.INFINITE,
    sumLimitRangeQuantity: Limit<BigDecimal> = Limit.Unlimited(),
    sumLimitRangePrice: Limit<BigDecimal> = Limit.Unlimited(),
): ItemSelectionSet = ItemSelectionSet(
    selections,
    maxIterationsCalculation,
    sumLimitRangeQuantity.map(BigDecimal::toDecimal),
    sumLimitRangePrice.map(BigDecimal::toDecimal),
)
