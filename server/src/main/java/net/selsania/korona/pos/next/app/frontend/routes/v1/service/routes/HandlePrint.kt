/*
 * Serves a print request for the caller's POS session. It reads the request body as text, finds
 * the printer tied to that POS, and prints the text either wrapped in a CustomPrint template or as
 * raw text. A failure is answered with 400 and a FailedServiceResponse carrying the error's
 * message key, and a success with 200.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining

import kotlin.text.Charsets

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.utils.extensions.key
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.general.CustomPrint

import org.koin.java.KoinJavaComponent

internal suspend fun RoutingContext.handlePrint() {
  // Without a session posId no printer can be looked up, so the request fails before the body is
  // read.
  val posId = call.posSession()?.posId
    ?: throw NextException("No value was present for type ${PosSession::class.simpleName}.", MessageKey.GENERAL_ERROR)

  // A Content-Type without a charset falls back to UTF-8, and a malformed header becomes a 400
  // error.
  val charset = try {
    call.request.contentCharset() ?: Charsets.UTF_8
  } catch (ex: BadContentTypeFormatException) {
    throw BadRequestException("Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}", ex)
  }

  // The whole body is buffered into one string before printing starts.
  val print = call.receive<ByteReadChannel>().readRemaining().readText(charset)

  // Template printing is used unless the parameter is explicitly false
  val useTemplate = call.queryParameters["usePrintTemplate"]?.toBoolean() ?: true
  // The DeviceManager comes lazily from Koin under the posNext qualifier and is first used in
  // findPrinterForPos.
  val deviceManager: DeviceManager by KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, Bootstrap.posNext.qualifier)

  val printer = deviceManager.findPrinterForPos(posId)
  if (printer == null) {
    call.response.status(HttpStatusCode.BadRequest)
    call.respond(FailedServiceResponse(MessageKey.DEVICE_NOT_FOUND, "Printer not found"))
    return
  }

  // toBoolean is true only for "true" in any case, so usePrintTemplate=yes selects raw printing.
  val result =
    if (useTemplate) deviceManager.printSync(posId, CustomPrint(print), false)
    else deviceManager.printSync(posId, print, false)

  if (result.isSuccess) {
    call.respond(HttpStatusCode.OK)
  }

  // Only a failed Result holds an exception, so this branch and the 200 reply never both run.
  result.exceptionOrNull()?.also {
    call.response.status(HttpStatusCode.BadRequest)
    call.respond(FailedServiceResponse(it.key(), it.message))
  }
}
