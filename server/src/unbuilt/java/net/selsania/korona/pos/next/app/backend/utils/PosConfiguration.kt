/*
 * Resolves, for one POS id, its active POS profile and the full configuration message sent to that
 * POS. Both functions repeat one read-through cache step: look the entity up in
 * Bootstrap.posNext.objectsToCache under its class and id, and otherwise load it through its DAO
 * from masterDataDatabase and store a non-null result back; each step except the layout lookup
 * runs inside whenContains for the entity's class. The POS record is loaded and converted first,
 * and every other entity is reached through the references it holds. The active profile id comes
 * from the live WebsocketPos session and is compared with the POS's default profile so the same
 * profile is not loaded twice.
 */
package net.selsania.korona.pos.next.app.backend.utils

import cloud.apiv3.model.CustomerDisplayConfiguration
import cloud.apiv3.model.OrganizationalUnit
import cloud.apiv3.model.PosPageLayoutConfiguration
import cloud.apiv3.model.ScoConfiguration
import cloud.apiv3.store.dao.CustomerDisplayConfigurationDao
import cloud.apiv3.store.dao.OrganizationalUnitDao
import cloud.apiv3.store.dao.PosPageLayoutConfigurationDao
import cloud.apiv3.store.dao.PosProfileDao
import cloud.apiv3.store.dao.ScoConfigurationDao

import java.util.UUID

import kotlinx.uuid.toJavaUUID
import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toCustomerDisplayConfiguration
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toPosLayout
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toPosProfile
import net.selsania.korona.pos.next.app.backend.convert.postransaction.toScoConfiguration
import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifierOrNull
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosProfile
import net.selsania.korona.pos.next.model.core.MessageKey

import cloud.apiv3.model.Pos as ApiPos
import cloud.apiv3.model.PosProfile as ApiPosProfile

/**
 * Returns null when the POS record is not found or when no profile can be resolved from it;
 * conversion errors from toPosProfile are not caught here and reach the caller.
 */
fun getActivePosProfile(posId: UUID): PosProfile? {
    val posNext = Bootstrap.posNext
    val posDao = Pos.dao
    // Entries are taken from the object cache if present, otherwise loaded from the database and cached
    val posRevision: ApiPos? = posNext.whenContains(ApiPos::class) {
        // The cache is consulted only when a cache is registered for ApiPos, and the safe cast
        // turns an entry of another type into a miss, which then falls through to the database
        // load.
        val cached: ApiPos? = if (posNext.objectsToCache.containsKey(ApiPos::class)) {
            posNext.objectsToCache[ApiPos::class]?.getOrNull(posId) as? ApiPos
        } else null
        // On a miss the record is loaded by id; only a non-null result is written back, so an id
        // with no row is queried again on every call rather than cached as absent.
        cached ?: posDao.getById(posId, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(ApiPos::class)) {
                val storedCache = posNext.objectsToCache[ApiPos::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(posId, computed)
                }
            }
        }
    }
    // A null revision leaves posDto null, which makes the whole function return null.
    val posDto: Pos? = posRevision?.let { Pos.apiConverter(it, posNext, false) }

    val posProfile: PosProfile? = posDto?.let { pos ->
        val defaultNext = Bootstrap.posNext
        val defaultDao = PosProfileDao
        // A POS without a profile reference has no default profile; the later comparison then only
        // matters if the session names a profile.
        val defaultPosProfile: ApiPosProfile? = pos.posProfile?.id?.let { defaultPosProfileId ->
            defaultNext.whenContains(ApiPosProfile::class) {
                val cached: ApiPosProfile? = if (defaultNext.objectsToCache.containsKey(ApiPosProfile::class)) {
                    defaultNext.objectsToCache[ApiPosProfile::class]?.getOrNull(defaultPosProfileId) as? ApiPosProfile
                } else null
                cached ?: defaultDao.getById(defaultPosProfileId, defaultNext.masterDataDatabase).also { computed ->
                    if (defaultNext.objectsToCache.containsKey(ApiPosProfile::class)) {
                        val storedCache = defaultNext.objectsToCache[ApiPosProfile::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(defaultPosProfileId, computed)
                        }
                    }
                }
            }
        }

        // getOrNull lets a POS with no session entry yield a null id, unlike the index access used
        // in getPosConfiguration.
        val activePosProfileId: UUID? = WebsocketPos.getOrNull(posId)?.activePosProfile?.id?.toJavaUUID()

        // The session profile is loaded only when it names a profile other than the default.
        // Example: session id A and default id B load A, and if A has no row the result is null
        // rather than B; a null session id or one equal to B reuses the already loaded default.
        val profile: ApiPosProfile? = if (activePosProfileId != null && activePosProfileId != defaultPosProfile?.id) {
            val activeNext = Bootstrap.posNext
            val activeDao = PosProfileDao
            activeNext.whenContains(ApiPosProfile::class) {
                val cached: ApiPosProfile? = if (activeNext.objectsToCache.containsKey(ApiPosProfile::class)) {
                    activeNext.objectsToCache[ApiPosProfile::class]?.getOrNull(activePosProfileId) as? ApiPosProfile
                } else null
                cached ?: activeDao.getById(activePosProfileId, activeNext.masterDataDatabase).also { computed ->
                    if (activeNext.objectsToCache.containsKey(ApiPosProfile::class)) {
                        val storedCache = activeNext.objectsToCache[ApiPosProfile::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(activePosProfileId, computed)
                        }
                    }
                }
            }
        } else defaultPosProfile

        // The conversion gets the POS id and the shared posNext instance along with the profile.
        profile?.toPosProfile(posId, Bootstrap.posNext)
    }

    return posProfile
}

