/*
 * Serves an image's raw bytes by its UUID path parameter, checking the object cache registered for
 * Image before loading from the master data database, and caching any image it loads. The reply
 * carries a PNG or JPEG content type and a one-hour cache header, and every failure ends as 404.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import cloud.apiv3.model.Image
import cloud.apiv3.store.dao.ImageDao
import com.sksamuel.aedile.core.Cache
import io.ktor.http.CacheControl
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.cacheControl
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.RoutingContext
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.toUUIDOrNull
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

suspend fun RoutingContext.imageByIdRoute() {
    // When toUUIDOrNull gives null for the id parameter, the route returns without sending any
    // response itself.
    val id = call.parameters["id"].toUUIDOrNull() ?: return
    try {
        val bootstrap = Bootstrap.posNext
        val imageDao = ImageDao
        // When no cache is registered for Image, lookups skip it and nothing is stored.
        val objectCache = bootstrap.objectsToCache[Image::class] as Cache<Any, Any>?
        val image =
            ((objectCache?.getOrNull(id) as? Image)
                ?: (imageDao.getById(id, bootstrap.masterDataDatabase)?.also { objectCache?.put(id, it) })
                ?: throw NextException(
                    "Entry with $id not found in table ${imageDao.tableName}", MessageKey.GENERAL_ERROR))
        val type = image.type
        val data = image.data
        if (data != null && type != null) {
            // 3600 seconds, so clients may reuse the image for one hour.
            call.response.cacheControl(CacheControl.MaxAge(3600))
            // A null known type throws here and is caught below, so it also becomes 404.
            call.respondBytes(
                data.byteArray,
                when (
                    type.knownValue
                        ?: throw NextException(
                            "No value was present for type ${Image.TypeEnum::class.simpleName}.", MessageKey.GENERAL_ERROR)
                ) {
                    Image.TypeEnum.PNG -> ContentType.Image.PNG
                    Image.TypeEnum.JPG -> ContentType.Image.JPEG
                },
            )
            return
        }
        call.respond(HttpStatusCode.NotFound)
    } catch (e: Exception) {
        // Any exception, including the NextException for an unknown id, becomes 404.
        call.respond(HttpStatusCode.NotFound)
    }
}
