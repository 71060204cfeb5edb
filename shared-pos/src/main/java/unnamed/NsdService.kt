/*
 * Keeps a Compose snapshot list of servers in step with jmDNS events. Only services whose name
 * starts with the fixed prefix are used. Each server is keyed by "host:port", built from the first
 * host address. Resolved services are added once, and removed ones are deleted by the same key.
 * serviceAdded does nothing, so entries appear only after resolution.
 */
package unnamed

import androidx.compose.runtime.snapshots.SnapshotStateList
import javax.jmdns.ServiceEvent
import javax.jmdns.ServiceListener
import net.selsania.korona.pos.next.sharedPos.views.Server

class NsdService(val servers: SnapshotStateList<Server>): ServiceListener {
  override fun serviceAdded(event: ServiceEvent) {

  }

  override fun serviceRemoved(event: ServiceEvent) {
    if(!event.name.startsWith("KORONA_POS_NEXT"))
      return

    // A service with no host address is ignored; this key must match the one built in
    // serviceResolved for removal to work.
    event.info.getHostAddresses().firstOrNull()?.let { hostAddress ->
      val serviceUrl = "$hostAddress:${event.info.port}"
      servers.removeIf { it.address == serviceUrl }
    }
  }

  override fun serviceResolved(event: ServiceEvent) {
    if(!event.name.startsWith("KORONA_POS_NEXT"))
      return

    event.info.getHostAddresses().firstOrNull()?.let { hostAddress ->
      val serviceUrl = "$hostAddress:${event.info.port}"
      // If any server already has this address, return without adding a duplicate.
      servers.none { it.address == serviceUrl }.let {
        if(!it) return

        // A missing property gives an empty name.
        val applicationName = event.info.getPropertyString("pos.next.application.name")
        servers.add(Server(
          address = serviceUrl,
          name = applicationName.orEmpty(),
        ))
      }
    }
  }

}
