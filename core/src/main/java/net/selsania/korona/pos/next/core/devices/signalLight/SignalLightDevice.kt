/*
 * Defines signal lights that show OFF, OK, WARNING or ERROR, and a lookup that finds the light for
 * a POS. If a marker file exists in the working directory, the lookup builds and initializes a
 * Werma terminal light itself and keeps it in a companion-wide field. Otherwise it asks the
 * injected DeviceManager for the POS's signal-light device.
 */
package net.selsania.korona.pos.next.core.devices.signalLight

import cloud.apiv3.model.WithRevision
import java.nio.file.Files
import java.nio.file.Paths
import java.util.UUID
import kotlin.io.path.readText
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import cloud.apiv3.model.Pos as ApiPos

interface SignalLightDevice : Device {

    @Serializable
    enum class SignalLightState {
        OFF, OK, WARNING, ERROR
    }

    var signalState: SignalLightState

    suspend fun disable()
    suspend fun enableError()
    suspend fun enableWarning()
    suspend fun enableOK()

    val logger: Logger get() = LoggerFactory.getLogger(this::class.java)
    override val category: Device.Category get() = Device.Category.SIGNAL_LIGHT

    companion object {
        /**
         * This field is shared by every caller and every posId. Once set through the marker-file
         * path, it is returned for all later lookups without reloading.
         */
        var signalLightDevice: SignalLightDevice? = null
        suspend fun findSignalLightDevice(posNext: PosNext, posId: UUID): SignalLightDevice? {
            //search for werma terminal file
            Paths.get(".").resolve("werma_usb_signal_light.device").let { deviceFile ->
                if (Files.exists(deviceFile)) {
                    // Construction runs only while the field is null, so a pass that finds no POS
                    // or catches an exception is tried again on the next call.
                    if (signalLightDevice == null) {
                        try {
                            val dao = Pos.dao
                            // Resolves the API POS record from objectsToCache when that map holds
                            // an ApiPos cache, and from the master-data database otherwise.
                            val revision: WithRevision? = posNext.whenContains(ApiPos::class) {
                                // take the POS from the cache if present, otherwise load it and cache it
                                val cached = if (posNext.objectsToCache.containsKey(ApiPos::class)) {
                                    posNext.objectsToCache[ApiPos::class]
                                        ?.getOrNull(posId) as? ApiPos
                                } else {
                                    null
                                }
                                // On a cache miss, the DAO result is stored back only if an ApiPos
                                // cache exists and the result is non-null. Without that cache,
                                // every call reads the database.
                                cached ?: dao.getById(posId, posNext.masterDataDatabase).also { computed ->
                                    if (posNext.objectsToCache.containsKey(ApiPos::class)) {
                                        val storedCache = posNext.objectsToCache[ApiPos::class]
                                        if (storedCache != null && computed != null) {
                                            storedCache.put(posId, computed)
                                        }
                                    }
                                }
                            }
                            // The file text is trimmed, so a trailing newline is harmless, but it
                            // must exactly match a Port constant name because valueOf is
                            // case-sensitive. An unknown name throws and is logged below.
                            revision?.let { Pos.apiConverter(it as ApiPos, posNext, false) }?.let { pos ->
                                signalLightDevice = WermaTerminalSignalLight(
                                    DeviceConfiguration(
                                        port = DeviceConfiguration.Port.valueOf(deviceFile.readText().trim())
                                    ),
                                    false
                                )
                                (signalLightDevice as WermaTerminalSignalLight).init(pos, posNext)
                            }
                        } catch (e: Throwable) {
                            LoggerFactory.getLogger(this::class.java).error("Error initializing signal light device from static file", e)
                        }
                    }
                    // When the marker file exists, the DeviceManager is never consulted, even if
                    // this returns null.
                    return signalLightDevice
                }
            }

            // A registered device that is not a SignalLightDevice yields null through the safe
            // cast.
            val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
            return deviceManager.findDeviceForPOSByCategory(posId, Device.Category.SIGNAL_LIGHT) as? SignalLightDevice
        }
    }
}
