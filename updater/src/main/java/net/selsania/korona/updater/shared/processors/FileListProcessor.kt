/*
 * Answers a file-list request with one page of entries found under a folder inside the application
 * base directory. FileListProcessor calls getFileListResponse and sends its result over the
 * WebSocket session. getFileListResponse checks the folder, walks it to a bounded depth and
 * filters names by an optional regex. It then sorts the entries with sortedByCmd, splits them into
 * pages and nests the chosen page under the requested directory's own entry. Failures are logged,
 * and no response is sent.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KClass
import net.selsania.korona.update.enums.SortBy
import net.selsania.korona.update.enums.SortDirection
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestFileList
import net.selsania.korona.update.serviceproxycommunication.service.FileListResponse
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.isNotChildOf
import net.selsania.korona.updater.shared.utils.sendServiceMessage
import net.selsania.korona.updater.shared.utils.toFileInfo

class FileListProcessor(override val cmdKClass: KClass<RequestFileList> = RequestFileList::class,) : IProxyMessageProcessor<RequestFileList> {

    override suspend fun process(
        cmd: RequestFileList,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean
    ) {

        try {

            // Building the response throws for a path outside the base directory or for a folder
            // that is missing, not a directory or unreadable. The early return means the requester
            // gets no reply.
            val fileListResponse = try {
                getFileListResponse(cmd, ctx.appBaseDir)
            } catch (t: Throwable) {
                LOG.error("Failed to Create FileListResponse!", t)
                return
            }

            ws.sendServiceMessage(fileListResponse)

            LOG.debug("RequestFileList Files.walk(${cmd.folder}) command successful!")

        } catch (t: Throwable) {
            // Only failures while sending reach this outer catch.
            LOG.error("Failed Files.walk(${cmd.folder}) for RequestFileList command!", t)
        }
    }
}

const val MAX_WALK_DEPTH = 10
const val MAX_PAGE_SIZE = 1000
const val DEFAULT_PAGE_SIZE = 100
const val DEFAULT_PAGE = 1

fun getFileListResponse(cmd: RequestFileList, appBaseDir: Path): FileListResponse {

    val checkPath = appBaseDir.resolve(cmd.folder)
    if (checkPath.isNotChildOf(appBaseDir, true)) {
        val msg = "Invalid path folder! -> ${cmd.folder}"
        LOG.error(msg)
        throw Exception(msg)
    }
    // A folder starting with "/" is not resolved and lists appBaseDir itself; for example, "/" and
    // "/logs" both list the base directory.
    val dir = if (!cmd.folder.startsWith("/")) appBaseDir.resolve(cmd.folder) else appBaseDir
    LOG.debug("RequestFileList resolved dir: {}", dir)
    if (!Files.exists(dir) || !Files.isDirectory(dir) || !Files.isReadable(dir)) {
        val msg = "Directory (cmd.folder) NOT FOUND! -> ${cmd.folder}"
        throw Exception(msg)
    }

    // Depth is clamped to 1..10 and page size to 1..1000, so depth 0 becomes 1 and pageSize 5000
    // becomes 1000. page is not clamped, and a page below 1 or past the end yields an empty page.
    val depth = min(max(1, cmd.depth), MAX_WALK_DEPTH)
    val page = cmd.page ?: DEFAULT_PAGE
    val pageSize = min(max(1, cmd.pageSize ?: DEFAULT_PAGE_SIZE), MAX_PAGE_SIZE)

    val requestedDir: Path = dir

    // The walk includes the root at depth 0, which the next filter drops. Entries that cannot be
    // read are logged by onFail and skipped.
    val sequence = dir.toFile()
        .walk(FileWalkDirection.TOP_DOWN)
        .maxDepth(depth)
        .onFail { f, e ->
           LOG.warn("Failed Files.walk(${cmd.folder}) on file $f!", e)
        }
        .filterNot {
            it.toPath() == requestedDir
        }
        .filter {
            if (cmd.fileFilterRegex != null) {
                // The pattern must match the whole file name: .*[.]log matches app.log, while log
                // alone does not. The pattern is compiled again for each entry.
                val regex = Regex(cmd.fileFilterRegex!!)
                regex.matches(it.name)
            } else {
                true
            }
        }.sortedByCmd(cmd)

    // The sequence is lazy, so each terminal use below (the debug toList, elementAtOrElse, count
    // and flatten) walks and sorts the directory again.
    val pages = sequence.chunked(pageSize)
    LOG.debug("Pages: {}", pages.toList())

    val requestedDirsFileInfo = mapOf(requestedDir to listOf<Path>()).toFileInfo(appBaseDir.toAbsolutePath())

    val dirsAsPaths = pages.elementAtOrElse(page - 1) { listOf() }
        .mapNotNull { it.toPath() }

    // Entries of the chosen page are grouped by parent directory, so a depth above 1 yields one
    // group per directory. An empty page gives null and an empty children list.
    val childrenFileInfo = if (dirsAsPaths.groupBy { it.parent }.isNotEmpty()) {
        dirsAsPaths.groupBy { it.parent }.toFileInfo(appBaseDir.toAbsolutePath())
    } else {
        null
    }

    val fileInfoWithChildren = requestedDirsFileInfo.copy(
        children = childrenFileInfo?.children ?: emptyList()
    )
    // totalPages counts the chunks and totalResults counts all matching entries, each from a fresh
    // walk.
    return FileListResponse(
        commandId = cmd.commandId,
        fileList = listOf(fileInfoWithChildren),
        currentPage = page,
        resultsOfPage = childrenFileInfo?.children?.size ?: 0,
        totalPages = pages.count(),
        totalResults = pages.flatten().count(),
        ccId = cmd.ccId
    )
}

private fun Sequence<File>.sortedByCmd(cmd: RequestFileList): Sequence<File> {
    // Without sortBy, entries are sorted by name in ascending order whatever sortDirection says.
    // Any direction other than DESCENDING sorts ascending. Names use String's natural order, so
    // upper case sorts before lower case.
    val descending = cmd.sortDirection == SortDirection.DESCENDING
    return when (cmd.sortBy) {
        null -> this.sortedWith(compareBy { it.name })
        SortBy.NAME -> {
            if (descending) {
                this.sortedWith(compareByDescending { it.name })
            } else {
                this.sortedWith(compareBy { it.name })
            }
        }
        SortBy.LAST_MODIFIED -> {
            if (descending) {
                this.sortedWith(compareByDescending { it.lastModified() })
            } else {
                this.sortedWith(compareBy { it.lastModified() })
            }
        }
        SortBy.SIZE -> {
            if (descending) {
                this.sortedWith(compareByDescending { Files.size(it.toPath()) })
            } else {
                this.sortedWith(compareBy { Files.size(it.toPath()) })
            }
        }
    }
}
