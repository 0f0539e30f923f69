/*
 * Stand-in for io.agora.rtc.mediaio.MediaIO of the Agora RTC SDK 3.x: the buffer types and pixel
 * formats of custom video frames; only the values the app uses.
 */
package io.agora.rtc.mediaio;

public class MediaIO {

    public enum BufferType {
        BYTE_ARRAY(1),
        TEXTURE(3);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum PixelFormat {
        NV21(3),
        TEXTURE_2D(10);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
