/*
 * Builds Coil image requests that bypass the disk cache, crossfade, and send token as a Bearer
 * Authorization header. token is a process-wide mutable field and is read each time create runs.
 */
package net.selsania.korona.pos.next.shared.utils

import androidx.compose.runtime.Composable
import coil3.compose.LocalPlatformContext
import coil3.network.NetworkHeaders
import coil3.network.httpHeaders
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.crossfade

object PosNextImageRequest {
    var token: String? = null

    @Composable
    fun create(url: String): ImageRequest {
        val context = LocalPlatformContext.current

        return ImageRequest.Builder(context)
            .data(url)
            .diskCachePolicy(CachePolicy.DISABLED)
            .crossfade(true)
            .httpHeaders(NetworkHeaders.Builder().set("Authorization", "Bearer ${token}").build())
            .build()
    }
}
