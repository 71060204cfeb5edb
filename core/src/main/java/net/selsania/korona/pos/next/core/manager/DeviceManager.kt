/*
 * Keeps a per-POS list of initialized devices in a cache keyed by POS id and routes printing, cash
 * drawer, signal light, payment terminal and scanner requests to the matching device. At startup,
 * init blocks while posCacheInit walks every coupled POS and builds its devices from the active
 * POS profile through initPosDevices. Lookups read that cache and prefer a device whose config is
 * marked default. Print requests first pass the automatic-printing gate and then the printer
 * listener callback before reaching the printer. Closing devices has to happen before cache
 * entries are dropped; the async variants start a fresh IO scope per call and return at once.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.store.dao.PosDao
import com.sksamuel.aedile.core.caffeineBuilder
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.listener.CreditAuthorizationTerminalMessageListener
import net.selsania.korona.pos.next.core.data.models.listener.PrinterListener
import net.selsania.korona.pos.next.core.data.models.listener.ScannerListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.devices.cashDrawer.CashDrawerDevice
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice.PaymentTerminalActionType
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.devices.scanner.ScannerDevice
import net.selsania.korona.pos.next.core.devices.scanner.ScannerDevice.ControllableScannerCommand
import net.selsania.korona.pos.next.core.devices.scanner.SerialBarcodeReader
import net.selsania.korona.pos.next.core.devices.signalLight.SignalLightDevice
import net.selsania.korona.pos.next.core.devices.signalLight.SignalLightDevice.SignalLightState
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PosCache
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.PrintNextRenderer
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.general.PrintObject
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The listeners are all optional. Without activePosProfileListener no POS gets devices, without
 * automaticPrintListener automatic printing counts as disabled, and without printerListener
 * printSync reports success without printing.
 */
