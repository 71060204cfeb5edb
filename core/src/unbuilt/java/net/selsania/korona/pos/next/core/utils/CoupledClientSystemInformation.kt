/*
 * Describes the client system coupled to a POS as a flat string map, combining environment values,
 * per-type master-data revisions and extra metadata. The constructor takes each value from the
 * POS's coupled system information, then from a JVM system property, then uses "unknown".
 * assembleRevisionMap builds the revision map by matching stored table names to the types in
 * objectsToStore. getInformation merges the fixed keys, revision entries and metadata into one
 * map.
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.model.Pos
import cloud.apiv3.model.WithRevision

import java.time.OffsetDateTime

import kotlin.reflect.KClass

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.store.dao.masterdata.RevisionsDao
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.toStudioRevisionEntry
import net.selsania.korona.pos.next.core.utils.extensions.apiv3.toTableName

class CoupledClientSystemInformation(pos: Pos, val revisions: Map<KClass<out WithRevision>, Long>) {

    companion object {
        const val POS_NEXT_NAME = "pos.next.name"
        const val POS_NEXT_VERSION = "pos.next.version"
        const val POS_NEXT_JAVA_VERSION = "pos.next.java.version"
        const val POS_NEXT_JAVA_VENDOR = "pos.next.java.vendor"
        const val POS_NEXT_OS_NAME = "pos.next.os.name"
        const val POS_NEXT_OS_VERSION = "pos.next.os.version"
        const val POS_NEXT_CLIENT_IP = "pos.next.client.ip"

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
                POS_NEXT_CLIENT_IP to posNextClientIp,
            )
        }

        /**
         * Revisions whose table name matches no type in objectsToStore are dropped. If two types
         * share a table name, associateBy keeps the last one.
         */
        fun assembleRevisionMap(posNext: PosNext): Map<KClass<out WithRevision>, Long> {
            val revisions = RevisionsDao.getAllRevisions(posNext.masterDataDatabase)
            val revisionTableName = posNext.objectsToStore.associateBy { toTableName(it) }

            return revisions.mapNotNull { (tableName, revision) ->
                revisionTableName[tableName]?.let { it to revision }
            }.toMap()
        }
    }

    private val posNextName: String
    private val posNextVersion: String
    private val posNextJavaVersion: String
    private val posNextJavaVendor: String
    private val posNextOsName: String
    private val posNextOsVersion: String
    private val posNextClientIp: String

    /**
     * A null info map or a missing key falls through to the next source for that value.
     */
    init {
        val info = pos.coupledClientSystemInformation

        // Name and client IP have no system-property fallback, so they become "unknown" when the
        // POS gives no value.
        posNextName = info?.get(POS_NEXT_NAME) ?: "unknown"
        posNextVersion = info?.get(POS_NEXT_VERSION) ?: System.getProperty("pos.next.version") ?: "unknown"
        posNextJavaVersion = info?.get(POS_NEXT_JAVA_VERSION) ?: System.getProperty("java.version") ?: "unknown"
        posNextJavaVendor = info?.get(POS_NEXT_JAVA_VENDOR) ?: System.getProperty("java.vendor") ?: "unknown"
        posNextOsName = info?.get(POS_NEXT_OS_NAME) ?: System.getProperty("os.name") ?: "unknown"
        posNextOsVersion = info?.get(POS_NEXT_OS_VERSION) ?: System.getProperty("os.version") ?: "unknown"
        posNextClientIp = info?.get(POS_NEXT_CLIENT_IP) ?: "unknown"
    }

    /**
     * Each later plus overwrites equal keys, so revision entries and the two metadata keys take
     * precedence over the fixed keys.
     */
    fun getInformation(): Map<String, String> {
        return fillDefaults(
            this.posNextName, this.posNextVersion, this.posNextJavaVersion, this.posNextJavaVendor,
                this.posNextOsName, this.posNextOsVersion, this.posNextClientIp
        ).plus(
            revisions.mapNotNull { (revisionClass, revision) ->
                revisionClass.toStudioRevisionEntry()?.let { it to revision.toString() }
            }
        ).plus(
            mapOf(
                "masterdata.updatetime" to OffsetDateTime.now().toString(),
                "application.version" to System.getProperty("pos.next.version", "unspecified")
            )
        )
    }
}
