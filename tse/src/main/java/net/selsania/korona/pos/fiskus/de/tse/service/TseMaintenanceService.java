/*
 * Describes administrative TSE operations: reporting whether a firmware update exists and how to
 * get it, installing firmware whose bytes come from a pluggable source, and exporting lifetime
 * monitoring data into a report file. FirmawareUpdateState encodes the update situation through
 * its factory methods. FirmwareDataSource carries its own checked exception type E, so
 * updateFirmware rethrows exactly what the chosen source throws: IOException for downloads and
 * files, and nothing checked for in-memory data. Sources are lazy, and no bytes are read until
 * readAllBytes is called.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;

/**
 * Provides methods that should be called by administrative POS operators only.
 */
public interface TseMaintenanceService {

    /**
     * Queries the state of firmware updates.
     */
    FirmawareUpdateState queryFirmawareUpdateState() throws TseServiceException;

    /**
     * Empty strings, not null, mark a missing download URL or version; among the factories, only
     * availableButContactSupplier sets contactSupplier.
     */
    record FirmawareUpdateState(
        boolean available,
        String downloadUrl,
        String version,
        boolean contactSupplier) {

        /**
         * notAvailable returns this one shared instance; record equality still treats any instance
         * with the same four values as equal.
         */
        private static final FirmawareUpdateState NOT_AVAILABLE = new FirmawareUpdateState(false, "", "", false);

        public FirmawareUpdateState {
            Objects.requireNonNull(downloadUrl);
            Objects.requireNonNull(version);
        }

        public static FirmawareUpdateState availableAt(final String downloadUrl, final String version) {

            return new FirmawareUpdateState(true, downloadUrl, version, false);
        }

        public static FirmawareUpdateState availableButContactSupplier(final String version) {

            return new FirmawareUpdateState(true, "", version, true);
        }

        public static FirmawareUpdateState availableInternal(final String version) {

            return new FirmawareUpdateState(true, "", version, false);
        }

        public static FirmawareUpdateState notAvailable() {

            return NOT_AVAILABLE;
        }
    }

    @FunctionalInterface
    public interface FirmwareDataSource<E extends Exception> {

        public byte[] readAllBytes() throws E;

        /**
         * Returns a source that returns an empty array.
         */
        public static final FirmwareDataSource<RuntimeException> BUNDLED = () -> new byte[0];

        public static FirmwareDataSource<RuntimeException> ofByteData(final ByteData byteData) {

            Objects.requireNonNull(byteData);
            // The method reference defers the conversion, so the bytes are produced on each
            // readAllBytes call rather than when the source is created.
            return byteData::toByteArray;
        }

        /**
         * Each readAllBytes call opens a new connection and loads the whole response into memory;
         * under URLConnection rules a timeout of zero means no limit.
         */
        public static FirmwareDataSource<IOException> ofDownloadFrom(
                final String url,
                final int connectTimeoutMillis,
                final int readTimeoutMillis) {

            Objects.requireNonNull(url);

            return () -> {

                // A malformed URL is detected only here, at read time, as an IOException, and not
                // when the source is created.
                final URLConnection urlCon = new URL(url).openConnection();

                urlCon.setConnectTimeout(connectTimeoutMillis);
                urlCon.setReadTimeout(readTimeoutMillis);

                // Try-with-resources closes the stream even when a read fails or times out.
                try (final InputStream in = urlCon.getInputStream()) {

                    final var out = new ByteArrayOutputStream();

                    final var buf = new byte[1024 * 8];
                    // read returns -1 at end of stream, and only the readLen bytes actually filled
                    // are copied, so a partly filled last buffer adds no padding.
                    for (var readLen = in.read(buf); readLen != -1; readLen = in.read(buf)) {

                        out.write(buf, 0, readLen);
                    }
                    return out.toByteArray();
                }
            };
        }

        /**
         * The file is read in full on every call, so changes made between calls are seen.
         */
        public static FirmwareDataSource<IOException> ofFile(final Path filePath) {

            Objects.requireNonNull(filePath);
            return () -> Files.readAllBytes(filePath);
        }
    }

    /**
     * Performs a firmware update on the TSE.
     */
    <E extends Exception> FirmawareUpdateState updateFirmware(
        AuthenticationData authData,
        ClientReference clientRef,
        FirmwareDataSource<? extends E> data)
            throws TseServiceException, E;

    /**
     * Exports the lifetime monitoring information offered by the TSE and creates
     * a report file at the given directory.
     */
    String exportLifetimeMonitoringInformationTo(Path directoryPath) throws TseServiceException;
}
