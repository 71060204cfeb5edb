/*
 * Holds a FileInfo list plus four nullable paging counters for pages and results.
 */
package net.selsania.korona.update.interfaces

import net.selsania.korona.update.FileInfo

interface IFileListResponse {
    val fileList: List<FileInfo>
    val currentPage: Int?
    val resultsOfPage: Int?
    val totalPages: Int?
    val totalResults: Int?
}
