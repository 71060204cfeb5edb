/*
 * Collects the settings, managers, listeners and stored or cached object types for one PosNext
 * instance, then turns them into a running instance. Listeners are kept one per listener type.
 * Registering a second listener of the same type wraps both in a composite that calls them in
 * registration order. All DSL calls must happen before build(), which reads this state. build()
 * creates the PosNext and puts it, together with every manager module bound to the chained
 * listeners, into one Koin module under a per-builder qualifier. It loads that module into Koin,
 * starting Koin if needed, and only then initializes the instance.
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.model.ResultList
import cloud.apiv3.model.WithRevision

import com.github.benmanes.caffeine.cache.Caffeine
import com.sksamuel.aedile.core.Cache
import com.sksamuel.aedile.core.asCache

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
 * Constructor values are plain mutable properties, so a DSL block can change them before build().
 * database defaults to a new Database, and both master data callbacks default to null.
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
    var masterDataProgressTracker: (suspend PosNext.(kClass: KClass<*>, list: ResultList<*>, ids: List<*>) -> Unit)? = null,
    var masterDataUpdateListener: ((successful: Boolean) -> Unit)? = null
) {
    /**
     * A fresh random name for each builder, so the PosNext, managers and listeners this builder
     * binds in the shared global Koin context stay apart from those of another builder.
     */
    val posNextQualifier: Qualifier = named(UUID.randomUUID().toString())
    /**
     * Maps each inline manager module to the listeners given in its manager block. build() merges
     * these listeners into listenerMap before binding the modules.
     */
    val managerConfigs = mutableMapOf<Module, MutableSet<Listener>>()

    /**
     * Runs the block on a new ManagerBuilder, turns T into a module under this builder's qualifier
     * and records the non-null listeners for that module. Registration is already done before the
     * ManagerConfig is returned.
     */
    inline fun <reified T : PosNextManager> manager(init: ManagerBuilder.() -> Unit): ManagerConfig {
        val builder = ManagerBuilder()
        builder.init()

        val managerModule = T::class.toModule(posNextQualifier)

        // Inline manager listeners only cover these four fields; build() chains them after the
        // listeners from listener(), as all bindings share one type and qualifier.
        val managerConfig = ManagerConfig(
            managerModule = managerModule,
            setOfNotNull(
                builder.activePosProfileListener,
                builder.automaticPrintListener,
                builder.cashDrawerStateListener,
                builder.externalSystemCallListener,
            )
        )
        // If the module is already a key, the new listeners join its existing set, and a set drops
        // a listener added twice. Otherwise a new mutable copy is stored, so later additions do
        // not touch managerConfig.listeners.
        managerConfigs[managerConfig.managerModule]?.addAll(managerConfig.listeners)
            ?: run { managerConfigs[managerConfig.managerModule] = managerConfig.listeners.toMutableSet() }
        return managerConfig
    }

    /**
     * Managers registered by class. A class given twice is kept once because this is a set.
     */
    val managerClasses = mutableSetOf<KClass<out PosNextManager>>()

    fun managers(vararg managers: KClass<out PosNextManager>) {
        managerClasses.addAll(managers)
    }

    /**
     * Holds at most one listener per listener type, keyed by the type's KClass string. The value
     * may be a composite of every listener registered for that type.
     */
    private val listenerMap: MutableMap<String, Listener> = mutableMapOf()

    // A listener registered for a type that already has one is chained after the previous listener.
    fun listener(listener: Listener): Listener {
        // Only the first matching branch runs, so a listener implementing several of these
        // interfaces is registered under the first one only. Returns the stored listener, which
        // after a repeat registration is the composite, not the argument. Example: registering A,
        // then B, then C of one type stores composite(composite(A, B), C), and a call reaches A,
        // then B, then C.
        when (listener) {
            is ActivePosProfileListener -> {
                val key = ActivePosProfileListener::class.toString()
                val previous = listenerMap[key]
                listenerMap[key] = if (previous == null) {
                    listener
                } else {
                    // Both listeners are asked, the profile of the previous one is returned.
                    ActivePosProfileListener { posId, posNext ->
                        (previous as ActivePosProfileListener).getActivePosProfile(posId, posNext)
                            .also { (listener as ActivePosProfileListener).getActivePosProfile(posId, posNext) }
                    }
                }
                return listenerMap[key]
                    ?: throw NextException("No value was present for type ${Listener::class.simpleName}.", MessageKey.GENERAL_ERROR)
            }

            is AutomaticPrintListener -> {
                // The callbacks are suspend calls made one after the other. The newer listener
                // starts only after the previous one returns, and an exception from an earlier
                // listener stops the later ones from running.
                val key = AutomaticPrintListener::class.toString()
                val previous = listenerMap[key]
                listenerMap[key] = if (previous == null) listener else object : AutomaticPrintListener {
                    override suspend fun onAutomaticPrint(receiptId: UUID, posId: UUID) {
                        (previous as AutomaticPrintListener).onAutomaticPrint(receiptId, posId)
                        (listener as AutomaticPrintListener).onAutomaticPrint(receiptId, posId)
                    }
                }
                return listenerMap[key]
                    ?: throw NextException("No value was present for type ${Listener::class.simpleName}.", MessageKey.GENERAL_ERROR)
            }

            is CashDrawerStateListener -> {
                val key = CashDrawerStateListener::class.toString()
                val previous = listenerMap[key]
                listenerMap[key] = if (previous == null) listener else object : CashDrawerStateListener {
                    override suspend fun onCashDrawerStateChanged(open: Boolean, posId: UUID) {
                        (previous as CashDrawerStateListener).onCashDrawerStateChanged(open, posId)
                        (listener as CashDrawerStateListener).onCashDrawerStateChanged(open, posId)
                    }
                }
                return listenerMap[key]
                    ?: throw NextException("No value was present for type ${Listener::class.simpleName}.", MessageKey.GENERAL_ERROR)
            }

            is CreditAuthorizationTerminalMessageListener -> {
                val key = CreditAuthorizationTerminalMessageListener::class.toString()
                val previous = listenerMap[key]
                // Each repeat registration builds a new wrapper that captures whatever was stored
                // so far as previous, so the nesting grows by one level per listener.
                listenerMap[key] = if (previous == null) listener else object :
                    CreditAuthorizationTerminalMessageListener {
                    override suspend fun processMessage(messageLines: List<String>, posId: UUID) {
                        (previous as CreditAuthorizationTerminalMessageListener).processMessage(
                            messageLines,
                            posId
                        )
                        (listener as CreditAuthorizationTerminalMessageListener).processMessage(
                            messageLines,
                            posId
                        )
                    }
                }
                return listenerMap[key]
                    ?: throw NextException("No value was present for type ${Listener::class.simpleName}.", MessageKey.GENERAL_ERROR)
            }

            is ExternalSystemCallListener -> {
                val key = ExternalSystemCallListener::class.toString()
                val previous = listenerMap[key]
                listenerMap[key] = if (previous == null) listener else object : ExternalSystemCallListener {
                    override suspend fun onExternalSystemCall(call: String, posId: UUID) {
                        (previous as ExternalSystemCallListener).onExternalSystemCall(call, posId)
                        (listener as ExternalSystemCallListener).onExternalSystemCall(call, posId)
                    }
                }
                return listenerMap[key]
                    ?: throw NextException("No value was present for type ${Listener::class.simpleName}.", MessageKey.GENERAL_ERROR)
            }

            is PrinterListener -> {
                val key = PrinterListener::class.toString()
                val previous = listenerMap[key]
                listenerMap[key] = if (previous == null) listener else object : PrinterListener {
                    override suspend fun onPrint(lines: List<String>, posId: UUID) {
                        (previous as PrinterListener).onPrint(lines, posId)
                        (listener as PrinterListener).onPrint(lines, posId)
                    }
                }
                return listenerMap[key]
                    ?: throw NextException("No value was present for type ${Listener::class.simpleName}.", MessageKey.GENERAL_ERROR)
            }

            is ScannerListener -> {
                val key = ScannerListener::class.toString()
                val previous = listenerMap[key]
                listenerMap[key] = if (previous == null) listener else object : ScannerListener {
                    override suspend fun onScan(barcode: String, posId: UUID) {
                        (previous as ScannerListener).onScan(barcode, posId)
                        (listener as ScannerListener).onScan(barcode, posId)
                    }
                }
                return listenerMap[key]
                    ?: throw NextException("No value was present for type ${Listener::class.simpleName}.", MessageKey.GENERAL_ERROR)
            }
        }
    }

    /**
     * Registers in argument order, which is also the order in which chained listeners of one type
     * are called.
     */
    fun listeners(vararg listeners: Listener) {
        listeners.forEach {
            listener(it)
        }
    }

    /**
     * Keyed by simple class name, so two classes with the same simple name from different packages
     * leave only the last one registered.
     */
    val objectsToStoreMap = mutableMapOf<String, KClass<out WithRevision>>()
    inline fun <reified T : WithRevision> objectToStore() {
        objectsToStoreMap[T::class.java.simpleName] = T::class
    }

    fun objectsToStore(vararg objects: KClass<out WithRevision>) {
        objects.forEach { objectsToStoreMap[it.java.simpleName] = it }
    }

    /**
     * One cache per class. Registering a class again replaces its cache with a new, empty one.
     */
    val objectsToCacheMap = mutableMapOf<KClass<out WithRevision>, Cache<UUID, out WithRevision>>()
    inline fun <reified T : WithRevision> objectToCache() {
        // Each cache holds up to 100 entries keyed by UUID, and Caffeine evicts entries beyond
        // that size.
        objectsToCacheMap[T::class] = Caffeine.newBuilder()
            .maximumSize(100)
            .asCache<UUID, T>()
    }

    fun objectsToCache(vararg objects: KClass<out WithRevision>) {
        objects.forEach { objectsToCacheMap[it] = Caffeine
            .newBuilder()
            .maximumSize(100)
            .asCache()
        }
    }

    fun build(): PosNext {
        // CUSTOM uses only the classes registered through objectToStore or objectsToStore. ALL
        // ignores them and uses the set defined on the configuration value itself.
        val objectsToStore: Set<KClass<out WithRevision>> = when (configuration) {
            Configurations.CUSTOM -> objectsToStoreMap.values.toSet()
            Configurations.ALL -> configuration.objectsToStore
        }

        // Caches registered for classes that are not in objectsToStore are dropped here and never
        // reach PosNext.
        val cachedObjects: Map<KClass<out WithRevision>, Cache<UUID, out WithRevision>> =
            objectsToCacheMap.filter { objectsToStore.contains(it.key) }

        val id = credentials.accountId
        // Resolves a relative path against the process working directory and removes . and ..
        // segments, for example "data/../pos" becomes "<current dir>/pos". This local shadows the
        // builder property.
        val workingDir = Paths.get(workingDir).toAbsolutePath().normalize()

        val posNext = object : PosNext(
            objectsToStore = objectsToStore,
            objectsToCache = cachedObjects,
            mode = mode,
            posQualifier = posNextQualifier,
            database = database,
            accountId = id,
            workingDir = workingDir,
            locale = locale,
            masterDataRefreshCron = masterDataRefreshCron
        ) {
            // Forwards to masterDataProgressTracker with this PosNext instance as the receiver.
            // When no tracker is set, the callback does nothing.
            override suspend fun onMasterDataProgress(kClass: KClass<*>, list: ResultList<*>, ids: List<*>) {
                masterDataProgressTracker?.invoke(this, kClass, list, ids)
            }

            // Forwards to masterDataUpdateListener. When it is null, the update result is ignored.
            override fun onMasterDataUpdate(successful: Boolean) {
                masterDataUpdateListener?.invoke(successful)
            }
        }

        val posNextModule = module {
            // The instance is already built, so this definition hands out that same object instead
            // of creating one.
            single<PosNext>(posNextQualifier) { posNext }

            // Runs while the module block executes. Listeners from manager blocks are therefore
            // chained after those given to listener() or listeners(), and before listenerMap is
            // read below.
            managerConfigs.values.flatten().forEach { listener(it) }

            // Every manager registered on this builder receives all listeners from listenerMap,
            // already chained per type.
            val managerModules =
                managerClasses.map { manager ->
                    createSpecificManagerModule(posNextQualifier, manager).addListenersToManagerModule(posNextQualifier, listenerMap.values.toList())
                }

            // Only the module keys are used here. The listener sets stored per module were already
            // merged into listenerMap above.
            val inlineManagerModules =
                managerConfigs.map { (manager, _) ->
                    manager.addListenersToManagerModule(posNextQualifier, listenerMap.values.toList())
                }

            // Both lists become child modules of posNextModule, so loading it below also loads
            // every manager module.
            includes(managerModules.plus(inlineManagerModules))
        }

        // The first builder starts the global Koin context, with a logger level derived from mode.
        // Later builders add their module to the running context, and the logger they find there
        // stays as it was first set.
        if (GlobalContext.getOrNull() == null)
            startKoin {
                logger(PrintLogger(mode.toKoinLoggerLevel()))
                modules(posNextModule)
            }
        else
            loadKoinModules(posNextModule)

        // The module is loaded before these calls, so the instance and its managers can be
        // resolved from Koin by the time initialize() runs.
        posNext.setPosNextModule(posNextModule)
        posNext.initialize()

        return posNext
    }

    /**
     * Binds each listener under its listener interface and the given qualifier, then returns the
     * same module for chaining. Because listenerMap holds one entry per type, each type is bound
     * once per module. As in listener(), a listener implementing several interfaces is bound only
     * under the first matching one.
     */
    private fun Module.addListenersToManagerModule(qualifier: Qualifier, listeners: List<Listener>): Module {
        listeners.forEach { listener ->
            when (listener) {
                is ActivePosProfileListener -> {
                    single<ActivePosProfileListener>(qualifier) { listener }
                }
                is AutomaticPrintListener -> {
                    single<AutomaticPrintListener>(qualifier) { listener }
                }
                is CashDrawerStateListener -> {
                    single<CashDrawerStateListener>(qualifier) { listener }
                }
                is CreditAuthorizationTerminalMessageListener -> {
                    single<CreditAuthorizationTerminalMessageListener>(qualifier) { listener }
                }
                is ExternalSystemCallListener -> {
                    single<ExternalSystemCallListener>(qualifier) { listener }
                }
                is PrinterListener -> {
                    single<PrinterListener>(qualifier) { listener }
                }
                is ScannerListener -> {
                    single<ScannerListener>(qualifier) { listener }
                }
            }
        }

        return this
    }
}
