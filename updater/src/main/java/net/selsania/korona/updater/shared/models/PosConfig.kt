/*
 * Holds a POS's cloud connection settings, built by fromFile from a Java properties file and
 * printed as pretty JSON by toString. fromFile sets the four required fields plus port and log
 * level, leaving appManifest, posName and posNumber null.
 */
package net.selsania.korona.updater.shared.models

import java.io.File
import java.io.FileInputStream
import java.net.URL
import java.util.Properties
import java.util.UUID

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

import net.selsania.korona.update.PosManifest
import net.selsania.korona.update.PosProperties
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.updater.shared.enums.UpdateServiceLogLevel
import net.selsania.korona.updater.shared.utils.prettyJson
import net.selsania.korona.updater.shared.utils.toBaseUrl

@Serializable
data class PosConfig(
	val cloudBaseUrl: String,
	val cloudAccountEmail: String,
	@Serializable(UUIDSerializer::class)
	val cloudPosUid: UUID,
	@Serializable(UUIDSerializer::class)
	val cloudAccountUid: UUID,
	val posBeanShellPort: Int = -1,
	val appManifest: PosManifest? = null,
	val updateServiceLogLevel: UpdateServiceLogLevel? = null,
	val posName: String? = null,
	val posNumber: String? = null,
) {
	override fun toString(): String {
		return prettyJson.encodeToString(this)
	}

	/**
	 * Carries over only the base URL, account email and account UID; the POS UID, port and
	 * optional fields are dropped.
	 */
	fun toPosProperties(): PosProperties {
		return PosProperties(cloudBaseUrl, cloudAccountEmail, cloudAccountUid)
	}

	companion object {
		fun fromFile(posProperties: File): PosConfig {
			val props = Properties()
			FileInputStream(posProperties).use { fis ->
				props.load(fis)
			}

			// A missing key becomes the text "null", so URL construction throws here, and
			// UUID.fromString below fails likewise.
			val fullWebUrl = URL(props["koronaPosCloudWebUrl"].toString())
			val baseUrl = fullWebUrl.toBaseUrl()

			val email = props["cloudAccountEmail"].toString()
			val posUid = UUID.fromString(props["cloudPosUid"].toString())
			val accountUid = UUID.fromString(props["cloudAccountUid"].toString())
			// Defaults to 9000 when absent, unlike the constructor's -1; non-numeric values throw
			// NumberFormatException.
			val beanShellPort = props.getProperty("beanShell.port", "9000").toInt()
			val loglevel = UpdateServiceLogLevel.from(props.getProperty("updateService.log.level", "").toString())

			return PosConfig(baseUrl, email, posUid, accountUid, beanShellPort, updateServiceLogLevel = loglevel)
		}
	}
}
