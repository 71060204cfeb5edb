/*
 * Requests a listing of a folder down to a given depth; paging, regex filter and sorting are
 * nullable, optional parameters.
 */
package net.selsania.korona.update.interfaces

import net.selsania.korona.update.enums.SortBy
import net.selsania.korona.update.enums.SortDirection

interface IRequestFileList {
    val folder: String
    val depth: Int
    val page: Int?
    val pageSize: Int?
    val fileFilterRegex: String?
    val sortDirection: SortDirection?
    val sortBy: SortBy?
}
