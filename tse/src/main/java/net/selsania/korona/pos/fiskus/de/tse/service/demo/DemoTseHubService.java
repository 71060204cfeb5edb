/*
 * Keeps an in-memory registry of demo TSE services. The constructor seeds it with one service per
 * WorkingState value, each with a serial number from a shared counter. createNewTse appends a
 * further service in state UNINITIALIZED. Listing filters by working state, and lookup matches by
 * serial number. createNewTse, listing and lookup first call DemoTseService.throwIf with their own
 * property name, and fail with a CALL_SUPPORT hub exception when that system property is true.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.demo;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber;
import net.selsania.korona.pos.fiskus.de.tse.service.ErrorRecoverTreatmentInstructions;
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TseUid;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingStates;

import org.jspecify.annotations.NonNull;

public final class DemoTseHubService implements TseHubService<DemoTseService> {

    /**
     * Its values become serial numbers: 1 to n for the n working states at construction, then the
     * next value for each createNewTse. Serial numbers are therefore unique within one hub
     * instance.
     */
    private final AtomicInteger counter = new AtomicInteger();
    /**
     * Passed to DemoTseService.throwIf so that failures switched on by a property surface as hub
     * exceptions rather than TSE exceptions.
     */
    private final Function<@NonNull String, @NonNull TseHubServiceException> demoExceptionType =
            message -> new TseHubServiceException(message, ErrorRecoverTreatmentInstructions.CALL_SUPPORT);
    /**
     * A copy-on-write list lets listing and lookup stream over a stable snapshot while
     * createNewTse appends.
     */
    private final List<@NonNull DemoTseService> services = new CopyOnWriteArrayList<>();

    public DemoTseHubService() {
        Stream.of(WorkingState.values())
                .forEach(workingState -> services.add(new DemoTseService(TseReference.of(TseSerialNumber.fromString(String.valueOf(counter.incrementAndGet())), TseUid.ZERO), workingState)));
    }

    @Override
    public DemoTseService createNewTse() throws UnsupportedOperationException, TseHubServiceException {
        DemoTseService.throwIf("demoThrows.DemoTseHubService.createNewTse", demoExceptionType);
        DemoTseService service = new DemoTseService(TseReference.of(TseSerialNumber.fromString(String.valueOf(counter.incrementAndGet())), TseUid.ZERO), WorkingState.UNINITIALIZED);
        services.add(service);
        return service;
    }

    @Override
    public boolean isCanCreateNewTse() {
        return true;
    }

    @Override
    public List<@NonNull TseInfo> listAvailableTseInfos(WorkingStates workingStates) throws TseHubServiceException {
        DemoTseService.throwIf("demoThrows.DemoTseHubService.listAvailableTseInfos", demoExceptionType);
        return services.stream()
                .filter(service -> workingStates.contains(service.workingState()))
                .map(DemoTseService::toTseInfo)
                .toList();
    }

    @Override
    public Optional<@NonNull DemoTseService> queryTseServiceByReference(TseReference tseReference) throws TseHubServiceException {
        DemoTseService.throwIf("demoThrows.DemoTseHubService.queryTseServiceByReference", demoExceptionType);
        // Only the serial number of the reference is compared, and the TseUid is ignored. Every
        // service here is built with TseUid.ZERO. Serials are unique per hub, so findAny has at
        // most one candidate.
        return services.stream()
                .filter(service -> service.hasSerialNumber(tseReference.serialNumber()))
                .findAny();
    }
}
