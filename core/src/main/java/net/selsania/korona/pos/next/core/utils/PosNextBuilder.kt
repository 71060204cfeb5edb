/*
 * Collects the settings for one PosNext instance through a DSL builder and turns them into a Koin
 * module when build() runs. Managers are added by class through managers(), or with their own
 * listeners through manager(). Listeners pass through listener(), which keeps one chained listener
 * per listener type in listenerMap, so each type resolves to a single combined listener. Classes
 * to store and to cache are registered by class. build() selects the stored set, keeps caches only
 * for stored classes, creates BuiltPosNext and starts or extends the global Koin context, so every
 * registration must come before build().
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.model.ResultList
import cloud.apiv3.model.WithRevision
import com.sksamuel.aedile.core.Cache
import com.sksamuel.aedile.core.caffeineBuilder
import java.nio.file.Paths
import java.util.UUID
import kotlin.reflect.KClass
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.listener.CreditAuthorizationTerminalMessageListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.data.models.listener.Listener
import net.selsania.korona.pos.next.core.data.models.listener.MasterDataUpdateListener
import net.selsania.korona.pos.next.core.data.models.listener.PrinterListener
import net.selsania.korona.pos.next.core.data.models.listener.ScannerListener
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.PosNextManager
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.logger.PrintLogger
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Mutable DSL receiver: every constructor value is a var so a configuration block can overwrite it
 * before build() reads it; database falls back to a default Database() and both master data
 * callbacks default to null.
 */
