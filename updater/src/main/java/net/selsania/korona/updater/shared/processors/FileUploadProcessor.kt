/*
 * Uploads a file or directory named by a proxy command from the application base directory to the
 * update proxy, reporting progress over the websocket session. The command's path is checked to
 * stay inside the base directory, and the command is optionally stored in CommandTable before any
 * network work starts. A POST request is then built: a regular file is sent as is, while a
 * directory is zipped on the fly into the request body. Progress messages move from zero towards
 * one half during the upload, and reach one half on success; failures are reported as progress
 * errors. After the upload attempt the stored command row is deleted, whatever the outcome.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.content.LocalFileContent
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.ChannelWriterContent
import io.ktor.http.isSuccess
import io.ktor.utils.io.jvm.javaio.toOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Duration
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.reflect.KClass
import kotlinx.coroutines.launch
import net.selsania.korona.update.Progress
import net.selsania.korona.update.enums.CommandProcessingState
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestFileUpload
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate
import net.selsania.korona.updater.shared.client.httpClientUploader
import net.selsania.korona.updater.shared.client.utils.uploadTracker
import net.selsania.korona.updater.shared.db.entities.CommandTable
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.isNotChildOf
import net.selsania.korona.updater.shared.utils.sendProgressError
import net.selsania.korona.updater.shared.utils.sendServiceMessage

/**
 * The cmdKClass default ties this processor to RequestFileUpload commands.
 */
class FileUploadProcessor(override val cmdKClass: KClass<RequestFileUpload> = RequestFileUpload::class) : IProxyMessageProcessor<RequestFileUpload> {
  override suspend fun process(cmd: RequestFileUpload, ctx: UpdateServiceExecutionContext, ws: DefaultClientWebSocketSession, saveForRetry: Boolean) {
    val path = ctx.appBaseDir.resolve(cmd.file)
    // A path that escapes the base directory returns before the command is saved, so nothing is
    // stored or deleted for it.
    if (path.isNotChildOf(ctx.appBaseDir)) {
      LOG.error("Invalid file path! -> ${cmd.file}")
      return
    }

    if(saveForRetry) {
      CommandTable.toDao(cmd).save()
    }

    httpClientUploader(ctx).use { httpClient ->
      try {
        val progressRequest = HttpRequestBuilder().apply {
          method = HttpMethod.Post
          val updateProxyUrl = ctx.resolveCurrentUpdateProxyUrl()
          // The upload URL comes from the proxy URL with a trailing "/auth" dropped: a proxy path
          // of /api/auth becomes /api/upload/{cloudPosUid}/{commandId}. A port of -1 means the URL
          // has none, so null leaves the scheme's default port.
          url(updateProxyUrl.toURI().scheme, updateProxyUrl.host, if (updateProxyUrl.port == -1) null else updateProxyUrl.port, updateProxyUrl.path?.removeSuffix("/auth") + "/upload/${ctx.posConfig.cloudPosUid}/${cmd.commandId}")

          val fileToCpy = ctx.appBaseDir.resolve(cmd.file).toFile()
          if(fileToCpy.exists() && fileToCpy.canRead()) {
            when {
              fileToCpy.isFile -> {
                LOG.debug("Uploading file ${cmd.file}")
                setBody(LocalFileContent(fileToCpy))
              }
              fileToCpy.isDirectory -> {
                LOG.debug("Uploading compressed directory ${cmd.file}")
                // Streams the directory as a zip archive into the request body
                setBody(ChannelWriterContent(
                  {
                    // Only regular files become entries, so empty directories are absent from the
                    // archive. Entry names are relative to the uploaded directory and use forward
                    // slashes. Closing the zip stream writes the archive's end and closes the body
                    // channel.
                    ZipOutputStream(toOutputStream()).use { zip ->
                      fileToCpy.walkTopDown().filter { it.isFile }.forEach { entry ->
                        zip.putNextEntry(ZipEntry(entry.relativeTo(fileToCpy).invariantSeparatorsPath))
                        entry.inputStream().use { it.copyTo(zip) }
                        zip.closeEntry()
                      }
                    }
                  },
                  ContentType.Application.Zip
                ))
              }
              else -> {
                    LOG.error("UploadProgressError: File ${cmd.file} is not a file or directory!")
                    sendProgressError(ws, "File ${cmd.file} is not a file or directory!", cmd, true)
                // This leaves the use block without sending a request, and the client is closed.
                // Execution then continues to the delete at the end of process.
                return@use
              }
            }
          } else {
            LOG.error("UploadProgressError: File ${cmd.file} not found or read protected!")
            sendProgressError(ws, "File ${cmd.file} not found or read protected!", cmd, true)
            return@use
          }

          header("ccId", cmd.ccId)

          // An initial progress of zero is sent before the request runs.
          sendServiceMessage(ws, ProgressUpdate(cmd.commandId, CommandProcessingState.IN_PROGRESS, Progress(BigDecimal.ONE, BigDecimal.ZERO), "Uploading...", cmd.ccId))

          var lastProgress = Instant.now()
          // Reports the upload progress of the request body to the proxy
          uploadTracker { bytesSentTotal, contentLength ->
            val now = Instant.now()
            LOG.debug("Uploading ${fileToCpy.name} to ${url.buildString()}: $bytesSentTotal/$contentLength bytes after ${Duration.between(lastProgress, now).toMillis()} ms")
            lastProgress = now
            // Upload progress fills only the first half of the scale. For example, 500 of 1000
            // bytes gives 0.5000, which becomes 0.25. An unknown or zero content length reports
            // zero.
            val uploaded = if (contentLength > 0) BigDecimal(bytesSentTotal).divide(BigDecimal(contentLength), 4, RoundingMode.HALF_UP).divide(BigDecimal(2)) else BigDecimal.ZERO
            // The tracker callback cannot suspend, so each progress message is sent from a
            // coroutine launched in the websocket session's scope.
            ws.launch {
              sendServiceMessage(ws, ProgressUpdate(cmd.commandId, CommandProcessingState.IN_PROGRESS, Progress(BigDecimal.ONE, uploaded), "Uploading...", cmd.ccId))
            }
          }
        }

        progressRequest.method = HttpMethod.Post
        val response = HttpStatement(progressRequest, httpClient).execute()

        if (response.status.isSuccess()) {
          LOG.debug("Uploading ${cmd.file} ...")
          // A value of 0.5 matches the top of the upload half of the scale.
          sendServiceMessage(ws, ProgressUpdate(cmd.commandId, CommandProcessingState.IN_PROGRESS, Progress(BigDecimal.ONE, BigDecimal("0.5")), "Client upload finished!", cmd.ccId))
          //Upload done and successfully
          LOG.debug("Successfully finished file upload command: {}!", cmd.commandId)
        } else {
          LOG.error("Command (${cmd.javaClass.simpleName}) failed to upload file (${cmd.file}) with status ${response.status}!")
          sendProgressError(ws, response.status.toString(), cmd, true)
        }
      } catch (e: Throwable) {
        LOG.error("UploadProgressError: Unknown exception!", e)
        // Only the exception's class name is sent to the proxy; the full stack trace goes to the
        // log.
        sendProgressError(ws, "${e::class.simpleName}!", cmd, true)
      }
    }

    // This runs after success, error responses, missing files and exceptions alike, so a row saved
    // for retry is removed once the attempt has finished.
    CommandTable.toDao(cmd).delete()
  }
}