/**
 * Returns null when the POS record is not found; throws NextException when a referenced layout has
 * no row, or when the default or active profile lacks an id, name or number.
 */
fun getPosConfiguration(posId: UUID): PosConfiguration? {
    val posNext = Bootstrap.posNext
    val posDao = Pos.dao
    val posRevision: ApiPos? = posNext.whenContains(ApiPos::class) {
        val cached: ApiPos? = if (posNext.objectsToCache.containsKey(ApiPos::class)) {
            posNext.objectsToCache[ApiPos::class]?.getOrNull(posId) as? ApiPos
        } else null
        cached ?: posDao.getById(posId, posNext.masterDataDatabase).also { computed ->
            if (posNext.objectsToCache.containsKey(ApiPos::class)) {
                val storedCache = posNext.objectsToCache[ApiPos::class]
                if (storedCache != null && computed != null) {
                    storedCache.put(posId, computed)
                }
            }
        }
    }
    val pos: Pos? = posRevision?.let { Pos.apiConverter(it, posNext, false) }

    val posConfiguration: PosConfiguration? = pos?.let { p ->
        val posPageLayoutConfiguration: PosPageLayoutConfiguration? = p.layoutConfiguration?.let { layoutConf ->
            val layoutNext = Bootstrap.posNext
            // Unlike the other lookups, the layout lookup is not wrapped in whenContains and reads
            // the cache directly.
            val layoutId = layoutConf.id
            val layoutDao = PosPageLayoutConfigurationDao
            val cached: PosPageLayoutConfiguration? =
                if (layoutNext.objectsToCache.containsKey(PosPageLayoutConfiguration::class)) {
                    layoutNext.objectsToCache[PosPageLayoutConfiguration::class]?.getOrNull(layoutId) as? PosPageLayoutConfiguration
                } else null
            val layout: PosPageLayoutConfiguration? =
                cached ?: layoutDao.getById(layoutId, layoutNext.masterDataDatabase).also { computed ->
                    if (layoutNext.objectsToCache.containsKey(PosPageLayoutConfiguration::class)) {
                        val storedCache = layoutNext.objectsToCache[PosPageLayoutConfiguration::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(layoutId, computed)
                        }
                    }
                }
            // A layout reference that points to no row fails the whole call instead of leaving the
            // layout null, while an absent reference simply yields null.
            layout ?: throw NextException(
                "Entry with $layoutId not found in table ${layoutDao.tableName}",
                MessageKey.GENERAL_ERROR
            )
        }
        val defaultNext = Bootstrap.posNext
        val defaultDao = PosProfileDao
        // Same read-through lookup as for the POS, keyed by the profile id the POS references.
        val defaultPosProfile: ApiPosProfile? = p.posProfile?.id?.let { posProfileId ->
            defaultNext.whenContains(ApiPosProfile::class) {
                val cached: ApiPosProfile? = if (defaultNext.objectsToCache.containsKey(ApiPosProfile::class)) {
                    defaultNext.objectsToCache[ApiPosProfile::class]?.getOrNull(posProfileId) as? ApiPosProfile
                } else null
                cached ?: defaultDao.getById(posProfileId, defaultNext.masterDataDatabase).also { computed ->
                    if (defaultNext.objectsToCache.containsKey(ApiPosProfile::class)) {
                        val storedCache = defaultNext.objectsToCache[ApiPosProfile::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(posProfileId, computed)
                        }
                    }
                }
            }
        }

        // The session is fetched with index access here, so the session entry is expected to
        // exist; only its active profile may be absent.
        val activePosProfileId: UUID? = WebsocketPos[posId].activePosProfile?.id?.toJavaUUID()
        // Equal ids reuse the default without a second lookup. A null session id with a default
        // that has a non-null id goes to the else branch and yields null, so with no session
        // profile the active profile stays null rather than falling back to the default as
        // getActivePosProfile does.
        val activePosProfile: ApiPosProfile? = if (activePosProfileId == defaultPosProfile?.id) {
            defaultPosProfile
        } else {
            val activeNext = Bootstrap.posNext
            val activeDao = PosProfileDao
            activePosProfileId?.let { activeId ->
                activeNext.whenContains(ApiPosProfile::class) {
                    val cached: ApiPosProfile? = if (activeNext.objectsToCache.containsKey(ApiPosProfile::class)) {
                        activeNext.objectsToCache[ApiPosProfile::class]?.getOrNull(activeId) as? ApiPosProfile
                    } else null
                    cached ?: activeDao.getById(activeId, activeNext.masterDataDatabase).also { computed ->
                        if (activeNext.objectsToCache.containsKey(ApiPosProfile::class)) {
                            val storedCache = activeNext.objectsToCache[ApiPosProfile::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(activeId, computed)
                            }
                        }
                    }
                }
            }
        }
        val orgNext = Bootstrap.posNext
        val orgDao = OrganizationalUnitDao
        // The organizational unit reference itself is read without a null check; only its id is
        // optional, and the loaded unit supplies the valid alternative profiles.
        val organizationalUnit: OrganizationalUnit? = p.organizationalUnit.id?.let { ouid ->
            orgNext.whenContains(OrganizationalUnit::class) {
                val cached: OrganizationalUnit? = if (orgNext.objectsToCache.containsKey(OrganizationalUnit::class)) {
                    orgNext.objectsToCache[OrganizationalUnit::class]?.getOrNull(ouid) as? OrganizationalUnit
                } else null
                cached ?: orgDao.getById(ouid, orgNext.masterDataDatabase).also { computed ->
                    if (orgNext.objectsToCache.containsKey(OrganizationalUnit::class)) {
                        val storedCache = orgNext.objectsToCache[OrganizationalUnit::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(ouid, computed)
                        }
                    }
                }
            }
        }
        val displayNext = Bootstrap.posNext
        val displayDao = CustomerDisplayConfigurationDao
        // Optional reference: no id means no customer display configuration in the result.
        val customerDisplayConfiguration: CustomerDisplayConfiguration? =
            p.customerDisplayConfiguration?.id?.let { displayId ->
                displayNext.whenContains(CustomerDisplayConfiguration::class) {
                    val cached: CustomerDisplayConfiguration? =
                        if (displayNext.objectsToCache.containsKey(CustomerDisplayConfiguration::class)) {
                            displayNext.objectsToCache[CustomerDisplayConfiguration::class]?.getOrNull(displayId) as? CustomerDisplayConfiguration
                        } else null
                    cached ?: displayDao.getById(displayId, displayNext.masterDataDatabase).also { computed ->
                        if (displayNext.objectsToCache.containsKey(CustomerDisplayConfiguration::class)) {
                            val storedCache = displayNext.objectsToCache[CustomerDisplayConfiguration::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(displayId, computed)
                            }
                        }
                    }
                }
            }
        val scoNext = Bootstrap.posNext
        val scoDao = ScoConfigurationDao
        // Optional reference: no id means no SCO configuration in the result.
        val scoConfiguration: ScoConfiguration? = p.scoConfiguration?.id?.let { scoId ->
            scoNext.whenContains(ScoConfiguration::class) {
                val cached: ScoConfiguration? = if (scoNext.objectsToCache.containsKey(ScoConfiguration::class)) {
                    scoNext.objectsToCache[ScoConfiguration::class]?.getOrNull(scoId) as? ScoConfiguration
                } else null
                cached ?: scoDao.getById(scoId, scoNext.masterDataDatabase).also { computed ->
                    if (scoNext.objectsToCache.containsKey(ScoConfiguration::class)) {
                        val storedCache = scoNext.objectsToCache[ScoConfiguration::class]
                        if (storedCache != null && computed != null) {
                            storedCache.put(scoId, computed)
                        }
                    }
                }
            }
        }

        // Assembles the message from the converted POS and the entities resolved above; payment
        // method and organizational unit identifiers are copied straight from the POS model.
        PosConfiguration(
            posId = posId.toKotlinUUID(),
            posName = p.name,
            posNumber = p.number,
            defaultPaymentMethod = p.defaultPaymentMethod.let {
                Identifier(
                    id = it.id.toKotlinUUID(),
                    name = it.name,
                    number = it.number
                )
            },
            organizationUnit = p.organizationalUnit.let {
                Identifier(
                    id = it.id.toKotlinUUID(),
                    name = it.name,
                    number = it.number
                )
            },
            posLayoutConfiguration = try {
                // Layout conversion errors are logged and turned into null so the rest of the
                // configuration is still returned.
                posPageLayoutConfiguration?.toPosLayout()
            } catch (e: Exception) {
                logger.error("could not convert to pos layout", e)
                null
            },
            activePosProfile = try {
                // Profile conversion errors are handled the same way and leave the active profile
                // null in the message.
                activePosProfile?.toPosProfile(posId, Bootstrap.posNext)
            } catch (e: Exception) {
                logger.error("could not convert to pos profile", e)
                null
            },
            alternativePosProfiles = (organizationalUnit?.validAlternativePosProfiles ?: setOf())
                .mapNotNull { mr -> mr.toIdentifierOrNull() }.toMutableList().apply {
                    // Alternatives start from the unit's valid profiles, dropping any that
                    // toIdentifierOrNull rejects, then the default is appended and the active one
                    // removed. Example: alternatives X, Y with default D and active X give Y, D;
                    // when the active profile equals the default, D is appended and then removed
                    // again. The default is appended whether or not it is already in the list.
                    defaultPosProfile?.let {
                        // A default profile missing its id, name or number aborts the whole
                        // configuration with NextException instead of being skipped.
                        val id = it.id ?: throw NextException(
                            "No value was present for type ${UUID::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                        // Identifier takes the Kotlin UUID type, while the profile stores a Java
                        // UUID.
                        val kotlinId = id.toKotlinUUID()
                        val name = it.name ?: throw NextException(
                            "No value was present for type ${String::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                        val number = it.number ?: throw NextException(
                            "No value was present for type ${String::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                        this.add(
                            Identifier(
                                id = kotlinId,
                                name = name,
                                number = number
                            )
                        )
                    }
                    activePosProfile?.let {
                        // The active profile must also carry id, name and number, since all three
                        // form the Identifier used for removal.
                        val id = it.id ?: throw NextException(
                            "No value was present for type ${UUID::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                        val kotlinId = id.toKotlinUUID()
                        val name = it.name ?: throw NextException(
                            "No value was present for type ${String::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                        val number = it.number ?: throw NextException(
                            "No value was present for type ${String::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        )
                        // Removal uses Identifier equality and MutableList.remove, which drops
                        // only the first equal entry; if the active profile is not in the list
                        // nothing changes.
                        this.remove(
                            Identifier(
                                id = kotlinId,
                                name = name,
                                number = number
                            )
                        )
                    }
                }.toList(),
            customerDisplayConfiguration = customerDisplayConfiguration?.toCustomerDisplayConfiguration(),
            scoConfiguration = scoConfiguration?.toScoConfiguration(Bootstrap.posNext)
        )
    }

    // Null when the POS was not found; otherwise the assembled configuration.
    return posConfiguration
}
