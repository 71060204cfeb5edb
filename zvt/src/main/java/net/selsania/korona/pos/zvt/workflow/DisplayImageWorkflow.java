/*
 * Sends an image to the terminal as a series of display-image messages of at most 60000 data bytes
 * each. All of them are written through one message worker before startNonBlocking returns. No
 * answers are awaited: the returned handle ignores abort, and its process simply returns an empty
 * response. Request fields that were never set fall back to an empty image, zero duration, and
 * UNDEFINED encoding and media type.
 */
package net.selsania.korona.pos.zvt.workflow;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Optional;

import net.selsania.korona.pos.zvt.io.ApplicationConnection;
import net.selsania.korona.pos.zvt.messages.definitions.DisplayImageMessage;
import net.selsania.korona.pos.zvt.messages.definitions.ImageEncodingType;
import net.selsania.korona.pos.zvt.messages.definitions.ImageMimeType;

import org.jspecify.annotations.Nullable;

public class DisplayImageWorkflow extends Workflow<DisplayImageWorkflow.Request, DisplayImageWorkflow.Response> {

    public static class Request {
        private @Nullable Duration displayDuration;
        private byte @Nullable [] imageData;
        private @Nullable ImageEncodingType imageEncoding;
        private @Nullable ImageMimeType imageMime;

        /**
         * Gets the duration for which the image should be displayed.
         * <p>
         * The default value is 0.
         * </p>
         *
         * @return the display duration
         */
        public @Nullable Duration getDisplayDuration() {
            return displayDuration;
        }

        public byte @Nullable [] getImageData() {
            // Returns a copy so callers cannot change the stored bytes.
            final byte[] ret = imageData;
            return (ret == null) ? null : ret.clone();
        }

        /**
         * Gets the encoding of the image data.
         *
         * @return the image data encoding
         */
        public @Nullable ImageEncodingType getImageEncoding() {
            return imageEncoding;
        }

        /**
         * Gets the image media type.
         *
         * @return the image media type
         */
        public @Nullable ImageMimeType getImageMime() {
            return imageMime;
        }

        public void setDisplayDuration(@Nullable Duration value) {
            displayDuration = value;
        }

        /**
         * Sets the image data.
         *
         * @param value the image data
         */
        public void setImageData(byte[] value) {
            // A null argument stores an empty array, so getImageData returns null only when the
            // setter was never called.
            imageData = (value == null) ? new byte[0] : value.clone();
        }

        /**
         * Sets the encoding of the image data.
         *
         * @param value the image data encoding
         */
        public void setImageEncoding(@Nullable ImageEncodingType value) {
            imageEncoding = value;
        }

        /**
         * Sets the image media type.
         *
         * @param value the image media type
         */
        public void setImageMime(@Nullable ImageMimeType value) {
            imageMime = value;
        }
    }

    public static class Response {
    }

    static final ByteBuffer ZERO_BUFFER = ByteBuffer.wrap(new byte[0]);

    public DisplayImageWorkflow(ApplicationConnection applicationConnection) {
        super(applicationConnection);
    }

    @Override
    public NonBlockingSend<Response> startNonBlocking(Request request) throws WorkflowException {
        final ByteBuffer imageData = ByteBuffer.wrap(Optional.ofNullable(request.getImageData()).orElse(new byte[0]));
        final Duration displayDuration = Optional.ofNullable(request.getDisplayDuration()).orElse(Duration.ofSeconds(0));
        final ImageEncodingType imageEncoding = Optional.ofNullable(request.getImageEncoding()).orElse(ImageEncodingType.UNDEFINED);
        final ImageMimeType imageMime = Optional.ofNullable(request.getImageMime()).orElse(ImageMimeType.UNDEFINED);
        // The buffer was just wrapped, so remaining equals the array length.
        final int imageSize = imageData.remaining();

        int imageId = 0;

        final MessageWorker sendMessageWorker = createMessageWorker();

        final int maxChunkLength = 60000;
        // Ceiling division: 130000 bytes give 2 + 1 = 3 chunks of 60000, 60000 and 10000 bytes. An
        // empty image gives 0 chunks, so no message is sent at all.
        final int chunkCount = (imageSize / maxChunkLength) + (((imageSize % maxChunkLength) > 0) ? 1 : 0);
        for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
            // The last chunk is sized to the bytes left, and get advances the buffer for the next
            // chunk.
            final byte[] chunkData = new byte[Math.min(maxChunkLength, imageData.remaining())];
            imageData.get(chunkData);

            final DisplayImageMessage displayImageMessage = DisplayImageMessage.getFactory().create();
            // Duration, encoding and media type go only in the first message.
            if (chunkIndex == 0) {
                // getSeconds drops any fraction, so 2.9 seconds is sent as 2.
                displayImageMessage.setDisplayDuration((int) displayDuration.getSeconds());
                displayImageMessage.setImageEncoding(imageEncoding);
                displayImageMessage.setImageMimeType(imageMime);
            }
            // A single-chunk image carries no chunk count, size, index or id.
            if (chunkCount > 1) {
                if (chunkIndex == 0) {
                    displayImageMessage.setChunkCount(chunkCount);
                    displayImageMessage.setImageSize(imageSize);
                    // Math.random is below 1, so the id falls in 0 to 255; it is chosen once and
                    // repeated in every chunk of this image.
                    imageId = (int) (Math.random() * (double) 0x100);
                }
                displayImageMessage.setChunkIndex(chunkIndex);
                displayImageMessage.setImageId(imageId);
            }
            displayImageMessage.setData(chunkData);
            sendMessageWorker.sendMessage(displayImageMessage);
        }
        final Response ret = new Response();
        return new NonBlockingSend<Response>() {
            // There is nothing to stop, because every chunk was already sent before this handle
            // was created.
            @Override
            public void abort(AbortRequest abortRequest) {
                // noop no waiting for answers
            }

            @Override
            public Response process() throws WorkflowException {
                return ret;
            }
        };
    }
}
