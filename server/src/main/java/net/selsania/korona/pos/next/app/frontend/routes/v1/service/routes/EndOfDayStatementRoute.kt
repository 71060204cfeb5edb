/*
 * Serves an end-of-day statement as a PNG print preview over Ktor. The handler checks the `source`
 * and `id` request parameters, then loads the statement either from the local archive database or
 * from the backoffice cloud API for the point of sale in the caller's session. A found statement
 * is rendered to a base64 image and returned inside a `PrintPreview`. Every failure path answers
 * 400, and an absent session throws instead.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import cloud.apiv3.client.getPointsOfSale
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.backend.utils.toUUIDOrNull
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.data.models.EndOfDayStatement
import net.selsania.korona.pos.next.core.data.store.dao.core.EndOfDayStatementArchiveDao
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.model.app.message.QuerySource
import net.selsania.korona.pos.next.model.core.MessageKey

internal suspend fun RoutingContext.respondEndOfDayStatement() {

    // Matching is on the exact enum name and is case-sensitive, so a missing or unrecognised value
    // yields null.
    val source = call.parameters["source"]?.let { sourceValue ->
        QuerySource.entries.firstOrNull { it.name == sourceValue }
    }

    // This rejection sends no body, unlike the other 400 responses below.
    if (source == null) {
        call.respond(HttpStatusCode.BadRequest)
        return
    }

    val endOfDayStatementId = call.parameters["id"].toUUIDOrNull()

    // Any null from the UUID conversion lands here, with a debug message explaining the rejection.
    if (endOfDayStatementId == null) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(
            FailedServiceResponse(
                cause = MessageKey.GENERAL_ERROR,
                debugMessage = "no end of day statement id provided"
            )
        )
        return
    }

    // Used as an expression, this `when` must cover every `QuerySource` entry, so adding an entry
    // requires a new branch.
    val statement: EndOfDayStatement? = when (source) {
        QuerySource.LOCAL -> {
            EndOfDayStatementArchiveDao.findOneById(
                endOfDayStatementId,
                Bootstrap.posNext.coreDatabase
            )
        }

        QuerySource.BACKOFFICE -> {
            val api = Bootstrap.posNext.cloudApiClient.getPointsOfSale()

            // Without a session, this throws `NextException` instead of responding.
            val session = posSession(call)
                ?: throw NextException(
                    "No value was present for type " + PosSession::class.simpleName + ".",
                    MessageKey.GENERAL_ERROR
                )

            // All statements for the session's point of sale are fetched, and a null response
            // becomes an empty list, which ends in "not found".
            val results = api
                .getPointOfSaleEndOfDayStatements(pointOfSaleId = session.posId.toString())
                ?.results
                .orEmpty()

            // The first result whose id equals the requested UUID is converted, and no match gives
            // null.
            results
                .firstOrNull { it.id == endOfDayStatementId }
                ?.let { EndOfDayStatement.fromApiv3(it, Bootstrap.posNext ) }
        }
    }

    if (statement != null) {
        val base64Image = PrintNextRendererHelper.renderBase64(statement, Bootstrap.posNext)
        val image = Image(
            data = base64Image,
            type = EnumWrapper(
                Image.TypeEnum.PNG.name,
                arrayOf(Image.TypeEnum.PNG),
                Image.TypeEnum::class
            )
        )

        val printPreview = PrintPreview(image = image)

        call.response.status(HttpStatusCode.OK)
        call.respond(printPreview)
        return
    }

    // Both sources share this response when the lookup finds nothing.
    call.response.status(HttpStatusCode.BadRequest)
    call.respond(
        FailedServiceResponse(
            cause = MessageKey.GENERAL_ERROR,
            debugMessage = "end of day statement not found"
        )
    )
}