@PosNextDsl
class PosNextBuilder(
    var configuration: Configurations,
    var mode: Mode,
    var credentials: Apiv3Credentials,
    var proxy: Proxy?,
    var database: Database = Database(),
    var workingDir: String,
    var locale: String,
    var masterDataRefreshCron: String,
    var masterDataProgressTracker: (suspend (PosNext, KClass<*>, ResultList<*>, List<*>) -> Unit)? = null,
    var masterDataUpdateListener: ((successful: Boolean) -> Unit)? = null,
) {

    /**
     * A fresh random name for each builder, so two PosNext instances loaded into the same Koin
     * context get separate definitions; every single registered in build() uses this qualifier.
     */
    val posNextQualifier: Qualifier = named(UUID.randomUUID().toString())

    /**
     * Keyed by the module made from each manager() type. build() reads only the keys; the
     * listeners reach the modules through listenerMap, not through these sets.
     */
    val managerConfigs = mutableMapOf<Module, MutableSet<Listener>>()

    /**
     * Runs the block on a new ManagerBuilder, turns T into a Koin module under this builder's
     * qualifier and records it with its listeners.
     */
    inline fun <reified T : PosNextManager> manager(init: ManagerBuilder.() -> Unit): ManagerConfig {
        val builder = ManagerBuilder()
        builder.init()
        val managerModule = T::class.toModule(posNextQualifier)
        val listeners = mutableSetOf<Listener>()
        // Only these four listener types are taken from the ManagerBuilder; as there is one
        // definition per listener type and qualifier, each is registered through listener(), which
        // chains it with a listener of the same type registered before.
        if (builder.activePosProfileListener != null) {
            listeners.add(listener(builder.activePosProfileListener!!))
        }
        if (builder.automaticPrintListener != null) {
            listeners.add(listener(builder.automaticPrintListener!!))
        }
        if (builder.cashDrawerStateListener != null) {
            listeners.add(listener(builder.cashDrawerStateListener!!))
        }
        if (builder.externalSystemCallListener != null) {
            listeners.add(listener(builder.externalSystemCallListener!!))
        }

        val managerConfig = ManagerConfig(
            managerModule, listeners
        )

        // If an equal module key is already present, the new listeners join its set; otherwise a
        // copy of the set becomes the entry.
        managerConfigs[managerConfig.managerModule]?.addAll(managerConfig.listeners) ?: run {
            managerConfigs[managerConfig.managerModule] = managerConfig.listeners.toMutableSet()
        }
        return managerConfig
    }

    /**
     * Manager classes without a builder block; build() creates a module for each through
     * createSpecificManagerModule.
     */
    val managerClasses = mutableSetOf<KClass<out PosNextManager>>()

    fun managers(vararg managers: KClass<out PosNextManager>) {
        managerClasses.addAll(managers)
    }

    /**
     * Keyed by the toString() of the listener interface's KClass and holding the head of that
     * type's chain, so at most one entry exists per listener type.
     */
    private val listenerMap: MutableMap<String, Listener> = mutableMapOf()

    // A listener registered for a type that already has one is chained with the previous listener.
    fun listener(listener: Listener): Listener = when (listener) {
        is ActivePosProfileListener -> {
            // Both listeners run in registration order, but only the earlier chain's profile is
            // returned; the new listener's result is dropped. For example, if the first returns
            // profile A and the second returns B, the chain returns A.
            val licenceListener = listenerMap[ActivePosProfileListener::class.toString()]
            listenerMap[ActivePosProfileListener::class.toString()] = if (licenceListener == null) {
                listener
            } else {
                ActivePosProfileListener { posId, posNext ->
                    val value = (licenceListener as ActivePosProfileListener).getActivePosProfile(posId, posNext)
                    listener.getActivePosProfile(posId, posNext)
                    value
                }
            }
            // Returns the chain now stored, not the argument, so manager() records the combined
            // listener. The throw cannot be reached because the key was just assigned.
            listenerMap[ActivePosProfileListener::class.toString()] ?: throw NextException(
                "No value was present for type ${Listener::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        }

        is AutomaticPrintListener -> {
            val automaticPrintListener = listenerMap[AutomaticPrintListener::class.toString()]
            listenerMap[AutomaticPrintListener::class.toString()] = if (automaticPrintListener == null) {
                listener
            } else {
                // Wraps the previous chain and the new listener; how a call is passed to both is
                // defined by ChainedAutomaticPrintListener. The same pattern repeats for the
                // remaining types below.
                ChainedAutomaticPrintListener(automaticPrintListener, listener)
            }
            listenerMap[AutomaticPrintListener::class.toString()] ?: throw NextException(
                "No value was present for type ${Listener::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        }

        is CashDrawerStateListener -> {
            val cashDrawerStateListener = listenerMap[CashDrawerStateListener::class.toString()]
            listenerMap[CashDrawerStateListener::class.toString()] = if (cashDrawerStateListener == null) {
                listener
            } else {
                ChainedCashDrawerStateListener(cashDrawerStateListener, listener)
            }
            listenerMap[CashDrawerStateListener::class.toString()] ?: throw NextException(
                "No value was present for type ${Listener::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        }

        is CreditAuthorizationTerminalMessageListener -> {
            val creditAuthorizationTerminalMessageListener =
                listenerMap[CreditAuthorizationTerminalMessageListener::class.toString()]
            listenerMap[CreditAuthorizationTerminalMessageListener::class.toString()] =
                if (creditAuthorizationTerminalMessageListener == null) {
                    listener
                } else {
                    ChainedCreditAuthorizationTerminalMessageListener(
                        creditAuthorizationTerminalMessageListener,
                        listener
                    )
                }
            listenerMap[CreditAuthorizationTerminalMessageListener::class.toString()] ?: throw NextException(
                "No value was present for type ${Listener::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        }

        is ExternalSystemCallListener -> {
            val externalSystemCallListener = listenerMap[ExternalSystemCallListener::class.toString()]
            listenerMap[ExternalSystemCallListener::class.toString()] = if (externalSystemCallListener == null) {
                listener
            } else {
                ChainedExternalSystemCallListener(externalSystemCallListener, listener)
            }
            listenerMap[ExternalSystemCallListener::class.toString()] ?: throw NextException(
                "No value was present for type ${Listener::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        }

        is PrinterListener -> {
            val printerListener = listenerMap[PrinterListener::class.toString()]
            listenerMap[PrinterListener::class.toString()] = if (printerListener == null) {
                listener
            } else {
                ChainedPrinterListener(printerListener, listener)
            }
            listenerMap[PrinterListener::class.toString()] ?: throw NextException(
                "No value was present for type ${Listener::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        }

        is ScannerListener -> {
            val scannerListener = listenerMap[ScannerListener::class.toString()]
            listenerMap[ScannerListener::class.toString()] = if (scannerListener == null) {
                listener
            } else {
                ChainedScannerListener(scannerListener, listener)
            }
            listenerMap[ScannerListener::class.toString()] ?: throw NextException(
                "No value was present for type ${Listener::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        }

        is MasterDataUpdateListener -> {
            val masterDataUpdateListener = listenerMap[MasterDataUpdateListener::class.toString()]
            listenerMap[MasterDataUpdateListener::class.toString()] = if (masterDataUpdateListener == null) {
                listener
            } else {
                ChainedMasterDataUpdateListener(masterDataUpdateListener, listener)
            }
            listenerMap[MasterDataUpdateListener::class.toString()] ?: throw NextException(
                "No value was present for type ${Listener::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )
        }
    }

    /**
     * Registered one by one in argument order, which fixes their place in each chain.
     */
    fun listeners(vararg listeners: Listener) {
        listeners.forEach { listener(it) }
    }

    /**
     * Keyed by the class's simple name, so two classes with the same simple name from different
     * packages collide and the later one replaces the earlier.
     */
    val objectsToStoreMap: MutableMap<String, KClass<out WithRevision>> = mutableMapOf()
    /**
     * One cache per class, keyed by object UUID.
     */
    val objectsToCacheMap: MutableMap<KClass<out WithRevision>, Cache<UUID, WithRevision>> =
        mutableMapOf()

    /**
     * Reified shorthand for objectsToStore with a single class.
     */
    inline fun <reified T : WithRevision> objectToStore() {
        objectsToStoreMap[T::class.java.simpleName] = T::class
    }

    fun objectsToStore(vararg objects: KClass<out WithRevision>) {
        objects.forEach { objectsToStoreMap[it.java.simpleName] = it }
    }

    /**
     * Each cache holds at most 100 entries; registering a class again replaces its cache with a
     * new empty one.
     */
    inline fun <reified T : WithRevision> objectToCache(
    ) {
        objectsToCacheMap[T::class] =
            caffeineBuilder<UUID, WithRevision> { maximumSize = 100 }.build()
    }

    fun objectsToCache(
        vararg objects: KClass<out WithRevision>,
    ) {
        objects.forEach {
            objectsToCacheMap[it] = caffeineBuilder<UUID, WithRevision> { maximumSize = 100 }.build()
        }
    }

    /**
     * Reads every registration made so far, so listeners or managers added after this call are not
     * part of the returned instance.
     */
    fun build(): PosNext {
        // CUSTOM uses only the classes registered through objectToStore/objectsToStore; ALL takes
        // the set defined by the configuration itself and ignores those registrations.
        val objectsToStore = when (configuration) {
            Configurations.CUSTOM -> objectsToStoreMap.values.toSet()
            Configurations.ALL -> configuration.objectsToStore
        }
        // Caches are passed on only for stored classes. For example, with caches for A and B but
        // only A stored, only A's cache reaches BuiltPosNext.
        val objectsToCache = objectsToCacheMap.filter { objectsToStore.contains(it.key) }
        // The working directory is made absolute against the process's current directory and
        // normalized, so "data/../db" becomes "<cwd>/db".
        val posNext = BuiltPosNext(
            builder = this,
            objectsToStore = objectsToStore,
            objectsToCache = objectsToCache,
            mode = mode,
            posNextQualifier = posNextQualifier,
            database = database,
            tenant = credentials.accountId,
            workingDir = Paths.get(workingDir).toAbsolutePath().normalize(),
            locale = locale,
            masterDataRefreshCron = masterDataRefreshCron
        )

        // Registers every listener as a singleton of its listener type in the manager module.
        fun addListenersToManagerModule(
            qualifier: Qualifier,
            managerModule: Module,
            listeners: List<Listener>,
        ): Module {
            // Each single() returns a definition whose module is used as the base for the next
            // listener, adding one definition per listener to the same module.
            var result = managerModule
            listeners.forEach { listener ->
                result = when (listener) {
                    is ActivePosProfileListener ->
                        result.single<ActivePosProfileListener>(qualifier) { listener }.module
                    is AutomaticPrintListener ->
                        result.single<AutomaticPrintListener>(qualifier) { listener }.module
                    is CashDrawerStateListener ->
                        result.single<CashDrawerStateListener>(qualifier) { listener }.module
                    is CreditAuthorizationTerminalMessageListener ->
                        result.single<CreditAuthorizationTerminalMessageListener>(qualifier) { listener }.module
                    is ExternalSystemCallListener ->
                        result.single<ExternalSystemCallListener>(qualifier) { listener }.module
                    is PrinterListener ->
                        result.single<PrinterListener>(qualifier) { listener }.module
                    is ScannerListener ->
                        result.single<ScannerListener>(qualifier) { listener }.module
                    is MasterDataUpdateListener ->
                        result.single<MasterDataUpdateListener>(qualifier) { listener }.module
                }
            }
            // A manager module therefore gets one singleton per listener type present in
            // listenerMap, each being that type's full chain.
            return result
        }

        // Every module, from managerClasses and from manager(), gets all listeners registered on
        // the builder, those of the manager blocks included, so each type resolves to its chain.
        val posNextModule = module {
            // Resolves to the instance built above rather than creating a new one, so Koin and the
            // caller share the same object.
            single<PosNext>(posNextQualifier) { posNext }
            // Combines the modules from managerClasses with those from manager() blocks, each one
            // with the listeners added.
            includes(
                managerClasses.map { cls ->
                    addListenersToManagerModule(
                        posNextQualifier,
                        createSpecificManagerModule(posNextQualifier, cls),
                        listenerMap.values.toList()
                    )
                } +
                        managerConfigs.map { (module, _) ->
                            addListenersToManagerModule(posNextQualifier, module, listenerMap.values.toList())
                        }
            )
        }
        // The first builder in a process starts Koin with a log level derived from the mode; later
        // builders add their module to the running context.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                logger(PrintLogger(mode.toKoinLoggerLevel()))
                modules(posNextModule)
            }
        } else {
            loadKoinModules(posNextModule)
        }
        // Set before initialize() is called, so the module is already attached to the instance
        // when it initializes.
        posNext.posNextModule = posNextModule
        posNext.initialize()
        return posNext
    }
}
