/*
 * Shared setup for the core tests: a JSON helper for seed edits, and the listener that resolves a
 * POS's active profile. startPosNext builds a PosNext in DEV mode against the back-office stub,
 * with fixed lists of stored, managed and cached types. LocalPostgres runs the PostgreSQL
 * command-line tools to create, serve and stop a temporary cluster, and it must be started before
 * its urls are handed to startPosNext.
 */
package net.selsania.korona.pos.next.core

import cloud.apiv3.model.*
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.core.data.models.pos.Pos as CorePos
import net.selsania.korona.pos.next.core.data.models.pos.PosProfile as CorePosProfile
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
import net.selsania.korona.pos.next.core.utils.Apiv3Credentials
import net.selsania.korona.pos.next.core.utils.Database
import net.selsania.korona.pos.next.core.utils.Mode
import net.selsania.korona.pos.next.core.utils.PosNextBuilder
import net.selsania.korona.pos.next.core.utils.posNext
import pos.next.stubs.backoffice.BackOfficeData

/** A JSON object from its text, for seed entries. */
fun json(text: String) = Json.parseToJsonElement(text).jsonObject

/** As the server's listener: a POS's active profile is the profile the POS names. */
val activePosProfileListener = ActivePosProfileListener { id, posNext ->
    posNext.fromReferenceIdOrNull(posNext.fromReferenceIdOrNull(id, CorePos)?.posProfile?.id, CorePosProfile)
}

/**
 * Starts the core through the posNext DSL with the stored, managed and cached types of the
 * server's Bootstrap, against the back-office stand-in on [port], with the given [listeners] and
 * what [init] adds.
 */
fun startPosNext(
    port: Int,
    data: BackOfficeData,
    database: Database,
    path: Path = Files.createTempDirectory("posnext"),
    listeners: List<Listener> = emptyList(),
    init: PosNextBuilder.() -> Unit = {},
): PosNext = posNext(
    mode = Mode.DEV,
    apiv3Credentials = Apiv3Credentials("http://127.0.0.1:$port/api/v3", data.accountId, "pos", "pos"),
    proxy = null,
    database = database,
    path = path.toString(),
    locale = "de",
    masterDataRefreshCron = "0 0 3 * * ?",
) {
    // The list is spread into the vararg; with the default empty list, no listener is added here.
    listeners(*listeners.toTypedArray())
    // Pos and PosProfile here are the cloud.apiv3.model types from the wildcard import. The core's
    // own classes of those names are imported under the CorePos and CorePosProfile aliases.
    objectsToStore(
        Account::class, AdditionalReceiptInfoType::class, Assortment::class, Cashier::class, CashierRole::class,
        CashierVerificationRequirement::class, CommodityGroup::class, ContraAccount::class, CostCenter::class,
        Coupon::class, Currency::class, Customer::class, CustomerDisplayConfiguration::class, CustomerGroup::class,
        DataExchangeConfiguration::class, DeviceConfigurationVariable::class, DiscountConfiguration::class,
        DiscountLevel::class, EconomicZone::class, EntryGate::class, ExternalSystemCall::class, FiscalUnit::class,
        Image::class, InfoText::class, Language::class, NumberRangeConfiguration::class, OrganizationalUnit::class,
        PaymentMethod::class, PaymentMethodCategory::class, Pos::class, PosButtonLayout::class,
        PosPageLayoutConfiguration::class, PosProfile::class, PriceGroup::class, PriceRule::class, Product::class,
        ProductionType::class, Promotion::class, ReceiptLayoutConfiguration::class, ReportFile::class,
        RevenueAccount::class, SalesTax::class, ScoConfiguration::class, Sector::class,
        SpecialPriceConfiguration::class, Supplier::class, Tag::class, TicketDefinition::class, UserRole::class,
        VoucherConfiguration::class, VoucherTransaction::class, Voucher::class,
    )
    // Every manager the tests fetch with get is in this list.
    managers(
        AccountManager::class, CalculationsManager::class, CashierManager::class, CouponManager::class,
        CustomerManager::class, DeviceManager::class, EndOfDayStatementManager::class, EntryManager::class,
        ExportManager::class, FiscalizationManager::class, JobManager::class, NumberParserManager::class,
        PaymentManager::class, PosManager::class, ProducerManager::class, SaleManager::class,
        TransactionManager::class, VerificationManager::class, VoucherManager::class,
    )
    // A subset of the stored types. Product is among them, which is why the price test has to
    // refresh past a cached price.
    objectsToCache(
        Cashier::class, Currency::class, CustomerGroup::class, InfoText::class, PaymentMethod::class, Pos::class,
        Product::class, PriceGroup::class, PriceRule::class, SalesTax::class, Sector::class,
        OrganizationalUnit::class, ReceiptLayoutConfiguration::class,
    )
    // Runs after the fixed lists, so a test's block, such as the one setting DeviceManager's
    // listener, works on a builder that is already filled.
    init()
}

/**
 * A throwaway PostgreSQL cluster in [dir] on [port] with the databases core and master_data, user
 * pos without password. As root the server runs as the postgres user, which it insists on.
 */
class LocalPostgres(private val dir: Path, val port: Int) {
    /**
     * Takes the greatest directory name under /usr/lib/postgresql, compared as text, and uses its
     * bin folder. If that folder is missing, the prefix is empty and the tools are looked up on
     * PATH.
     */
    private val bin = Path.of("/usr/lib/postgresql").toFile().listFiles()?.maxOfOrNull { it.name }
        ?.let { "/usr/lib/postgresql/$it/bin/" } ?: ""
    /**
     * As root, the PostgreSQL commands run through runuser as the postgres user; otherwise they
     * run as the current user.
     */
    private val asPostgres = if (System.getProperty("user.name") == "root") listOf("runuser", "-u", "postgres", "--") else emptyList()

    private fun run(vararg command: String, asServerUser: Boolean = true) {
        val process = ProcessBuilder((if (asServerUser) asPostgres else emptyList()) + command.toList())
            .redirectErrorStream(true).start()
        // The merged output is read to the end before waitFor, so a chatty command cannot block on
        // a full pipe. That text also becomes the failure message when the exit code is not 0.
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "${command.first()} failed: $output" }
    }

    fun start(): LocalPostgres {
        // Only as root: chown itself runs as root, so that the postgres user can write the cluster
        // under dir.
        if (asPostgres.isNotEmpty()) run("chown", "postgres", dir.toString(), asServerUser = false)
        // initdb makes pos the superuser with trust authentication, which is why the JDBC URLs
        // carry no password.
        run("${bin}initdb", "-D", "$dir/data", "-U", "pos", "--auth=trust")
        // -w makes pg_ctl wait until the server accepts connections. -k puts the Unix socket in
        // dir, and listen_addresses limits TCP to loopback.
        run("${bin}pg_ctl", "-D", "$dir/data", "-w", "-l", "$dir/log", "-o", "-p $port -k $dir -c listen_addresses=127.0.0.1", "start")
        // Both databases are created over TCP on the chosen port, as user pos.
        run("${bin}createdb", "-h", "127.0.0.1", "-p", "$port", "-U", "pos", "core")
        run("${bin}createdb", "-h", "127.0.0.1", "-p", "$port", "-U", "pos", "master_data")
        return this
    }

    fun url(database: String) = "jdbc:postgresql://127.0.0.1:$port/$database"

    /**
     * Fast mode disconnects open sessions instead of waiting for clients to leave.
     */
    fun stop() = run("${bin}pg_ctl", "-D", "$dir/data", "-m", "fast", "stop")
}
