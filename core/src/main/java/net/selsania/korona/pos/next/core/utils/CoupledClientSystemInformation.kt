package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.model.Pos
import cloud.apiv3.model.WithRevision
import java.time.OffsetDateTime
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.store.dao.masterData.RevisionsDao
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.toStudioRevisionEntry
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.toTableName
import kotlin.reflect.KClass

/**
 * Represents information and details regarding a coupled client POS system.
 * This class handles assembling various attributes such as the system's client information,
 * current versions of different components, and their relation to stored revisions.
 */
class CoupledClientSystemInformation(pos: Pos, val revisions: Map<KClass<out WithRevision>, Long>) {

    /**
     * Values reported by the coupled client take precedence. Name and client IP have no local
     * fallback, so they are "unknown" unless the Pos supplies them.
     */
    private val posNextName = pos.coupledClientSystemInformation?.get(POS_NEXT_NAME) ?: "unknown"
    /**
     * Fallback order is the coupled client's value, then this JVM's system property, then
     * "unknown".
     */
    private val posNextVersion =
        pos.coupledClientSystemInformation?.get(POS_NEXT_VERSION) ?: System.getProperty(POS_NEXT_VERSION)
        ?: "unknown"
    private val posNextJavaVersion =
        pos.coupledClientSystemInformation?.get(POS_NEXT_JAVA_VERSION) ?: System.getProperty("java.version") ?: "unknown"
    private val posNextJavaVendor =
        pos.coupledClientSystemInformation?.get(POS_NEXT_JAVA_VENDOR) ?: System.getProperty("java.vendor") ?: "unknown"
    private val posNextOsName =
        pos.coupledClientSystemInformation?.get(POS_NEXT_OS_NAME) ?: System.getProperty("os.name") ?: "unknown"
    private val posNextOsVersion =
        pos.coupledClientSystemInformation?.get(POS_NEXT_OS_VERSION) ?: System.getProperty("os.version") ?: "unknown"
    private val posNextClientIp = pos.coupledClientSystemInformation?.get(POS_NEXT_CLIENT_IP) ?: "unknown"

    companion object {
        const val POS_NEXT_NAME = "pos.next.name"
        const val POS_NEXT_VERSION = "pos.next.version"
        const val POS_NEXT_JAVA_VERSION = "pos.next.java.version"
        const val POS_NEXT_JAVA_VENDOR = "pos.next.java.vendor"
        const val POS_NEXT_OS_NAME = "pos.next.os.name"
        const val POS_NEXT_OS_VERSION = "pos.next.os.version"
        const val POS_NEXT_CLIENT_IP = "pos.next.client.ip"

        /**
         * Assembles a map of revision numbers from the given PosNext object.
         *
         * @param posNext The source containing revision information to be processed.
         * @return A map where keys are classes that implement WithRevision and values are their corresponding revision numbers.
         */
        fun assembleRevisionMap(
            posNext: PosNext,
        ): Map<KClass<out WithRevision>, Long> {
            // Only tables present in the revisions store can appear in the result, so a stored
            // type without a revision row gets no entry.
            val dbRevisions = RevisionsDao.getAllRevisions(posNext.masterDataDatabase)
            // If two stored types resolve to the same table name, associateBy keeps the last one,
            // and the revision is attributed to it alone.
            val tableNames = posNext.objectsToStore.associateBy {
                it.toTableName()
            }
            // Revision rows whose table name matches no type in objectsToStore are dropped rather
            // than failing.
            return dbRevisions.mapNotNull { (tableName, revision) ->
                tableNames[tableName]?.let { it to revision }
            }.toMap()
        }

        /**
         * Fills default values for a predefined set of keys based on the input parameters.
         *
         * @param posNextName The name of the POS-next client system.
         * @param posNextVersion The version of the POS-next application.
         * @param posNextJavaVersion The version of Java used by the POS-next application.
         * @param posNextJavaVendor The vendor of the Java Runtime Environment.
         * @param posNextOsName The name of the operating system.
         * @param posNextOsVersion The version of the operating system.
         * @param posNextClientIp The IP address of the POS-next client.
         * @return A map containing the default key-value pairs for the system information.
         */
        fun fillDefaults(
            posNextName: String,
            posNextVersion: String,
            posNextJavaVersion: String,
            posNextJavaVendor: String,
            posNextOsName: String,
            posNextOsVersion: String,
            posNextClientIp: String
        ): Map<String, String> {
            return mapOf(
                POS_NEXT_NAME to posNextName,
                POS_NEXT_VERSION to posNextVersion,
                POS_NEXT_JAVA_VERSION to posNextJavaVersion,
                POS_NEXT_JAVA_VENDOR to posNextJavaVendor,
                POS_NEXT_OS_NAME to posNextOsName,
                POS_NEXT_OS_VERSION to posNextOsVersion,
                POS_NEXT_CLIENT_IP to posNextClientIp
            )
        }
    }

    /**
     * Retrieves the aggregated information about POS (Point of Sale) client systems, masterdata, and application versions.
     *
     * @return A map where keys are strings representing system attributes (e.g., POS Next name, version, Java version, etc.),
     *         masterdata revision details, and application versioning information, and values are the respective data values.
     */
    fun getInformation(): Map<String, String> {
        // Map plus lets later maps win on a key clash, so revision entries and the two trailing
        // keys override the defaults.
        return fillDefaults(
            posNextName = posNextName,
            posNextVersion = posNextVersion,
            posNextJavaVersion = posNextJavaVersion,
            posNextJavaVendor = posNextJavaVendor,
            posNextOsName = posNextOsName,
            posNextOsVersion = posNextOsVersion,
            posNextClientIp = posNextClientIp,
        ) + revisions.mapNotNull { (revisionVariable, revisionValue) ->
            revisionVariable.toStudioRevisionEntry()?.to(revisionValue.toString())
        } + mapOf(
            "masterdata.updatetime" to OffsetDateTime.now().toString(),
            "application.version" to System.getProperty("pos.next.version", "unspecified")
        )
    }
}
