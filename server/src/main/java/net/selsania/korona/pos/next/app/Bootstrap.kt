/*
 * Holds the server's process-wide startup state in a companion object: the configuration read from
 * the working directory, shared JSON codecs, and the single PosNext instance built from that
 * configuration. Companion properties initialize top to bottom when Bootstrap is first touched, so
 * workingDir feeds config, and config feeds initPosNext, which marks initialized once the instance
 * is built. reinit repeats the config read and the build, replacing both config and posNext. The
 * PosNext builder receives the listeners, the stored and cached master-data classes and the
 * managers, and its master-data update hook pushes a MASTER_DATA_UPDATE event to synced
 * subscriptions.
 */
package net.selsania.korona.pos.next.app

import cloud.apiv3.model.Account
import cloud.apiv3.model.AdditionalReceiptInfoType
import cloud.apiv3.model.Assortment
import cloud.apiv3.model.Cashier
import cloud.apiv3.model.CashierRole
import cloud.apiv3.model.CashierVerificationRequirement
import cloud.apiv3.model.CommodityGroup
import cloud.apiv3.model.ContraAccount
import cloud.apiv3.model.CostCenter
import cloud.apiv3.model.Coupon
import cloud.apiv3.model.Currency
import cloud.apiv3.model.Customer
import cloud.apiv3.model.CustomerDisplayConfiguration
import cloud.apiv3.model.CustomerGroup
import cloud.apiv3.model.DataExchangeConfiguration
import cloud.apiv3.model.DeviceConfigurationVariable
import cloud.apiv3.model.DiscountConfiguration
import cloud.apiv3.model.DiscountLevel
import cloud.apiv3.model.EconomicZone
import cloud.apiv3.model.EntryGate
import cloud.apiv3.model.ExternalSystemCall
import cloud.apiv3.model.FiscalUnit
import cloud.apiv3.model.Image
import cloud.apiv3.model.InfoText
import cloud.apiv3.model.Language
import cloud.apiv3.model.NumberRangeConfiguration
import cloud.apiv3.model.OrganizationalUnit
import cloud.apiv3.model.PaymentMethod
import cloud.apiv3.model.PaymentMethodCategory
import cloud.apiv3.model.Pos
import cloud.apiv3.model.PosButtonLayout
import cloud.apiv3.model.PosPageLayoutConfiguration
import cloud.apiv3.model.PosProfile
import cloud.apiv3.model.PriceGroup
import cloud.apiv3.model.PriceRule
import cloud.apiv3.model.Product
import cloud.apiv3.model.ProductionType
import cloud.apiv3.model.Promotion
import cloud.apiv3.model.ReceiptLayoutConfiguration
import cloud.apiv3.model.ReportFile
import cloud.apiv3.model.RevenueAccount
import cloud.apiv3.model.SalesTax
import cloud.apiv3.model.ScoConfiguration
import cloud.apiv3.model.Sector
import cloud.apiv3.model.SpecialPriceConfiguration
import cloud.apiv3.model.Supplier
import cloud.apiv3.model.Tag
import cloud.apiv3.model.TicketDefinition
import cloud.apiv3.model.UserRole
import cloud.apiv3.model.Voucher
import cloud.apiv3.model.VoucherConfiguration
import cloud.apiv3.model.VoucherTransaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import net.selsania.korona.pos.next.app.backend.utils.Config
import net.selsania.korona.pos.next.app.backend.utils.CouplingRateLimit
import net.selsania.korona.pos.next.app.backend.utils.readConfig
import net.selsania.korona.pos.next.app.backend.websocket.messages.updateSyncedSubscriptions
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.AccountManager
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import net.selsania.korona.pos.next.core.manager.CashierManager
import net.selsania.korona.pos.next.core.manager.CouponManager
import net.selsania.korona.pos.next.core.manager.CustomerManager
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import net.selsania.korona.pos.next.core.manager.EntryManager
import net.selsania.korona.pos.next.core.manager.ExportManager
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import net.selsania.korona.pos.next.core.manager.JobManager
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import net.selsania.korona.pos.next.core.manager.PaymentManager
import net.selsania.korona.pos.next.core.manager.PosManager
import net.selsania.korona.pos.next.core.manager.ProducerManager
import net.selsania.korona.pos.next.core.manager.SaleManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.manager.VerificationManager
import net.selsania.korona.pos.next.core.manager.VoucherManager
import net.selsania.korona.pos.next.core.utils.posNext
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.serialize.posNextSerializersModule

/**
 * Has no instance members; all state is reached through the companion, for example
 * Bootstrap.posNext or Bootstrap.config.
 */
