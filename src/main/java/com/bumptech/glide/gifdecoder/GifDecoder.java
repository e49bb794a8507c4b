/*
 * Decodes frames of an already parsed GIF into ARGB_8888 bitmaps. setData supplies the header
 * (frame list, color tables, canvas size) and the raw bytes. advance moves the frame pointer,
 * which starts at -1 and wraps modulo the frame count. getNextFrame then picks the color table and
 * calls setPixels, which applies the previous frame's disposal, LZW-decodes the frame's indices
 * into mainPixels through decodeBitmapData, and maps them through the table onto a canvas-sized
 * int buffer. That buffer persists across calls, so frames without disposal draw over earlier
 * output.
 */
package com.bumptech.glide.gifdecoder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class GifDecoder {
    private static final String TAG = GifDecoder.class.getSimpleName();
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private ByteBuffer rawData;
    private byte[] data;
    private int status;
    private GifHeader header;
    /**
     * Holds one data sub-block; its length prefix is a single byte, so at most 255 bytes are used.
     */
    private final byte[] block = new byte[256];
    /**
     * Color-table indices of the current frame in decoded row order, iw entries per row.
     */
    private byte[] mainPixels;
    /**
     * ARGB canvas of header.width * header.height pixels that carries over from one frame to the
     * next.
     */
    private int[] mainScratch;
    /**
     * Canvas snapshot restored when the previous frame's dispose value is 3; kept only when
     * savePrevious is set.
     */
    private Bitmap previousImage;
    /**
     * LZW string table with 4096 entries (12-bit codes); code n expands to the string of prefix[n]
     * followed by suffix[n].
     */
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    /**
     * Active color table: the frame's local table if it has one, otherwise the global table.
     */
    private int[] act;
    private boolean savePrevious;
    private int framePointer;
    private BitmapProvider bitmapProvider;

    public GifDecoder(BitmapProvider provider) {
        this.bitmapProvider = provider;
        this.header = new GifHeader();
    }

    /**
     * With frameCount 3 the pointer goes -1, 0, 1, 2, 0, so advance must run once before the first
     * getNextFrame.
     */
    public void advance() {
        this.framePointer = (this.framePointer + 1) % this.header.frameCount;
    }

    public int getDelay(int n) {
        int delay;
        if (n >= 0 && n < this.header.frameCount) {
            delay = this.header.frames.get(n).delay;
        } else {
            delay = -1;
        }

        return delay;
    }

    /**
     * Returns -1 until advance has moved the pointer off its initial -1.
     */
    public int getNextDelay() {
        int delay = -1;
        if (this.header.frameCount > 0 && this.framePointer >= 0) {
            delay = getDelay(this.framePointer);
        }
        return delay;
    }

    public int getFrameCount() {
        return this.header.frameCount;
    }

    public int getCurrentFrameIndex() {
        return this.framePointer;
    }

    public int getLoopCount() {
        return this.header.loopCount;
    }

    public synchronized Bitmap getNextFrame() {
        // Setting status 1 here makes the check below return null.
        if (this.header.frameCount <= 0 || this.framePointer < 0) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "unable to decode frame, frameCount=" + this.header.frameCount + " framePointer=" + this.framePointer);
            }
            this.status = 1;
        }

        if (this.status == 1 || this.status == 2) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Unable to decode frame, status=" + this.status);
            }
            return null;
        }
        // Resetting status lets a status 3 from an earlier partial decode not block this frame.
        this.status = 0;
        GifFrame currentFrame = this.header.frames.get(this.framePointer);
        int previousIndex = this.framePointer - 1;
        GifFrame previousFrame = previousIndex >= 0 ? this.header.frames.get(previousIndex) : null;
        if (currentFrame.lct == null) {
            this.act = this.header.gct;
        } else {
            this.act = currentFrame.lct;
            // With a local table whose transparent index equals the background index, bgColor
            // becomes 0, so a later dispose-2 fill is transparent; the header keeps this change.
            if (this.header.bgIndex == currentFrame.transIndex) {
                this.header.bgColor = 0;
            }
        }

        int pc = 0;

        // Temporarily make the transparent color index fully transparent.
        boolean hasTransIndex = currentFrame.transparency && this.act != null
                && currentFrame.transIndex >= 0 && currentFrame.transIndex < this.act.length;
        if (hasTransIndex) {
            pc = this.act[currentFrame.transIndex];
            this.act[currentFrame.transIndex] = 0;
        }

        if (this.act == null) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "No Valid Color Table");
            }
            this.status = 1;
            return null;
        }
        Bitmap result = setPixels(currentFrame, previousFrame);

        // The shared table is restored so the transparent entry's real color returns for later
        // frames.
        if (hasTransIndex) {
            this.act[currentFrame.transIndex] = pc;
        }

        return result;
    }

    public void clear() {
        this.header = null;
        this.data = null;
        this.mainPixels = null;
        this.mainScratch = null;

        if (this.previousImage != null) {
            this.bitmapProvider.release(previousImage);
        }

        this.previousImage = null;
        this.rawData = null;
    }

    public void setData(GifHeader header, byte[] bytes) {
        this.header = header;
        this.data = bytes;
        this.status = 0;
        this.framePointer = -1;

        // The buffer shares the byte array; decodeBitmapData positions it at each frame's
        // bufferFrameStart.
        this.rawData = ByteBuffer.wrap(bytes);
        this.rawData.rewind();
        this.rawData.order(ByteOrder.LITTLE_ENDIAN);

        this.savePrevious = false;
        for (GifFrame frame : header.frames) {
            if (frame.dispose == 3) {
                this.savePrevious = true;
                break;
            }
        }
        // Buffers cover the whole canvas; decodeBitmapData grows mainPixels if a frame needs more.
        this.mainPixels = new byte[header.width * header.height];
        this.mainScratch = new int[header.width * header.height];
    }

    private Bitmap setPixels(GifFrame currentFrame, GifFrame previousFrame) {
        int[] dest = this.mainScratch;

        int pass = 1;
        int inc = 8;
        int iline = 0;

        // The previous frame's disposal is applied to the canvas before the current frame draws;
        // frame 0 has no previous frame, so no disposal runs.
        if (previousFrame != null && previousFrame.dispose > 0) {
            if (previousFrame.dispose == 2) {
                // Dispose 2 fills the whole canvas with bgColor, or with 0 when the current frame
                // is transparent.
                int color = (!currentFrame.transparency ? this.header.bgColor : 0);
                Arrays.fill(dest, color);
            } else if (previousFrame.dispose == 3) {
                if (this.previousImage != null) {
                    this.previousImage.getPixels(dest, 0, this.header.width, 0, 0, this.header.width, this.header.height);
                }
            }
        }

        decodeBitmapData(currentFrame);

        int dx = currentFrame.iw;
        int dy = currentFrame.ih;
        int frameTop = currentFrame.iy;
        boolean interlaced = currentFrame.interlace;

        // i is the row in decoded order, which also selects the source row i * iw in mainPixels.
        for (int i = 0; i < dy; i++) {
            int line = i;

            // Interlaced frames are stored in four passes.
            if (interlaced) {
                // Example with ih 10: pass 1 writes rows 0 and 8, pass 2 row 4, pass 3 rows 2 and
                // 6, pass 4 rows 1, 3, 5, 7 and 9, ten rows in all.
                if (iline >= dy) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frameTop;
            // Rows below the canvas are skipped.
            if (line < this.header.height) {
                int k = line * this.header.width;
                int dx1 = k + currentFrame.ix;
                int dx2 = dx1 + dx;
                // Clips at the canvas's right edge: with width 10, ix 8 and iw 4, dx2 drops from
                // k+12 to k+10, so two pixels are drawn.
                if (k + this.header.width < dx2) {
                    dx2 = k + this.header.width;
                }
                int sx1 = i * currentFrame.iw;
                for (int j = dx1; j < dx2; j++) {
                    int index = this.mainPixels[sx1++] & 0xFF;
                    // Indices past the table map to 0, and color 0 is never written, so
                    // transparent pixels leave the canvas as it was.
                    int c = index < this.act.length ? this.act[index] : 0;
                    if (c != 0) {
                        dest[j] = c;
                    }
                }
            }
        }

        // After a frame that keeps its pixels, the canvas is saved so that a later dispose-3 frame
        // restores to this state.
        if (this.savePrevious && (currentFrame.dispose == 0 || currentFrame.dispose == 1)) {
            if (this.previousImage == null) {
                this.previousImage = getNextBitmap();
            }
            this.previousImage.setPixels(dest, 0, this.header.width, 0, 0, this.header.width, this.header.height);
        }

        // A new bitmap is returned on every call; the decoder keeps no reference to it.
        Bitmap result = getNextBitmap();
        result.setPixels(dest, 0, this.header.width, 0, 0, this.header.width, this.header.height);
        return result;
    }

    // LZW-decodes the frame's image data into mainPixels.
    private void decodeBitmapData(GifFrame gifFrame) {
        if (gifFrame != null) {
            this.rawData.position(gifFrame.bufferFrameStart);
        }
        int npix;
        if (gifFrame == null) {
            npix = header.width * header.height;
        } else {
            npix = gifFrame.iw * gifFrame.ih;
        }
        // mainPixels only ever grows, so a larger earlier allocation is reused.
        if (mainPixels == null || mainPixels.length < npix) {
            mainPixels = new byte[npix];
        }

        if (prefix == null) {
            prefix = new short[4096];
        }
        if (suffix == null) {
            suffix = new byte[4096];
        }

        if (pixelStack == null) {
            pixelStack = new byte[4096 + 1];
        }

        // The first byte is the LZW minimum code size; above 11 the starting code size would
        // exceed 12 bits, so the frame is blanked with status 3.
        final int dataSize = read();
        if (dataSize > 11) {
            this.status = 3;
            Arrays.fill(mainPixels, 0, npix, (byte) 0);
            return;
        }
        // Example: dataSize 2 gives clear 4, end-of-information 5, first free code 6, and code
        // size 3 with mask 7.
        final int clear = 1 << dataSize;
        final int endOfInformation = clear + 1;
        int available = clear + 2;
        int old_code = -1;
        int code_size = dataSize + 1;
        int code_mask = (1 << code_size) - 1;

        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        int blockSize = 0;
        int pi = 0;
        int first = 0;
        int code;
        int top = 0;
        int datum = 0;
        int bits = 0;
        int count = 0;
        for (int i = 0; i < npix; ) {
            // When the current sub-block is used up the next one is read; a zero-length terminator
            // or a read failure sets status 3 and stops decoding.
            if (count == 0) {
                count = this.readBlock();
                if (count <= 0) {
                    this.status = 3;
                    break;
                }
                blockSize = 0;
            }
            // Codes are packed least significant bit first, so each new byte is placed above the
            // bits already held in datum.
            datum += (block[blockSize] & 0xFF) << bits;
            bits += 8;
            blockSize++;
            count--;

            while (bits >= code_size) {
                code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;

                // A clear code resets the code size and the next free code, and the next code is
                // output directly.
                if (code == clear) {
                    code_size = dataSize + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = -1;
                    continue;
                }
                // A code above the next free slot cannot be expanded, so it is treated as corrupt
                // data.
                if (code > available) {
                    this.status = 3;
                    break;
                }
                if (code == endOfInformation) {
                    break;
                }
                if (old_code == -1) {
                    if (pi < npix) {
                        mainPixels[pi++] = suffix[code];
                        i++;
                    }
                    old_code = code;
                    first = code;
                    continue;
                }
                int in_code = code;
                // A code equal to the next free slot is not in the table yet; it expands to the
                // previous string plus that string's first pixel, so first is pushed and old_code
                // is expanded.
                if (code >= available) {
                    pixelStack[top] = (byte) first;
                    top++;
                    code = old_code;
                }
                // Walks the prefix chain, pushing suffixes in reverse until a root code is
                // reached.
                while (code >= clear) {
                    pixelStack[top] = suffix[code];
                    top++;
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                pixelStack[top] = (byte) first;
                top++;
                // Adds old string plus first pixel as a new entry; once 4096 entries exist, no
                // more are added.
                if (available < 4096) {
                    prefix[available] = (short) old_code;
                    suffix[available] = (byte) first;
                    available++;
                    // Example: with code size 3 (mask 7), available reaching 8 gives code size 4
                    // and mask 7 + 8 = 15.
                    if ((available & code_mask) == 0 && available < 4096) {
                        code_size++;
                        code_mask += available;
                    }
                }
                // Popping the stack restores the pixel order; pixels beyond npix are dropped.
                while (top > 0 && pi < npix) {
                    top--;
                    mainPixels[pi++] = pixelStack[top];
                    i++;
                }
                top = 0;
                old_code = in_code;
            }
        }

        // Pixels the stream did not supply are padded with index 0.
        for (int i = pi; i < npix; i++) {
            mainPixels[i] = 0;
        }
    }

    /**
     * On an exception (for example reading past the end) this returns 0 and sets status 1.
     */
    private int read() {
        int curByte = 0;
        try {
            curByte = rawData.get() & 0xFF;
        } catch (Exception e) {
            this.status = 1;
        }
        return curByte;
    }

    /**
     * Reads a length byte and then that many bytes into block, returning the count read; a zero
     * length returns 0.
     */
    private int readBlock() {
        int blockSize = read();
        int n = 0;
        if (blockSize > 0) {
            while (n < blockSize) {
                try {
                    int count = blockSize - n;
                    rawData.get(block, n, count);
                    n += count;
                } catch (Exception e) {
                    Log.w(TAG, "Error Reading Block", e);
                    this.status = 1;
                    return n;
                }
            }
        }
        return n;
    }

    /**
     * Reuses a provider bitmap when offered and otherwise allocates one of canvas size.
     */
    private Bitmap getNextBitmap() {
        Bitmap result = this.bitmapProvider.obtain(this.header.width, this.header.height, BITMAP_CONFIG);
        if (result == null) {
            result = Bitmap.createBitmap(this.header.width, this.header.height, BITMAP_CONFIG);
        }
        setAlpha(result);

        return result;
    }

    /**
     * setHasAlpha exists from API 12, so older devices skip the call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static void setAlpha(Bitmap result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            result.setHasAlpha(true);
        }
    }

    /**
     * obtain may return null, in which case a new bitmap is created; release receives the saved
     * previousImage in clear.
     */
    public interface BitmapProvider {
        Bitmap obtain(int width, int height, Bitmap.Config config);

        void release(Bitmap bitmap);
    }
}
