/*
 * Reaches TSEs behind one LAN endpoint, given by a URL and an API token that each call passes to
 * WormStoreDefinition.remote. Every listing or lookup opens its own SwissbitTseService and selects
 * a TSE on it by serial number. A listing reads each TSE's info and closes the service, while a
 * lookup hands the open service to the caller. Creating TSEs is not supported. TseServiceException
 * is logged as a warning and becomes an empty result instead of being thrown.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.swissbit;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber;
import net.selsania.util.Try;
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingStates;

import org.jspecify.annotations.NonNull;

/**
 * {@link TseHubService} for {@link SwissbitTseService} pointing to a LAN TSE
 * connected via a shared API URL and token.
 */
public record SwissbitLanTseHubService(String url, String apiToken) implements TseHubService<SwissbitTseService> {
    private static final Logger LOG = Logger.getLogger(SwissbitLanTseHubService.class.getName());

    /**
     * @param apiKey    api key of the LAN TSE
     * @param apiSecret api secret matching the api key of the LAN TSE
     * @param baseUrl   the LAN TSE server base URL
     */
    public SwissbitLanTseHubService(String apiKey, String apiSecret, URI baseUrl) {
        // The token is the key followed directly by the secret, with no separator; for example,
        // key "ab" and secret "cd" give "abcd".
        this(baseUrl.toString(), apiKey+ apiSecret);
    }

    public SwissbitLanTseHubService {
        Objects.requireNonNull(url);
        Objects.requireNonNull(apiToken);
    }

    @Override
    public SwissbitTseService createNewTse() throws UnsupportedOperationException, TseHubServiceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCanCreateNewTse() {
        return false;
    }

    @Override
    public List<TseHubService.@NonNull TseInfo> listAvailableTseInfos(WorkingStates workingStates) throws TseHubServiceException {
        // One connection serves every serial number. Selecting a TSE switches what the shared
        // service talks to, so each tseInfo call comes right after its own select.
        try (var service = new SwissbitTseService(WormStoreDefinition.remote(url, apiToken))) {
            var result = new ArrayList<TseHubService.@NonNull TseInfo>();
            for (TseSerialNumber serialNumber : service.listSerialNumbersOfLanTse()) {
                // If selecting a TSE or reading its info fails, that TSE is left out without
                // logging and the loop goes on with the rest.
                Try.ofFailable(() -> { service.selectTseOnLanTse(serialNumber); return service; })
                   .flatMap(SwissbitTseService::tseInfo)
                   .ifSucceed(result::add);
            }
            // Only infos whose working state is in the requested set are kept; if the request
            // matches none, the list is empty.
            return result.stream().filter(info -> workingStates.contains(info.workingState())).toList();
        } catch (TseServiceException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
            return Collections.emptyList();
        }
    }

    @Override
    public Optional<@NonNull SwissbitTseService> queryTseServiceByReference(TseReference tseReference) throws TseHubServiceException {
        try {
            // This is not a try-with-resources, because on success the caller owns the returned
            // service and must close it. The success flag makes finally close it only when
            // selection threw.
            var service = new SwissbitTseService(WormStoreDefinition.remote(url, apiToken));
            boolean success = false;
            try {
                service.selectTseOnLanTse(tseReference.serialNumber());
                success = true;
                return Optional.of(service);
            } finally {
                if (!success) {
                    service.close();
                }
            }
        } catch (TseServiceException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
            return Optional.empty();
        }
    }
}
