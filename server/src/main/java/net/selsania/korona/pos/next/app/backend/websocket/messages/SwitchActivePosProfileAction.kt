/*
 * Handles a websocket request to switch a POS to another profile. It resolves the requested
 * profile and accepts it only if it is the POS's own profile or one of its organizational unit's
 * alternatives. It then stores the profile in the POS's websocket session, reinitializes devices
 * and refreshes jobs, and finally pushes the new configuration to a subscribed POS. Failures are
 * reported through handleError and end the handler early.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import cloud.apiv3.model.ModelReference
import cloud.apiv3.store.dao.OrganizationalUnitDao
import cloud.apiv3.store.dao.PosDao
import cloud.apiv3.store.dao.PosProfileDao

import java.util.UUID

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toCoreReference
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.backend.utils.getPosConfiguration
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.JobManager
import net.selsania.korona.pos.next.core.utils.extensions.orElseThrow
import net.selsania.korona.pos.next.core.utils.extensions.resolveById
import net.selsania.korona.pos.next.core.utils.extensions.resolveByCoreReferenceOrNull
import net.selsania.korona.pos.next.model.app.message.EventType
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.SubscriptionUpdate
import net.selsania.korona.pos.next.model.app.message.SwitchActivePosProfileAction
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * The session is read once here and later copied, so the update keeps all its other fields.
 */
suspend fun SwitchActivePosProfileAction.handle(posId: UUID) {
    val websocketPosSession = WebsocketPos.get(posId)

    // A reference that does not resolve is reported and returns before any state changes.
    val posProfile = Bootstrap.posNext.resolveByCoreReferenceOrNull(
        this.posProfileReference.toCoreReference(),
        PosProfileDao
    ) ?: return run { handleError(this, NextException(MessageKey.POS_PROFILE_NOT_FOUND), posId) }

    // We need to verify that we allow that.
    val pos = Bootstrap.posNext.resolveById(posId, PosDao)
    val orgUnit = Bootstrap.posNext.resolveById(
        pos.organizationalUnit?.id.orElseThrow(),
        OrganizationalUnitDao
    )
    // For example, a POS with profile A whose unit lists B and C accepts only A, B or C. Null
    // entries are dropped, so a POS with no profile and no alternatives rejects every request.
    val availablePosProfiles: List<ModelReference> = buildList {
        add(pos.posProfile)
        addAll(orgUnit.validAlternativePosProfiles.orEmpty())
    }.filterNotNull()

    // Profiles are matched by id only.
    if (!availablePosProfiles.map { it.id }.contains(posProfile.id)) {
        handleError(this, NextException(MessageKey.POS_PROFILE_NOT_IN_ALTERNATIVES), posId)
        return
    }

    // Update session with new pos profile
    WebsocketPos.set(
        posId,
        posProfile.let {
            // Only the id, name and number of the resolved profile go into the session's
            // identifier.
            websocketPosSession.copy(
                activePosProfile = Identifier(
                    it.id.orElseThrow().toKotlinUUID(),
                    it.name.orElseThrow(),
                    it.number.orElseThrow()
                )
            )
        }
    )

    // The configuration is read after the session update, before devices and jobs are refreshed.
    val posConfiguration = getPosConfiguration(posId)

    // And now notify all devices of this new configuration.
    Bootstrap.posNext.get<DeviceManager>().reInitPosDevices(posId)

    Bootstrap.posNext.get<JobManager>().refreshJobsForPos(posId)

    // A missing configuration still lets devices and jobs refresh, but nothing is sent.
    if (posConfiguration == null) return

    // Send the new configuration if the POS is subscribed to it.
    WebsocketPos.sendSubscriptionUpdateIfSubscribed(
        posId,
        SubscriptionUpdate(
            contextId,
            with(EnumWrapper) { EventType.POS_CONFIGURATION.wrap() },
            posConfiguration
        )
    )
}
