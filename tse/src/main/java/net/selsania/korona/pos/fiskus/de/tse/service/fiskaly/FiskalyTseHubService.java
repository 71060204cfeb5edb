/*
 * Adapts a remote signing-service client to the TseHubService contract, building one
 * FiskalySignService client at construction and reusing it for every listing and lookup. Listing
 * turns each requested working state into one or more remote states, pages through the matching
 * records in creation order, and maps each record to a TseInfo. Lookup by reference fetches one
 * record and wraps it, together with the shared client, in a FiskalyTseService. Client failures
 * become TseHubServiceException with the call-support instruction, and creating a new TSE is not
 * offered.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.fiskaly;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.tse.service.ErrorRecoverTreatmentInstructions;
import net.selsania.korona.pos.fiskus.de.tse.service.TseData;
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingStates;
import net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api.Data;
import net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api.FiskalySignService;

import org.jspecify.annotations.NonNull;

public final class FiskalyTseHubService implements TseHubService<FiskalyTseService> {

    public static final URI V2_API_URI = URI.create("https://kassensichv-middleware.fiskaly.com/api/v2");

    private final FiskalySignService fiskalySignService;

    public FiskalyTseHubService(String apiKey, String apiSecret, URI baseUrl) {
        // Uses 2000 ms for both the connect and the read timeout.
        this(apiKey, apiSecret, baseUrl, 2000, 2000);
    }

    public FiskalyTseHubService(String apiKey, String apiSecret, URI baseUrl, long connectTimeoutMillis, long readTimeoutMillis) {
        // A null URL, key or secret fails here with NullPointerException, before any client is
        // built.
        this.fiskalySignService = FiskalySignService.create(Objects.requireNonNull(baseUrl), Objects.requireNonNull(apiKey), Objects.requireNonNull(apiSecret), connectTimeoutMillis, readTimeoutMillis);
    }

    @Override
    public FiskalyTseService createNewTse() throws UnsupportedOperationException, TseHubServiceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCanCreateNewTse() {
        return false;
    }

    @Override
    public List<@NonNull TseInfo> listAvailableTseInfos(WorkingStates workingStates) throws TseHubServiceException {
        // The page function receives its offset from queryStream and asks for at most 100 records
        // per page; a failed page throws through error.
        return FiskalyTseService.queryStream(
            offset -> fiskalySignService.tssList(Data.OrderBy.time_creation,
                workingStates.stream().flatMap(FiskalyTseHubService::ofWorkingState).toList(),
                Data.Order.asc, 100, offset, null).orElseThrow(this::error),
                data -> {
                var source = new FiskalyTseService.TseSource(data);
                return new TseInfo(source.receiveTseReference(), source.receiveDescription(), source.receiveWorkingState());
                }
        ).toList();
    }

    @Override
    public Optional<@NonNull FiskalyTseService> queryTseServiceByReference(TseReference tseReference) throws TseHubServiceException {
        // A failed retrieval throws through error instead of yielding an empty result, so the
        // returned Optional is always present.
        return Optional.of(fiskalySignService.tssRetrieve(tseReference.uid().toString())
            .map(FiskalyTseService.TseSource::new)
            .map(TseData::receiveFrom)
            .map(tseData -> new FiskalyTseService(fiskalySignService, tseData))
            .orElseThrow(this::error));
    }

    private TseHubServiceException error(Exception cause) {
        // A cause without a message gives an empty string as the message.
        return new TseHubServiceException(Objects.toString(cause.getMessage(), ""), ErrorRecoverTreatmentInstructions.CALL_SUPPORT, cause);
    }

    private static Stream<Data.@NonNull State> ofWorkingState(WorkingState workingState) {
        // UNINITIALIZED maps to two remote states, so a filter for it also matches records still
        // in CREATED.
        return switch (workingState) {
            case DECOMMISSIONED -> Stream.of(Data.State.DISABLED);
            case INITIALIZED -> Stream.of(Data.State.INITIALIZED);
            case UNINITIALIZED -> Stream.of(Data.State.UNINITIALIZED, Data.State.CREATED);
        };
    }

}
