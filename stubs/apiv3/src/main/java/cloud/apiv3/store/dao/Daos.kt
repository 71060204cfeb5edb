// Stand-in for the table objects in cloud.apiv3.store.dao of the back-office API client library: one
// DocumentDao per stored master-data type; a few keep extra columns that the program queries.
package cloud.apiv3.store.dao

import cloud.apiv3.model.*
import java.util.UUID
import kotlin.reflect.KClass
import org.jetbrains.exposed.sql.SqlExpressionBuilder.inList
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.statements.UpsertStatement

object AccountDao : DocumentDao<Account>(Account::class, Account.serializer())

object AdditionalReceiptInfoTypeDao : DocumentDao<AdditionalReceiptInfoType>(AdditionalReceiptInfoType::class, AdditionalReceiptInfoType.serializer())

object AssortmentDao : DocumentDao<Assortment>(Assortment::class, Assortment.serializer())

object CashierDao : DocumentDao<Cashier>(Cashier::class, Cashier.serializer()) {
    /** The cashier's login code as the back office sends it (the MD5 of the PIN). */
    val loginCode = varchar("login_code", 255).nullable().index()

    override fun fill(statement: UpsertStatement<Long>, value: Cashier) {
        statement[loginCode] = value.loginCode
    }
}

object CashierRoleDao : DocumentDao<CashierRole>(CashierRole::class, CashierRole.serializer())

object CashierVerificationRequirementDao : DocumentDao<CashierVerificationRequirement>(CashierVerificationRequirement::class, CashierVerificationRequirement.serializer())

object CommodityGroupDao : DocumentDao<CommodityGroup>(CommodityGroup::class, CommodityGroup.serializer())

object CouponDao : DocumentDao<Coupon>(Coupon::class, Coupon.serializer())

object CurrencyDao : DocumentDao<Currency>(Currency::class, Currency.serializer())

object CustomerDao : DocumentDao<Customer>(Customer::class, Customer.serializer())

object CustomerDisplayConfigurationDao : DocumentDao<CustomerDisplayConfiguration>(CustomerDisplayConfiguration::class, CustomerDisplayConfiguration.serializer())

object CustomerGroupDao : DocumentDao<CustomerGroup>(CustomerGroup::class, CustomerGroup.serializer())

object CustomerOrderDao : DocumentDao<CustomerOrder>(CustomerOrder::class, CustomerOrder.serializer())

object DataExchangeConfigurationDao : DocumentDao<DataExchangeConfiguration>(DataExchangeConfiguration::class, DataExchangeConfiguration.serializer()) {
    val type = varchar("type", 255).nullable()

    override fun fill(statement: UpsertStatement<Long>, value: DataExchangeConfiguration) {
        statement[type] = value.type
    }
}

object DeliveryNoteDao : DocumentDao<DeliveryNote>(DeliveryNote::class, DeliveryNote.serializer())

object DeviceConfigurationVariableDao : DocumentDao<DeviceConfigurationVariable>(DeviceConfigurationVariable::class, DeviceConfigurationVariable.serializer())

object DiscountConfigurationDao : DocumentDao<DiscountConfiguration>(DiscountConfiguration::class, DiscountConfiguration.serializer())

object DiscountLevelDao : DocumentDao<DiscountLevel>(DiscountLevel::class, DiscountLevel.serializer())

object EconomicZoneDao : DocumentDao<EconomicZone>(EconomicZone::class, EconomicZone.serializer())

object ExternalSystemCallDao : DocumentDao<ExternalSystemCall>(ExternalSystemCall::class, ExternalSystemCall.serializer())

object FiscalUnitDao : DocumentDao<FiscalUnit>(FiscalUnit::class, FiscalUnit.serializer())

object ImageDao : DocumentDao<Image>(Image::class, Image.serializer())

object InfoTextDao : DocumentDao<InfoText>(InfoText::class, InfoText.serializer()) {
    val type = varchar("type", 255).nullable()

    override fun fill(statement: UpsertStatement<Long>, value: InfoText) {
        statement[type] = value.type?.knownValue?.name
    }
}

object ItemSequenceDao : DocumentDao<ItemSequence>(ItemSequence::class, ItemSequence.serializer())

object LanguageDao : DocumentDao<Language>(Language::class, Language.serializer())

object NumberRangeConfigurationDao : DocumentDao<NumberRangeConfiguration>(NumberRangeConfiguration::class, NumberRangeConfiguration.serializer())

object OrganizationalUnitDao : DocumentDao<OrganizationalUnit>(OrganizationalUnit::class, OrganizationalUnit.serializer())

object PaymentMethodDao : DocumentDao<PaymentMethod>(PaymentMethod::class, PaymentMethod.serializer())

object PosDao : DocumentDao<Pos>(Pos::class, Pos.serializer()) {
    val posProfileId = uuid("pos_profile_id").nullable()

    override fun fill(statement: UpsertStatement<Long>, value: Pos) {
        statement[posProfileId] = value.posProfile?.id
    }

    /**
     * The given points of sale as updates that carry only their id and their system information, to
     * which the master-data revision of each stored type is added (as "masterdata.<table>.revision").
     */
    fun getByIdsWithRevisionMap(ids: List<UUID>, revisionMap: Map<KClass<out WithRevision>, Long>): List<Pos> =
        selectAll().where { id inList ids }.map { row ->
            val pos = row[document]
            val revisions = revisionMap.entries.associate { (kClass, revision) ->
                "masterdata.${documentDaos[kClass]?.tableName ?: kClass.simpleName}.revision" to revision.toString()
            }
            Pos(id = pos.id, clientSystemInformation = pos.clientSystemInformation.orEmpty() + revisions)
        }
}