class Bootstrap {
    companion object {

        /**
         * Captured once, so reinit reuses this path rather than reading appWorkingDir again.
         */
        private val workingDir: String = appWorkingDir

        /**
         * Declared var so reinit can swap in a freshly read Config; initPosNext reads it, so it
         * must stay above posNext in this object or posNext would be built before config is
         * assigned.
         */
        var config: Config = readConfig(workingDir)

        /**
         * Codec for the app's own message models: encodeDefaults writes properties even when they
         * hold their default values, ignoreUnknownKeys skips JSON fields with no matching property
         * instead of failing, and posNextSerializersModule supplies the serializers registered
         * there.
         */
        val json: Json = Json {
            encodeDefaults = true
            ignoreUnknownKeys = true
            serializersModule = posNextSerializersModule
        }

        /**
         * Plain codec without the app's serializers module or default encoding; only unknown keys
         * are tolerated, so a payload {"id":1,"extra":2} decodes into a class that declares only
         * id.
         */
        val pluginApiJson: Json = Json {
            ignoreUnknownKeys = true
        }

        /**
         * Configured like pluginApiJson but kept as its own instance, so a setting changed on one
         * leaves the other untouched.
         */
        val studioApiJson: Json = Json {
            ignoreUnknownKeys = true
        }

        /**
         * Must stay above posNext: initializers run top to bottom, so this false is assigned first
         * and the true set inside initPosNext survives; if the two lines were swapped, the flag
         * would be reset to false right after the build.
         */
        var initialized = false

        /**
         * Built eagerly on first access to Bootstrap; if the build throws here, the companion's
         * initialization fails and initialized is never set.
         */
        var posNext = initPosNext()

        /**
         * Exposes the CouplingRateLimit object under Bootstrap next to the other shared state.
         */
        val couplingRateLimit: CouplingRateLimit = CouplingRateLimit

        /**
         * Rebuilds from the current file on disk: config is reread first because initPosNext reads
         * it, and initialized is cleared so it turns true again only once the new instance has
         * been built.
         */
        fun reinit() {
            config = readConfig(workingDir)
            initialized = false
            posNext = initPosNext()
        }

        /**
         * Maps config fields onto the posNext builder call and registers hooks, listeners, classes
         * and managers in its trailing block; the built instance is returned through also, which
         * flips initialized.
         */
        private fun initPosNext(): PosNext {

            return posNext(
                mode = config.mode,
                apiv3Credentials = config.koronaStudio.toApiv3Credentials(),
                proxy = config.connection.proxy,
                database = config.database,
                path = workingDir,
                locale = config.application.locale,
                masterDataRefreshCron = config.koronaStudio.masterData.refreshCron
            ) {
                // Progress callback that ignores all four of its arguments.
                masterDataProgressTracker = { _, _, _, _ -> }
                // Launches on a new IO-dispatcher scope and returns at once, so the update
                // callback does not wait for subscribers to be notified.
                masterDataUpdateListener = {
                    CoroutineScope(Dispatchers.IO).launch {
                        val eventTypes = listOf(EventType.MASTER_DATA_UPDATE)
                        updateSyncedSubscriptions(eventTypes = eventTypes)
                    }
                }

                // Assigned again in the builder block from the same config values already passed
                // as arguments above.
                locale = config.application.locale

                masterDataRefreshCron = config.koronaStudio.masterData.refreshCron

                // These listener values are not declared in this class; they are handed to the
                // builder in the order listed.
                listeners(
                    activePosProfileListener,
                    automaticPrintListener,
                    cashDrawerStateListener,
                    creditAuthorizationTerminalMessageListener,
                    externalSystemCallListener,
                    printerListener,
                    scannerListener
                )

                // Master-data classes handed to the builder for storage; every class in the
                // objectsToCache list below also appears here.
                objectsToStore(
                    Account::class,
                    AdditionalReceiptInfoType::class,
                    Assortment::class,
                    Cashier::class,
                    CashierRole::class,
                    CashierVerificationRequirement::class,
                    CommodityGroup::class,
                    ContraAccount::class,
                    CostCenter::class,
                    Coupon::class,
                    Currency::class,
                    Customer::class,
                    CustomerDisplayConfiguration::class,
                    CustomerGroup::class,
                    DataExchangeConfiguration::class,
                    DeviceConfigurationVariable::class,
                    DiscountConfiguration::class,
                    DiscountLevel::class,
                    EconomicZone::class,
                    EntryGate::class,
                    ExternalSystemCall::class,
                    FiscalUnit::class,
                    Image::class,
                    InfoText::class,
                    Language::class,
                    NumberRangeConfiguration::class,
                    OrganizationalUnit::class,
                    PaymentMethod::class,
                    PaymentMethodCategory::class,
                    Pos::class,
                    PosButtonLayout::class,
                    PosPageLayoutConfiguration::class,
                    PosProfile::class,
                    PriceGroup::class,
                    PriceRule::class,
                    Product::class,
                    ProductionType::class,
                    Promotion::class,
                    ReceiptLayoutConfiguration::class,
                    ReportFile::class,
                    RevenueAccount::class,
                    SalesTax::class,
                    ScoConfiguration::class,
                    Sector::class,
                    SpecialPriceConfiguration::class,
                    Supplier::class,
                    Tag::class,
                    TicketDefinition::class,
                    UserRole::class,
                    VoucherConfiguration::class,
                    VoucherTransaction::class,
                    Voucher::class,
                )

                // Managers are passed as class references rather than constructed here.
                managers(
                    AccountManager::class,
                    CalculationsManager::class,
                    CashierManager::class,
                    CouponManager::class,
                    CustomerManager::class,
                    DeviceManager::class,
                    EndOfDayStatementManager::class,
                    EntryManager::class,
                    ExportManager::class,
                    FiscalizationManager::class,
                    JobManager::class,
                    NumberParserManager::class,
                    PaymentManager::class,
                    PosManager::class,
                    ProducerManager::class,
                    SaleManager::class,
                    TransactionManager::class,
                    VerificationManager::class,
                    VoucherManager::class,
                )

                // Objects that should be cached.
                objectsToCache(
                    Cashier::class,
                    Currency::class,
                    CustomerGroup::class,
                    InfoText::class,
                    PaymentMethod::class,
                    Pos::class,
                    Product::class,
                    PriceGroup::class,
                    PriceRule::class,
                    SalesTax::class,
                    Sector::class,
                    OrganizationalUnit::class,
                    ReceiptLayoutConfiguration::class,
                )
            }.also {
                // Runs only after posNext(...) returns normally, so a failed build leaves
                // initialized false.
                initialized = true
            }
        }
    }
}