class DeviceManager(
    posNext: PosNext,
    override val activePosProfileListener: ActivePosProfileListener?,
    private val cashDrawerStateListener: CashDrawerStateListener?,
    val creditAuthorizationTerminalMessageListener: CreditAuthorizationTerminalMessageListener?,
    val printerListener: PrinterListener?,
    val automaticPrintListener: AutomaticPrintListener?,
    val scannerListener: ScannerListener?
) : PosNextManager(posNext), PosCache<List<Device>> {

    private val logger: Logger = LoggerFactory.getLogger(DeviceManager::class.java)

    /**
     * Blocks the calling thread until every coupled POS has been processed.
     */
    override fun init() {
        runBlocking {
            posCacheInit()
        }
    }

    /**
     * Each POS is wrapped in its own runCatching, so a failing POS is logged and skipped and the
     * remaining ones are still initialized.
     */
    override suspend fun posCacheInit() {
        CoupledPosDao.getAll(posNext.coreDatabase).forEach {
            runCatching {
                initPosDevices(posId = it.posId)
            }.onFailure { error ->
                logger.error("Failed to setup devices for pos ${it.posId}", error)
            }
        }
    }

    /**
     * Closes every cached device but leaves the cache entries in place; only reInitPosDevices also
     * invalidates them.
     */
    fun shutdown() {
        runBlocking {
            logger.info("⟳ closing devices")
            closeDevices()
            logger.info("✓ devices closed")
        }
    }

    /**
     * A POS with no cache entry yields an empty list instead of null, so callers can filter
     * without null checks.
     */
    suspend fun getDevicesForPOS(posId: UUID): List<Device> {
        return posCache.getOrNull(posId) ?: emptyList()
    }

    suspend fun findCashDrawerDeviceForPos(posId: UUID): CashDrawerDevice? {
        return findDeviceForPOSByCategory(
            posId = posId,
            category = Device.Category.CASH_DRAWER
        ) as? CashDrawerDevice
    }

    suspend fun findDeviceForPOSByCategory(
        posId: UUID,
        category: Device.Category
    ): Device? {
        return getDevicesForPOS(posId = posId).run {

            // Only an explicit true counts as default. For example, with [drawer A (default
            // false), drawer B (default true)] the result is B; if neither were marked, the first
            // matching device in list order (A) would be returned.
            firstOrNull { it.category == category && it.config.defaultDevice == true }
                ?: firstOrNull { it.category == category }
        }
    }

    suspend fun findPrintersForProducer(
        posId: UUID,
        producer: Producer
    ): List<PrinterDevice> {
        // A printer matches when any of its production type settings carries the producer's id.
        // Settings without a production type are ignored, and cache order is kept.
        return (posCache.getOrNull(posId) ?: emptyList()).filter {
            it is PrinterDevice && it.config.productionTypeSettings.mapNotNull { setting ->
                setting.productionType?.id
            }.contains(producer.id)
        }.map {
            (it as PrinterDevice)
        }
    }

    suspend fun findPrinterForPos(posId: UUID): PrinterDevice? {
        // Unlike findDeviceForPOSByCategory, this filters by the PrinterDevice type rather than by
        // category, and then applies the same default-first rule.
        return (posCache.getOrNull(posId) ?: emptyList()).filter { device ->
            device is PrinterDevice
        }.run {
            firstOrNull { it.config.defaultDevice == true } ?: firstOrNull()
        } as? PrinterDevice
    }

    /**
     * Resolves the API POS, initializes the device with the converted Pos, and only then appends
     * the device to the POS's cached list. The list is appended to, not deduplicated.
     */
    suspend fun initPosDevice(device: Device, posId: UUID) {
        val posClass = cloud.apiv3.model.Pos::class

        // use the cached Pos if Pos objects are cached, otherwise load it and put it into the cache
        val cachedPos = if (posNext.objectsToCache.containsKey(posClass)) {
            // A cached entry that is not an API Pos casts to null and falls through to the
            // database lookup below.
            posNext.objectsToCache[posClass]?.getOrNull(posId) as? cloud.apiv3.model.Pos
        } else {
            null
        }
        // A POS loaded from the database is written back into the shared object cache only when
        // Pos objects are cached at all. A POS missing from both places ends in a NextException.
        val apiPos = cachedPos ?: PosDao.getById(posId, posNext.masterDataDatabase)?.also { computed ->
            if (posNext.objectsToCache.containsKey(posClass)) {
                posNext.objectsToCache[posClass]?.put(posId, computed)
            }
        } ?: throw NextException(
            "Entry with $posId not found in table ${PosDao.tableName}",
            MessageKey.GENERAL_ERROR
        )

        val pos: Pos = Pos.fromApiv3(apiPos, posNext)
        device.init(pos, posNext)

        posCache.set(posId, (posCache.getOrNull(posId) ?: emptyList()) + device)
    }

    fun openCashDrawerAsync(
        posId: UUID
    ) {
        // Fire-and-forget: each call creates its own scope that nothing else tracks, so the caller
        // never learns the outcome beyond the warning log.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            openCashDrawerSync(posId)
        }
    }

    suspend fun openCashDrawerSync(posId: UUID) {
        // A POS without a cash drawer is silently ignored.
        val cashDrawer = CashDrawerDevice.findCashDrawerDevice(posNext, posId) ?: return
        val result = runCatching { cashDrawer.openCashDrawer() }

        if (result.isFailure) {
            logger.warn("Failed to open cash drawer", result.exceptionOrNull())
        }
    }

    suspend fun queryCashDrawerState(posId: UUID): CashDrawerState {
        val cashDrawer = CashDrawerDevice.findCashDrawerDevice(posNext, posId)

        // A missing drawer, a null answer and a thrown exception all collapse to NOT_PROVIDED.
        return runCatching { cashDrawer?.queryCashDrawerState() }.getOrNull()
            ?: CashDrawerState.NOT_PROVIDED
    }

    suspend fun queryPaperStatus(posId: UUID): PaperStatus {
        // queryPaperStatus returns a Result, so a failed query, like a missing printer, yields
        // NOT_PROVIDED.
        return findPrinterForPos(posId)?.let { printer ->
            printer.queryPaperStatus().getOrNull()
        } ?: PaperStatus.NOT_PROVIDED
    }

    suspend fun removeDeviceFromCache(device: Device, posId: UUID) {
        // List minus removes only the first element equal to the device, leaving any later
        // duplicate in place.
        posCache.set(posId, (posCache.getOrNull(posId) ?: emptyList()) - device)
    }

    fun printAsync(
        posId: UUID,
        printObject: PrintObject,
        considerAutomaticPrinting: Boolean,
        afterPrint: (Boolean) -> Unit = {}
    ) {
        // afterPrint receives true whenever printSync returned success, which also covers the
        // cases where nothing was physically printed.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            afterPrint(printSync(posId, printObject, considerAutomaticPrinting).isSuccess)
        }
    }

    /**
     * Order: look up the printer, apply the automatic-printing gate, render the object to base64,
     * and hand the image to the listener. Only a listener answer of exactly true, together with an
     * existing printer, leads to printing.
     */
    suspend fun printSync(
        posId: UUID,
        printObject: PrintObject,
        considerAutomaticPrinting: Boolean
    ): Result<Unit> {
        val printer = findPrinterForPos(posId)

        if (considerAutomaticPrinting) {
            // A missing listener gives null, which is not true, so automatic printing is treated
            // as disabled. For example, considerAutomaticPrinting = true with no
            // automaticPrintListener returns a failure.
            val isAutoPrintingEnabled = automaticPrintListener?.onRequest(posId) == true

            if (!isAutoPrintingEnabled) {
                logger.warn("Automatic Printing disabled")
                return Result.failure(
                    NextException(
                        message = "Automatic printing disabled",
                        messageKey = MessageKey.GENERAL_ERROR
                    )
                )
            }
        }

        val renderedImage = PrintNextRendererHelper.renderBase64(posNext, printObject)
        val preProductionCallback = printerListener?.onPrint(
            posId = posId,
            base64Image = renderedImage
        )

        // A null or false callback, or no printer, still ends as success. Rendering has already
        // happened at this point even when there is no printer.
        if (preProductionCallback != true || printer == null) {
            return Result.success(Unit)
        }

        return printer.print(printObject)
    }

    suspend fun printSync(
        posId: UUID,
        text: String,
        considerAutomaticPrinting: Boolean
    ): Result<Unit> {
        val printer = findPrinterForPos(posId)

        if (considerAutomaticPrinting) {
            val isAutoPrintingEnabled = automaticPrintListener?.onRequest(posId) == true

            if (!isAutoPrintingEnabled) {
                logger.warn("Automatic Printing disabled")
                return Result.failure(
                    NextException(
                        message = "Automatic printing disabled",
                        messageKey = MessageKey.GENERAL_ERROR
                    )
                )
            }
        }

        // The text variant renders the plain string directly, without the posNext-aware helper
        // used for print objects.
        val renderedImage = PrintNextRenderer.renderBase64(text)
        val preProductionCallback = printerListener?.onPrint(
            posId = posId,
            base64Image = renderedImage
        )

        if (preProductionCallback != true || printer == null) {
            return Result.success(Unit)
        }

        return printer.print(text)
    }

    suspend fun setSignalLightState(posId: UUID, signalLightState: SignalLightState) {
        val signalLight = SignalLightDevice.findSignalLightDevice(posNext, posId)

        // With no signal light configured every branch is a no-op, because of the safe calls.
        when (signalLightState) {
            SignalLightState.OFF -> {
                signalLight?.disable()
            }

            SignalLightState.OK -> {
                signalLight?.enableOK()
            }

            SignalLightState.WARNING -> {
                signalLight?.enableWarning()
            }

            SignalLightState.ERROR -> {
                signalLight?.enableError()
            }
        }
    }

    suspend fun performPaymentTerminalAction(
        posId: UUID,
        type: PaymentTerminalActionType,
        param: String?,
        print: Boolean = true
    ) {
        // The terminal can be null. Every branch uses a safe call, so processingResult is null and
        // the method returns quietly when the POS has no terminal.
        val paymentTerminalDevice = CreditAuthorizationTerminalDevice.findCreditAuthorizationTerminalDevice(posNext, posId)

        val processingResult = when (type) {
            PaymentTerminalActionType.END_OF_DAY -> {
                paymentTerminalDevice?.runEndOfDay()
            }

            PaymentTerminalActionType.DIAGNOSIS -> {
                paymentTerminalDevice?.runDiagnosis(
                    param = param ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                )
            }

            PaymentTerminalActionType.REPEAT_RECEIPT -> {
                paymentTerminalDevice?.runRepeatReceipt()
            }

            PaymentTerminalActionType.INITIALIZATION -> {
                paymentTerminalDevice?.runInitialization()
            }

            PaymentTerminalActionType.CONFIGURATION -> {
                paymentTerminalDevice?.runConfiguration()
            }

            PaymentTerminalActionType.MAINTENANCE -> {
                paymentTerminalDevice?.runMaintenance(
                    param = param ?: throw NextException(
                        "No value was present for type ${String::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                )
            }

            PaymentTerminalActionType.EBT_BALANCE_CASH -> {
                paymentTerminalDevice?.runEbtBalanceCash()
            }

            PaymentTerminalActionType.EBT_BALANCE_FOOD_STAMP -> {
                paymentTerminalDevice?.runEbtBalanceFoodStamp()
            }

            PaymentTerminalActionType.ABORT_CURRENT_PROCESS -> {
                // The abort result is mapped to an empty list so that this branch yields a result
                // of the same shape as the document-producing branches, with nothing to print.
                paymentTerminalDevice?.abortCurrentProcess()?.mapOrError { emptyList() }
            }
        }

        processingResult?.run {
            // On success the documents are printed on a separate IO scope so the caller does not
            // wait for the printer. On failure the exception is rethrown wrapped in a
            // NextException.
            toResult().onSuccess { printDocuments ->
                if (print) {
                    CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
                        this@DeviceManager.printPaymentDocuments(printDocuments, posId)
                    }
                }
            }.exceptionOrNull()?.run {
                throw NextException(MessageKey.GENERAL_ERROR, this)
            }
        }
    }

    suspend fun sendScannerCommand(posId: UUID, scannerCommand: ControllableScannerCommand) {
        val scannerDevice = ScannerDevice.findScannerDevice(
            posNext = posNext,
            posId = posId
        )

        // Only a SerialBarcodeReader accepts these commands. Any other scanner type, or no scanner
        // at all, makes the call a no-op.
        if (scannerDevice !is SerialBarcodeReader) {
            return
        }

        when (scannerCommand) {
            ControllableScannerCommand.ENABLE_SCAN -> {
                scannerDevice.enableScan()
            }

            ControllableScannerCommand.DISABLE_SCAN -> {
                scannerDevice.disableScan()
            }

            ControllableScannerCommand.BEEP_SUCCESS -> {
                scannerDevice.beepSuccess()
            }

            ControllableScannerCommand.BEEP_ERROR -> {
                scannerDevice.beepError()
            }
        }
    }

    /**
     * Builds the complete device list for one POS and stores it in a single step. Devices for
     * categories outside the approved list are skipped with a warning, and devices whose type
     * cannot be resolved are logged and left out.
     */
    suspend fun initPosDevices(posId: UUID) {
        val approvedDeviceCategories = listOf(
            Device.Category.CREDIT_AUTHORIZATION_TERMINAL,
            Device.Category.PRINTER,
            Device.Category.CASH_DRAWER,
            Device.Category.SIGNAL_LIGHT,
            Device.Category.BARCODE_READER
        )

        // If no POS is found, or there is no active profile, the method returns without touching
        // the cache, so any existing entry for that POS stays as it was.
        val pos = posNext.whenContains(cloud.apiv3.model.Pos::class) {
            Pos.dao.getById(posId, posNext.masterDataDatabase)
        }?.let {
            Pos.apiConverter(it, posNext, false)
        } ?: return

        val activePosProfile = activePosProfileListener?.getActivePosProfile(
            posId = posId,
            posNext = posNext
        ) ?: return

        val devices = mutableListOf<Device>()

        activePosProfile.deviceProfileConfigurations.forEach {
            if (it.deviceCategory !in approvedDeviceCategories) {
                logger.warn("not initializing device for non-implemented device category: ${it.deviceCategory}")

                return@forEach
            }

            val device = it.initDevice(posNext, pos, cashDrawerStateListener)

            if (device == null) {
                logger.error("Type for device not found. Will not be initialized.")
            } else {
                devices.add(device)
            }
        }

        // put replaces the whole list, unlike initPosDevice, which appends. Devices already cached
        // for this POS are not closed here, which is why reInitPosDevices closes them first.
        posCache.put(pos.id, devices)
    }

    /**
     * A null posId means every device of every POS. A close failure is logged and the loop moves
     * on to the next device.
     */
    suspend fun closeDevices(posId: UUID? = null) {
        val devices = if (posId == null) {
            posCache.asMap().values.flatten()
        } else {
            posCache.getOrNull(posId) ?: emptyList()
        }

        devices.forEach { device ->
            runCatching {
                device.close()
            }.onFailure { error ->
                logger.warn("Failed to close device ${device::class.simpleName}", error)
            }
        }
    }

    /**
     * Behaves the same as closeDevices() with no argument.
     */
    suspend fun closeAllDevices() {
        posCache.asMap().values.flatten().forEach { device ->
            runCatching { device.close() }.onFailure { error ->
                logger.warn("Failed to close device ${device::class.simpleName}", error)
            }
        }
    }

    suspend fun reInitPosDevices() {
        // Devices must be closed before invalidating, because afterwards the cached device objects
        // can no longer be reached to close them.
        closeDevices()

        posCache.invalidateAll()
        posCacheInit()
    }

    /**
     * Per-POS counterpart: close, drop the entry, then rebuild it from the active profile.
     */
    suspend fun reInitPosDevices(posId: UUID) {
        closeDevices(posId)
        posCache.invalidate(posId)

        initPosDevices(posId)
    }

    override fun posCacheInvalidate(posId: UUID) {
        // Explicitly selects the PosCache implementation of this method.
        super<PosCache>.posCacheInvalidate(posId)
    }

    /**
     * No size or expiry is set on the builder, and both loaders produce no devices. Entries
     * therefore come only from initPosDevices, initPosDevice and removeDeviceFromCache.
     */
    override val posCache: PosCache.FallbackCache<UUID, List<Device>> =
        PosCache.FallbackCache(
            cache = caffeineBuilder<UUID, List<Device>>().build(),
            loadByKey = { _ -> emptyList() },
            loadAll = { emptyMap() }
        )
}