object PosButtonLayoutDao : DocumentDao<PosButtonLayout>(PosButtonLayout::class, PosButtonLayout.serializer())

object PosPageLayoutConfigurationDao : DocumentDao<PosPageLayoutConfiguration>(PosPageLayoutConfiguration::class, PosPageLayoutConfiguration.serializer())

object PosProfileDao : DocumentDao<PosProfile>(PosProfile::class, PosProfile.serializer())

object PriceGroupDao : DocumentDao<PriceGroup>(PriceGroup::class, PriceGroup.serializer())

object PriceRuleDao : DocumentDao<PriceRule>(PriceRule::class, PriceRule.serializer())

object ProductDao : DocumentDao<Product>(Product::class, Product.serializer()) {
    val assortment = text("assortment").nullable()
    val commodityGroup = text("commodity_group").nullable()

    override fun fill(statement: UpsertStatement<Long>, value: Product) {
        statement[assortment] = value.assortment?.id?.toString()
        statement[commodityGroup] = value.commodityGroup?.id?.toString()
    }
}

object ProductionTypeDao : DocumentDao<ProductionType>(ProductionType::class, ProductionType.serializer())

object PromotionDao : DocumentDao<Promotion>(Promotion::class, Promotion.serializer())

object ReceiptLayoutConfigurationDao : DocumentDao<ReceiptLayoutConfiguration>(ReceiptLayoutConfiguration::class, ReceiptLayoutConfiguration.serializer())

object ReportFileDao : DocumentDao<ReportFile>(ReportFile::class, ReportFile.serializer()) {
    val type = varchar("type", 255).nullable()
    val filename = varchar("filename", 255).nullable()

    override fun fill(statement: UpsertStatement<Long>, value: ReportFile) {
        statement[type] = value.type
        statement[filename] = value.filename
    }
}

object SalesTaxDao : DocumentDao<SalesTax>(SalesTax::class, SalesTax.serializer())

object ScoConfigurationDao : DocumentDao<ScoConfiguration>(ScoConfiguration::class, ScoConfiguration.serializer())

object SectorDao : DocumentDao<Sector>(Sector::class, Sector.serializer())

object SpecialPriceConfigurationDao : DocumentDao<SpecialPriceConfiguration>(SpecialPriceConfiguration::class, SpecialPriceConfiguration.serializer())

object TagDao : DocumentDao<Tag>(Tag::class, Tag.serializer())

object TicketDefinitionDao : DocumentDao<TicketDefinition>(TicketDefinition::class, TicketDefinition.serializer())

object TimeTrackingEntityDao : DocumentDao<TimeTrackingEntity>(TimeTrackingEntity::class, TimeTrackingEntity.serializer())

object VoucherDao : DocumentDao<Voucher>(Voucher::class, Voucher.serializer())

object VoucherConfigurationDao : DocumentDao<VoucherConfiguration>(VoucherConfiguration::class, VoucherConfiguration.serializer())

object VoucherTransactionDao : DocumentDao<VoucherTransaction>(VoucherTransaction::class, VoucherTransaction.serializer())

object CostCenterDao : DocumentDao<CostCenter>(CostCenter::class, CostCenter.serializer())

object EntryGateDao : DocumentDao<EntryGate>(EntryGate::class, EntryGate.serializer())

object PaymentMethodCategoryDao : DocumentDao<PaymentMethodCategory>(PaymentMethodCategory::class, PaymentMethodCategory.serializer())

object RevenueAccountDao : DocumentDao<RevenueAccount>(RevenueAccount::class, RevenueAccount.serializer())

object SupplierDao : DocumentDao<Supplier>(Supplier::class, Supplier.serializer())

object UserRoleDao : DocumentDao<UserRole>(UserRole::class, UserRole.serializer())

object ContraAccountDao : DocumentDao<ContraAccount>(ContraAccount::class, ContraAccount.serializer())

/** Every stored type with its table. */
val documentDaos: Map<KClass<out WithRevision>, DocumentDao<*>> = listOf<DocumentDao<*>>(
    AccountDao,
    AdditionalReceiptInfoTypeDao,
    AssortmentDao,
    CashierDao,
    CashierRoleDao,
    CashierVerificationRequirementDao,
    CommodityGroupDao,
    ContraAccountDao,
    CostCenterDao,
    CouponDao,
    CurrencyDao,
    CustomerDao,
    CustomerDisplayConfigurationDao,
    CustomerGroupDao,
    CustomerOrderDao,
    DataExchangeConfigurationDao,
    DeliveryNoteDao,
    DeviceConfigurationVariableDao,
    DiscountConfigurationDao,
    DiscountLevelDao,
    EconomicZoneDao,
    EntryGateDao,
    ExternalSystemCallDao,
    FiscalUnitDao,
    ImageDao,
    InfoTextDao,
    ItemSequenceDao,
    LanguageDao,
    NumberRangeConfigurationDao,
    OrganizationalUnitDao,
    PaymentMethodDao,
    PaymentMethodCategoryDao,
    PosDao,
    PosButtonLayoutDao,
    PosPageLayoutConfigurationDao,
    PosProfileDao,
    PriceGroupDao,
    PriceRuleDao,
    ProductDao,
    ProductionTypeDao,
    PromotionDao,
    ReceiptLayoutConfigurationDao,
    ReportFileDao,
    RevenueAccountDao,
    SalesTaxDao,
    ScoConfigurationDao,
    SectorDao,
    SpecialPriceConfigurationDao,
    SupplierDao,
    TagDao,
    TicketDefinitionDao,
    TimeTrackingEntityDao,
    UserRoleDao,
    VoucherDao,
    VoucherConfigurationDao,
    VoucherTransactionDao
).associateBy { it.kClass }
