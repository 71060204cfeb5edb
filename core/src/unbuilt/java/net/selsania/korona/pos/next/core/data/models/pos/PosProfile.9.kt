/*
 * Defines a serializable point-of-sale profile model that adds no members of its own to
 * IdNumberNameModel; its companion object is the converter, handing each API profile, database and
 * fallback flag unchanged to createFromApiv3.
 */
package net.selsania.korona.pos.next.core.data.models.pos

import cloud.apiv3.store.dao.PosProfileDao
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import kotlinx.serialization.Serializable

/**
 * The body holds only the companion, so the name PosProfile alone can be passed wherever a
 * ReferenceConverter or Apiv3Converter for this model is expected.
 */
@Serializable
class PosProfile : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {

    // Converts between API profiles and local profiles, loading them through the profile DAO.
    companion object : ReferenceConverter<PosProfile, cloud.apiv3.model.PosProfile>(PosProfileDao, { it, database, useFallback ->
        createFromApiv3(it, database, useFallback)
    }), Apiv3Converter<PosProfile, cloud.apiv3.model.PosProfile>
}
