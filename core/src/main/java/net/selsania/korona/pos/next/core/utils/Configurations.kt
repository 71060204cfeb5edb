/*
 * Pairs each storage mode with a set of master-data classes, each a WithRevision subtype
 * identified by its KClass. PosNextBuilder.build reads objectsToStore only for ALL. For CUSTOM it
 * uses the classes collected through objectToStore and objectsToStore instead. The chosen set also
 * decides which registered caches are kept, because caches for classes outside it are dropped. The
 * posNext() DSL always starts from CUSTOM.
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.model.WithRevision
import kotlin.reflect.KClass

/**
 * Which master-data types a PosNext stores: CUSTOM takes those registered on the builder, ALL
 * every type the back office serves.
 */
enum class Configurations(val objectsToStore: Set<KClass<out WithRevision>>) {
    /**
     * build never reads this empty set and uses the builder's registered classes instead. If
     * nothing is registered, no types are stored and every cache registered through objectToCache
     * is dropped.
     */
    CUSTOM(emptySet()),
    /**
     * With ALL, classes passed to objectToStore or objectsToStore are ignored, so a type absent
     * from this set cannot be added by registering it. A cache survives only if its class is
     * listed here. Currency and PaymentMethod are both included, so caches registered for them
     * stay available to toSwissbitPayment's cache-or-load lookups.
     */
    ALL(
        setOf<KClass<out WithRevision>>(
            cloud.apiv3.model.Account::class,
            cloud.apiv3.model.AdditionalReceiptInfoType::class,
            cloud.apiv3.model.Assortment::class,
            cloud.apiv3.model.Cashier::class,
            cloud.apiv3.model.CashierRole::class,
            cloud.apiv3.model.CashierVerificationRequirement::class,
            cloud.apiv3.model.CommodityGroup::class,
            cloud.apiv3.model.ContraAccount::class,
            cloud.apiv3.model.CostCenter::class,
            cloud.apiv3.model.Coupon::class,
            cloud.apiv3.model.Currency::class,
            cloud.apiv3.model.Customer::class,
            cloud.apiv3.model.CustomerDisplayConfiguration::class,
            cloud.apiv3.model.CustomerGroup::class,
            cloud.apiv3.model.DataExchangeConfiguration::class,
            cloud.apiv3.model.DeviceConfigurationVariable::class,
            cloud.apiv3.model.DiscountConfiguration::class,
            cloud.apiv3.model.DiscountLevel::class,
            cloud.apiv3.model.EconomicZone::class,
            cloud.apiv3.model.EntryGate::class,
            cloud.apiv3.model.ExternalSystemCall::class,
            cloud.apiv3.model.FiscalUnit::class,
            cloud.apiv3.model.Image::class,
            cloud.apiv3.model.InfoText::class,
            cloud.apiv3.model.Language::class,
            cloud.apiv3.model.NumberRangeConfiguration::class,
            cloud.apiv3.model.OrganizationalUnit::class,
            cloud.apiv3.model.PaymentMethod::class,
            cloud.apiv3.model.PaymentMethodCategory::class,
            cloud.apiv3.model.Pos::class,
            cloud.apiv3.model.PosButtonLayout::class,
            cloud.apiv3.model.PosPageLayoutConfiguration::class,
            cloud.apiv3.model.PosProfile::class,
            cloud.apiv3.model.PriceGroup::class,
            cloud.apiv3.model.PriceRule::class,
            cloud.apiv3.model.Product::class,
            cloud.apiv3.model.ProductionType::class,
            cloud.apiv3.model.Promotion::class,
            cloud.apiv3.model.ReceiptLayoutConfiguration::class,
            cloud.apiv3.model.ReportFile::class,
            cloud.apiv3.model.RevenueAccount::class,
            cloud.apiv3.model.SalesTax::class,
            cloud.apiv3.model.ScoConfiguration::class,
            cloud.apiv3.model.Sector::class,
            cloud.apiv3.model.SpecialPriceConfiguration::class,
            cloud.apiv3.model.Supplier::class,
            cloud.apiv3.model.Tag::class,
            cloud.apiv3.model.TicketDefinition::class,
            cloud.apiv3.model.UserRole::class,
            cloud.apiv3.model.VoucherConfiguration::class,
            cloud.apiv3.model.VoucherTransaction::class,
            cloud.apiv3.model.Voucher::class,
        )
    )
}
