package net.selsania.korona.pos.next.scoClient.client

@Suppress("RedundantSuspendModifier")
suspend fun printOnLocalDevice(base64: String) {
    // No local printing on the JVM
}
