package net.selsania.korona.pos.next.scoClient.components.webview


import net.selsania.korona.pos.next.scoClient.ScoUI

fun <T> useResource(
    resourcePath: String,
    block: (bytes: ByteArray) -> T,
): T {
    // We set the context class loader before using the resource,
    // then directly load the resource and pass the byte array to the provided block,
    // instead of returning the stream from the use call
    Thread.currentThread().contextClassLoader = ScoUI::class.java.classLoader
    // The whole resource is read into memory, and the stream is closed once block returns.
    return ScoUI::class.java.classLoader.getResourceAsStream(resourcePath)!!.use { block(it.readBytes()) }
}
