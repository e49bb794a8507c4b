/*
 * Robolectric test of GifDecoder on a header parsed from the built-in GIF; Robolectric supplies
 * Bitmap and Color on the JVM. It checks the frame count, that there is no frame before the first
 * advance, each frame's delay, that the second frame is drawn over the first, and that advancing
 * past the last frame returns to index 0.
 */
package com.bumptech.glide.gifdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project's GifDecoder draws the frames of a header parsed by Glide's GifHeaderParser. */
@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    /**
     * A 2x2 GIF89a with the colour table red, green, blue, white. Frame 1 (100 ms) shows the four
     * colours; frame 2 (200 ms, index 3 transparent) paints only the bottom right pixel green.
     */
    private static final int[] GIF = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0x81, 0, 0,
            255, 0, 0, 0, 255, 0, 0, 0, 255, 255, 255, 255,
            0x21, 0xF9, 4, 0x04, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 3, 0x44, 0x34, 0x05, 0,
            0x21, 0xF9, 4, 0x05, 20, 0, 3, 0, 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2, 2, 0x9C, 0x53, 0,
            0x3B};

    @Test
    public void decodesFramesOverEachOther() {
        // The cast keeps the low 8 bits of each value, so 255 becomes -1 as a byte.
        byte[] bytes = new byte[GIF.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) GIF[i];
        }
        GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
        // The provider hands out no bitmaps and ignores releases, so the test pools nothing; the
        // frames checked below are not supplied by the test.
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return null;
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        decoder.setData(header, bytes);
        assertEquals(2, decoder.getFrameCount());
        // Before any advance there is no current frame.
        assertNull(decoder.getNextFrame());

        // Setting the data again restarts the decoder from the beginning.
        decoder.setData(header, bytes);
        decoder.advance();
        assertEquals(100, decoder.getNextDelay());
        assertPixels(decoder.getNextFrame(), Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);
        decoder.advance();
        assertEquals(200, decoder.getNextDelay());
        // The first three colours match frame 1, which shows the earlier frame stays under the
        // pixels the second frame leaves transparent.
        assertPixels(decoder.getNextFrame(), Color.RED, Color.GREEN, Color.BLUE, Color.GREEN);
        decoder.advance();
        // A third advance wraps from the last frame back to index 0.
        assertEquals(0, decoder.getCurrentFrameIndex());
    }

    private static void assertPixels(Bitmap frame, int... colours) {
        assertEquals(2, frame.getWidth());
        for (int i = 0; i < colours.length; i++) {
            // i % 2 is the column and i / 2 the row, so i = 3 is (1, 1); hex strings make a
            // failure show a colour such as ffff0000 instead of a negative int.
            assertEquals("pixel " + i, Integer.toHexString(colours[i]), Integer.toHexString(frame.getPixel(i % 2, i / 2)));
        }
    }
}
