/*
 * Two Ktor route handlers render a print preview from the request body and answer with a PNG image
 * wrapped in a PrintPreview. Each reads the "usePrintTemplate" query parameter. It then either
 * wraps the body in a CustomPrint and renders it through PrintNextRendererHelper with
 * Bootstrap.posNext, or passes the body straight to PrintNextRenderer. Anything thrown while
 * reading, rendering or responding is caught by runCatching and answered with status 400 and a
 * FailedServiceResponse built from the exception's key and message.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.utils.PrintNextRendererHelper
import net.selsania.korona.pos.next.core.utils.extensions.key
import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.model.app.message.PrintPreview
import net.selsania.korona.pos.next.print.next.PrintNextRenderer
import net.selsania.korona.pos.next.print.next.models.general.CustomPrint

/**
 * Kotlin's toBoolean is true only for "true" in any letter case, so "?usePrintTemplate=TRUE" keeps
 * the template while "?usePrintTemplate=yes" turns it off.
 */
internal suspend fun RoutingContext.printPreviewRoute() {
    // The print template is used unless "usePrintTemplate" is explicitly false
    val useHelper = call.queryParameters["usePrintTemplate"]?.toBoolean() ?: true

    runCatching {
        val image = if (useHelper) {
            PrintNextRendererHelper.renderByteArray(
                Bootstrap.posNext,
                CustomPrint(call.receiveText())
            )
        } else {
            PrintNextRenderer.render(call.receiveText())
        }

        // The respond call sits inside runCatching, so a failure while sending the preview also
        // reaches onFailure.
        call.respond(
            PrintPreview(
                Image(
                    image,
                    with(EnumWrapper) { Image.TypeEnum.PNG.wrap() }
                )
            )
        )
    }.fold(
        onSuccess = {
            call.respond(HttpStatusCode.OK)
        },

        onFailure = {
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(
                FailedServiceResponse(
                    it.key(),
                    it.message
                )
            )
        }
    )
}

suspend fun RoutingContext.handlePrintPreview() {
    // The print template is used unless the parameter is given and not "true"
    val usePrintTemplate = call.queryParameters["usePrintTemplate"]?.toBoolean() ?: true

    runCatching {
        val base64Encoded = if (usePrintTemplate) {
            PrintNextRendererHelper.renderByteArray(
                posNext = Bootstrap.posNext,
                printObject = CustomPrint(call.receiveText()),
            )
        } else {
            // Without the template, the raw request body is handed to the renderer as html.
            PrintNextRenderer.render(
                html = call.receiveText(),
            )
        }

        // The PNG type tag is built explicitly from the enum's name, an array holding PNG as its
        // only allowed value, and the enum class.
        val image = Image(
            type = EnumWrapper(
                Image.TypeEnum.PNG.name,
                arrayOf(Image.TypeEnum.PNG),
                Image.TypeEnum::class,
            ),
            data = base64Encoded,
        )

        call.respond(PrintPreview(image))
    }.onSuccess {
        call.respond(HttpStatusCode.OK)
    }.onFailure { exception ->
        call.respond(
            HttpStatusCode.BadRequest,
            FailedServiceResponse(
                cause = exception.key(),
                debugMessage = exception.message,
            ),
        )
    }
}
