/*
 * Finds locally mounted TSEs by scanning the file system roots and, off Windows, the mount paths
 * of file stores. A path counts as a TSE only if both marker files sit in it. Listing and probing
 * open a short-lived SwissbitTseService per mount point and close it again. A lookup instead
 * returns a fresh open service on the matching path, which the caller must close. Failures on a
 * single path are logged and that path is skipped.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.swissbit;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.selsania.korona.pos.fiskus.de.tse.service.TseHubService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingStates;

import org.jspecify.annotations.NonNull;

/**
 * {@link TseHubService} for {@link SwissbitTseService} pointing to a local TSE
 * found by its mount point.
 */
public record SwissbitTseHubService() implements TseHubService<SwissbitTseService> {
    private static final Logger LOG = Logger.getLogger(SwissbitTseHubService.class.getName());

    @Override
    public SwissbitTseService createNewTse() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isCanCreateNewTse() {
        return false;
    }

    @Override
    public List<TseHubService.@NonNull TseInfo> listAvailableTseInfos(WorkingStates workingStates) {
        return findMountPoints().flatMap(path -> {
            try (var service = new SwissbitTseService(WormStoreDefinition.local(path))) {
                // An empty tseInfo result gives an empty stream, so that mount point adds nothing
                // to the list.
                return service.tseInfo().map(Stream::of).orElseGet(Stream::empty);
            } catch (TseServiceException e) {
                LOG.log(Level.WARNING, e, e::getMessage);
                return Stream.empty();
            }
        }).filter(info -> workingStates.contains(info.workingState())).toList();
    }

    @Override
    public Optional<@NonNull SwissbitTseService> queryTseServiceByReference(TseReference tseReference) {
        return findMountPointFor(tseReference).flatMap(path -> {
            try {
                return Optional.of(new SwissbitTseService(WormStoreDefinition.local(path)));
            } catch (TseServiceException e) {
                LOG.log(Level.WARNING, e, e::getMessage);
                return Optional.empty();
            }
        });
    }

    private Optional<@NonNull String> findMountPointFor(TseReference tseReference) {
        // findAny short-circuits the stream, so probing stops at the first path holding the serial
        // number. Each probe service is closed before the next path is tried.
        return findMountPoints().filter(path -> {
            try (var service = new SwissbitTseService(WormStoreDefinition.local(path))) {
                return service.hasSerialNumber(tseReference.serialNumber());
            } catch (TseServiceException e) {
                LOG.log(Level.WARNING, e, e::getMessage);
                return false;
            }
        }).findAny();
    }

    public static Stream<@NonNull String> findMountPoints() {
        // Root directories come first, then file store paths; the same directory can appear from
        // both sources, and the filter keeps only directories holding the markers.
        return Stream.concat(listRootDirectories(), listFilesStorePaths()).filter(SwissbitTseHubService::isMountPoint).map(Path::toString);
    }

    public static boolean isMountPoint(Path path) {
        // Both files must exist; a directory with only one of them is not treated as a TSE.
        return Files.exists(path.resolve("TSE_COMM.DAT")) && Files.exists(path.resolve("TSE_INFO.DAT"));
    }

    private static Stream<@NonNull Path> listFilesStorePaths() {
        /* On non-Windows systems only: takes the mount path of each file store (the part
         * before " (device)" in its string form) and skips /dev, /proc, /sys and the root.
         */
        return System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win")
                ? Stream.empty()
                : StreamSupport.stream(FileSystems.getDefault().getFileStores().spliterator(), false).map(Object::toString).map(s -> {
                    // For example, "/media/usb (/dev/sdb1)" has '(' at index 11, so substring(0,
                    // 10) gives "/media/usb" and drops the space. Without a '(', i is -1 and the
                    // whole string is kept.
                    var i = s.lastIndexOf('(');
                    return i >= 1 ? s.substring(0, i - 1) : s;
                }).map(Paths::get).map(Path::toAbsolutePath).filter(
                          path -> !path.startsWith("/dev/") &&
                                  !path.startsWith("/proc/") &&
                                  !path.startsWith("/sys/") &&
                                  !path.toString().equals("/")
                );
    }

    private static Stream<@NonNull Path> listRootDirectories() {
        return StreamSupport.stream(FileSystems.getDefault().getRootDirectories().spliterator(), false);
    }
}
