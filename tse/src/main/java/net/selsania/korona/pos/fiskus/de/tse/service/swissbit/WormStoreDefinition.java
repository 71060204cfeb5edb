package net.selsania.korona.pos.fiskus.de.tse.service.swissbit;

import com.dravozo.wormapi.WormException;
import com.dravozo.wormapi.WormStore;
import com.dravozo.wormapi.WormStoreLan;

import org.jspecify.annotations.NonNull;

/**
 * Factory to produce a {@link WormStore} to access one of the supported storage locations.
 * There are two variants: a local directory or remote via LAN.
 */
@FunctionalInterface
public interface WormStoreDefinition<T extends WormStore> {
    /**
     * Each call builds a new store, and nothing is cached.
     */
    @NonNull T create() throws WormException;

    static WormStoreDefinition<@NonNull WormStore> local(String wormDirectory) {
        // The directory is only captured here. Any WormException appears when create is called.
        return () -> new WormStore(wormDirectory);
    }

    static WormStoreDefinition<@NonNull WormStoreLan> remote(String url, String apiToken) {
        return () -> new WormStoreLan(url, apiToken);
    }
}
