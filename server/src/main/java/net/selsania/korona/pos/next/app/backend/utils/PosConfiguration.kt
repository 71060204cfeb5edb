/*
 * Builds the profile and the full configuration of one POS from entities resolved through
 * Bootstrap.posNext, keyed by the POS UUID. Both functions load the POS and its assigned profile,
 * then check the POS's websocket session for a profile switched at runtime, and use that one when
 * its id differs. getPosConfiguration also resolves layout, organizational unit, customer display
 * and SCO configuration, and assembles them into one PosConfiguration.
 */
package net.selsania.korona.pos.next.app.backend.utils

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
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCustomerDisplayConfiguration
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosLayout
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosProfile
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toScoConfiguration
import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifierOrNull
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.core.utils.extensions.resolveById
import net.selsania.korona.pos.next.core.utils.extensions.resolveByIdOrNull
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosConfiguration
import net.selsania.korona.pos.next.model.app.message.PosProfile
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Returns the profile that currently applies to the POS, converted for the client, or null when
 * the POS is unknown or neither an active nor an assigned profile is found.
 */
fun getActivePosProfile(posId: UUID): PosProfile? {
    // A missing POS yields null rather than an exception.
    val pos = Bootstrap.posNext.fromReferenceIdOrNull(posId, Pos) ?: return null
    val posProfile = pos.posProfile?.id?.let { posProfileId ->
        Bootstrap.posNext.resolveByIdOrNull(posProfileId, PosProfileDao)
    }
    // getOrNull allows a POS without a websocket session, in which case the assigned profile is
    // used.
    val activePosProfileId = WebsocketPos.getOrNull(posId)?.activePosProfile?.id?.toJavaUUID()
    // The profile is loaded again only when the session's id differs from the assigned one; a
    // failed lookup then gives null, with no fallback to the assigned profile.
    val activePosProfile = if (activePosProfileId != null && activePosProfileId != posProfile?.id) {
        Bootstrap.posNext.resolveByIdOrNull(activePosProfileId, PosProfileDao)
    } else posProfile

    return activePosProfile?.toPosProfile(posId, Bootstrap.posNext)
}

/**
 * Returns null only when the POS itself is unknown; unresolved references become null fields.
 */
fun getPosConfiguration(posId: UUID): PosConfiguration? {
    val pos = Bootstrap.posNext.fromReferenceIdOrNull(posId, Pos) ?: return null
    val layoutConfiguration = pos.layoutConfiguration?.let {
        // Uses resolveById, not the OrNull variant used for the other references here.
        Bootstrap.posNext.resolveById(it.id, PosPageLayoutConfigurationDao)
    }
    val posProfile = pos.posProfile?.id?.let { posProfileId ->
        Bootstrap.posNext.resolveByIdOrNull(posProfileId, PosProfileDao)
    }
    // Unlike getActivePosProfile, the session is read with indexed access instead of getOrNull.
    val activePosProfileId = WebsocketPos[posId].activePosProfile?.id?.toJavaUUID()
    // Differs from getActivePosProfile: with no active id in the session and an assigned profile
    // P, the let below yields null, so posProfile is null while P still appears among the
    // selectable profiles.
    val activePosProfile = if (activePosProfileId == posProfile?.id) {
        posProfile
    } else {
        activePosProfileId?.let {
            Bootstrap.posNext.resolveByIdOrNull(it, PosProfileDao)
        }
    }

    // organizationalUnit is dereferenced without a safe call, so the POS is expected to always
    // have one; its resolved entity supplies the alternative profiles below.
    val organizationalUnit = pos.organizationalUnit.id?.let { organizationalUnitId ->
        Bootstrap.posNext.resolveByIdOrNull(organizationalUnitId, OrganizationalUnitDao)
    }

    val customerDisplayConfiguration = pos.customerDisplayConfiguration?.id?.let { customerDisplayConfigurationId ->
        Bootstrap.posNext.resolveByIdOrNull(customerDisplayConfigurationId, CustomerDisplayConfigurationDao)
    }

    val scoConfiguration = pos.scoConfiguration?.id?.let { scoConfigurationId ->
        Bootstrap.posNext.resolveByIdOrNull(scoConfigurationId, ScoConfigurationDao)
    }

    return pos.let { nPos ->
        PosConfiguration(
            id = posId.toKotlinUUID(),
            name = nPos.name,
            number = nPos.number,
            defaultPaymentMethod = nPos.defaultPaymentMethod.let {
                // Built straight from the POS reference, without a DAO lookup.
                Identifier(id = it.id.toKotlinUUID(), name = it.name, number = it.number)
            },
            organizationalUnit = nPos.organizationalUnit.let {
                Identifier(id = it.id.toKotlinUUID(), name = it.name, number = it.number)
            },
            posLayout = try {
                // Conversion errors are caught so a broken layout only logs and leaves the field
                // null instead of failing the whole configuration.
                layoutConfiguration?.toPosLayout()
            } catch (e: Exception) {
                logger.error("could not convert to pos layout", e)
                null
            },
            posProfile = try {
                // Converts the active profile, not the assigned one; failures are logged and give
                // null.
                activePosProfile?.toPosProfile(posId, Bootstrap.posNext)
            } catch (e: Exception) {
                logger.error("could not convert to pos profile", e)
                null
            },
            // Alternative profiles of the organizational unit plus the default profile, without the active one
            selectablePosProfiles = buildList<Identifier> {
                // A missing unit gives no alternatives, and entries that toIdentifierOrNull cannot
                // convert are dropped.
                addAll((organizationalUnit?.validAlternativePosProfiles ?: emptySet()).mapNotNull {
                    it.toIdentifierOrNull()
                })
                // A null id, name or number throws NextException, which is not caught here and
                // aborts the whole build, unlike the conversions above.
                posProfile?.let {
                    add(
                        Identifier(
                            id = (it.id ?: throw NextException(
                                "No value was present for type ${UUID::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            )).toKotlinUUID(),
                            name = it.name ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            ),
                            number = it.number ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            )
                        )
                    )
                }
                activePosProfile?.let {
                    // Removal depends on Identifier equality with the entry added earlier; for
                    // example alternatives [A, B], assigned P and active B give [A, P].
                    remove(
                        Identifier(
                            id = (it.id ?: throw NextException(
                                "No value was present for type ${UUID::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            )).toKotlinUUID(),
                            name = it.name ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            ),
                            number = it.number ?: throw NextException(
                                "No value was present for type ${String::class.simpleName}.",
                                MessageKey.GENERAL_ERROR
                            )
                        )
                    )
                }
            },
            posCustomerDisplayConfiguration = customerDisplayConfiguration?.toCustomerDisplayConfiguration(),
            scoConfiguration = scoConfiguration?.toScoConfiguration(Bootstrap.posNext),
        )
    }
}
