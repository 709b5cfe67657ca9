package com.zalvira.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a whole GIF87a/GIF89a stream into fully composited ARGB_8888 frame bitmaps, one per
 * image, with the delay of each frame.
 * <p>
 * Supports global and local colour tables, interlaced images, LZW codes growing up to 12 bits,
 * the Graphic Control Extension (delay, transparent index, disposal methods 0 to 3) and images
 * smaller than the logical screen placed at their offsets. Other extensions are skipped. Pixels
 * never painted, or only painted with the transparent index, stay fully transparent, and
 * disposal 2 restores the area to transparent. Bad or truncated input never throws:
 * {@link #read} returns an error status and keeps whatever frames could be decoded.
 */
public class GifDecoder {

    /** Status returned by {@link #read}: the whole GIF was decoded. */
    public static final int STATUS_OK = 0;
    /** Status: the data is not a GIF, or is corrupt or truncated. */
    public static final int STATUS_FORMAT_ERROR = 1;
    /** Status: the stream could not be read to its end. */
    public static final int STATUS_READ_ERROR = 2;

    /** Delay used for out-of-range frames and for stored delays of 0 or 1 (1/100 s). */
    private static final int DEFAULT_DELAY_MS = 100;
    /** Largest canvas or image accepted, in pixels, so a corrupt header cannot exhaust memory. */
    private static final long MAX_PIXELS = 16L * 1024 * 1024;
    /**
     * LZW codes are at most 12 bits wide: 4096 table entries.
     */
    private static final int MAX_CODES = 4096;

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();
    private int status = STATUS_OK;

    // State used only while read() runs.
    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] screen;       // the canvas being composited
    private int[] saved;        // the canvas before the previous image, for disposal 3
    private byte[] block = new byte[4096];
    private byte[] pixels;
    private final short[] prefix = new short[MAX_CODES];
    private final byte[] suffix = new byte[MAX_CODES];
    /**
     * One slot more than the table, for the extra first byte pushed when code equals next.
     */
    private final byte[] stack = new byte[MAX_CODES + 1];

    // Graphic Control Extension values for the next image, and what the previous image left.
    private int delay;
    private int transIndex;
    private int dispose;
    private int lastDispose;
    private int lastX, lastY, lastW, lastH;

    public GifDecoder() {
    }

    /** Frees all frames and resets the decoder. */
    public void init() {
        release();
        status = STATUS_OK;
    }

    /**
     * Reads and decodes one whole GIF from the stream, which is not closed.
     *
     * @return STATUS_OK, or STATUS_FORMAT_ERROR / STATUS_READ_ERROR (frames decoded before the
     *         problem are kept)
     */
    public int read(InputStream is) {
        init();
        if (is == null) {
            return status = STATUS_READ_ERROR;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
        boolean readFailed = false;
        try {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // What was read before the failure is still decoded; the status becomes
            // STATUS_READ_ERROR below.
            readFailed = true;
        }
        data = out.toByteArray();
        try {
            decode();
        } catch (RuntimeException e) {
            status = STATUS_FORMAT_ERROR;
        } catch (OutOfMemoryError e) {
            status = STATUS_FORMAT_ERROR;
        } finally {
            // Only the frames stay in memory after read returns.
            data = null;
            screen = null;
            saved = null;
            pixels = null;
        }
        if (readFailed) {
            status = STATUS_READ_ERROR;
        }
        return status;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** Returns composited frame n, or null when n is out of range. */
    public Bitmap getFrame(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n) : null;
    }

    /** Returns the delay of frame n in milliseconds. */
    public int getDelay(int n) {
        if (n < 0 || n >= delays.size()) {
            return DEFAULT_DELAY_MS;
        }
        int hundredths = delays.get(n);
        // Stored values are hundredths of a second; e.g. 0 or 1 gives 100 ms, 5 gives 50 ms.
        return hundredths <= 1 ? DEFAULT_DELAY_MS : hundredths * 10;
    }

    /** Recycles every frame bitmap and sets the frame count to 0. */
    public void release() {
        for (Bitmap bitmap : frames) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        frames.clear();
        delays.clear();
    }

    /** Same as {@link #release()}. */
    public void recycle() {
        release();
    }

    /** Same as {@link #release()}. */
    public void clear() {
        release();
    }

    private void decode() {
        // Only the "GIF" signature is checked; the version bytes are skipped by setting pos to 6.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            status = STATUS_FORMAT_ERROR;
            return;
        }
        pos = 6;
        // GIF fields are little-endian.
        width = u16();
        height = u16();
        int packed = u8();
        pos += 2;   // background colour index and pixel aspect ratio are not used
        // Table size is 2 << n entries: n=0 gives 2, n=7 gives 256.
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
        resetControl();
        lastDispose = 0;
        while (true) {
            if (pos >= data.length) {
                status = STATUS_FORMAT_ERROR;   // no trailer: truncated
                return;
            }
            int code = u8();
            if (code == 0x2C) {
                if (!readImage(globalTable)) {
                    status = STATUS_FORMAT_ERROR;
                    return;
                }
            } else if (code == 0x21) {
                readExtension();
            } else if (code == 0x3B) {
                return;
            } else if (code != 0) {     // stray zero bytes are tolerated
                status = STATUS_FORMAT_ERROR;
                return;
            }
        }
    }

    private void readExtension() {
        int label = u8();
        if (label == 0xF9) {
            int size = u8();
            int start = pos;
            // Packed byte, 2-byte delay and index need 4 bytes; a shorter block leaves the reset
            // values.
            if (size >= 4 && pos + 4 <= data.length) {
                int packed = u8();
                // Disposal sits in bits 2-4; values above 3 act like 0, since only 2 and 3 are
                // handled.
                dispose = (packed >> 2) & 7;
                delay = u16();
                int index = u8();
                transIndex = (packed & 1) != 0 ? index : -1;
            }
            // Resumes after the declared block size, whatever was read; the loop below then
            // consumes the terminator.
            pos = Math.min(start + size, data.length);
        }
        // Application, comment and plain text data, and any rest of the control extension.
        while (pos < data.length) {
            int size = data[pos++] & 0xff;
            if (size == 0) {
                break;
            }
            pos = Math.min(pos + size, data.length);
        }
    }

    /** Decodes one image onto the canvas and adds a frame; false means stop decoding. */
    private boolean readImage(int[] globalTable) {
        int ix = u16();
        int iy = u16();
        int iw = u16();
        int ih = u16();
        int packed = u8();
        boolean interlaced = (packed & 0x40) != 0;
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        if (table == null) {
            // readColorTable(0) gives 256 opaque black entries, so every index maps to a colour.
            table = readColorTable(0);  // no colour table at all: everything opaque black
        }
        int minCodeSize = u8();
        // The minimum code size was read past the end of the data: truncated.
        if (pos >= data.length) {
            return false;
        }
        int dataLength = readSubBlocks();

        if (screen == null) {
            // A zero logical screen takes its size from the first image's extent.
            if (width <= 0 || height <= 0) {
                width = ix + iw;
                height = iy + ih;
            }
            // Multiplied as long, since e.g. 65535 × 65535 overflows int.
            if (width <= 0 || height <= 0 || (long) width * height > MAX_PIXELS) {
                return false;
            }
            screen = new int[width * height];
        }
        if ((long) iw * ih > MAX_PIXELS) {
            return false;
        }

        // Dispose of the previous image, then remember the canvas if this one restores it.
        if (lastDispose == 2) {
            // Clips the previous image's rectangle to the canvas before clearing it to
            // transparent.
            for (int y = lastY; y < Math.min(lastY + lastH, height); y++) {
                int from = y * width + Math.min(lastX, width);
                Arrays.fill(screen, from, y * width + Math.min(lastX + lastW, width), 0);
            }
        } else if (lastDispose == 3 && saved != null) {
            System.arraycopy(saved, 0, screen, 0, screen.length);
        }
        // Saved before this image is drawn, so that after it the canvas returns to this state.
        if (dispose == 3) {
            if (saved == null) {
                saved = new int[screen.length];
            }
            System.arraycopy(screen, 0, saved, 0, screen.length);
        }

        // Fits an int: iw × ih is at most MAX_PIXELS here.
        int count = iw * ih;
        // The index buffer is reused across frames and only ever grows.
        if (pixels == null || pixels.length < count) {
            pixels = new byte[count];
        }
        int decoded = decodeLzw(minCodeSize, dataLength, count);
        for (int row = 0; row < ih; row++) {
            int start = row * iw;
            if (start >= decoded) {
                break;  // truncated data: the rest of the image is left unpainted
            }
            int y = iy + (interlaced ? interlacedLine(row, ih) : row);
            if (y >= height) {
                continue;
            }
            // Clips columns past the canvas's right edge; with ix ≥ width, end ≤ start and nothing
            // is drawn.
            int end = Math.min(start + Math.min(iw, width - ix), decoded);
            for (int p = start, i = y * width + ix; p < end; p++, i++) {
                int index = pixels[p] & 0xff;
                if (index != transIndex) {
                    // The table always has 256 entries, so any byte index is in range; transIndex
                    // -1 never matches.
                    screen[i] = table[index];
                }
            }
        }

        // The frame holds the canvas as it is after this image, before the next disposal.
        frames.add(Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888));
        delays.add(delay);
        lastDispose = dispose;
        lastX = ix;
        lastY = iy;
        lastW = iw;
        lastH = ih;
        resetControl();     // a control extension applies to the next image only
        return true;
    }

    /** Maps the n-th stored row of an interlaced image to its line (passes 0/8, 4/8, 2/4, 1/2). */
    private static int interlacedLine(int row, int h) {
        // Pass sizes: rows 0,8,… (h+7)/8; rows 4,12,… (h+3)/8; rows 2,6,… (h+1)/4; the odd rows
        // are the rest. E.g. h=10 gives 0,8 | 4 | 2,6 | 1,3,5,7,9.
        int n = (h + 7) / 8;
        if (row < n) {
            return row * 8;
        }
        row -= n;
        n = (h + 3) / 8;
        if (row < n) {
            return row * 8 + 4;
        }
        row -= n;
        n = (h + 1) / 4;
        if (row < n) {
            return row * 4 + 2;
        }
        return (row - n) * 2 + 1;
    }

    /**
     * Decodes the LZW data in block[0..length) into pixels, stopping after count pixels, at the
     * end code, at the end of the data or at an invalid code.
     *
     * @return the number of pixels decoded
     */
    private int decodeLzw(int minCodeSize, int length, int count) {
        // A minimum above 11 would need codes wider than 12 bits.
        if (minCodeSize < 1 || minCodeSize > 11) {
            return 0;
        }
        // E.g. minCodeSize 8: clear 256, end 257, first new code 258, codes start 9 bits wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        int next = clear + 2;
        int codeSize = minCodeSize + 1;
        for (int i = 0; i < clear; i++) {
            prefix[i] = 0;
            suffix[i] = (byte) i;
        }
        int bits = 0, bitCount = 0, in = 0, out = 0;
        int old = -1, first = 0;
        while (out < count) {
            while (bitCount < codeSize) {
                if (in >= length) {
                    return out;
                }
                // Codes are packed least significant bit first.
                bits |= (block[in++] & 0xff) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            // A code above next is undefined, as is a string code before any code has been seen
            // since clear.
            if (code == end || code > next || (old == -1 && code >= clear)) {
                break;
            }
            if (old == -1) {
                pixels[out++] = suffix[code];
                old = first = code;
                continue;
            }
            int current = code;
            int top = 0;
            // A code defined by this very step: its string is old's string plus that string's
            // first byte.
            if (code == next) {     // the code being defined: old's string plus its first byte
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            // Once the table is full, no entries are added and codes stay 12 bits until a clear
            // code.
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // E.g. 9-bit codes become 10-bit when next reaches 512.
                if (next == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = current;
            // The stack holds the string in reverse; output stops at count even mid-string.
            while (top > 0 && out < count) {
                pixels[out++] = stack[--top];
            }
        }
        return out;
    }

    /** Reads data sub-blocks up to the zero terminator into block, returning their length. */
    private int readSubBlocks() {
        int length = 0;
        while (pos < data.length) {
            int size = data[pos++] & 0xff;
            if (size == 0) {
                break;
            }
            // A sub-block cut short by the end of the data is clipped to what remains.
            size = Math.min(size, data.length - pos);
            if (length + size > block.length) {
                // Growth at least doubles, so large images cost few copies.
                block = Arrays.copyOf(block, Math.max(block.length * 2, length + size));
            }
            System.arraycopy(data, pos, block, length, size);
            length += size;
            pos += size;
        }
        return length;
    }

    /** Reads n RGB entries into a 256-entry ARGB table; missing entries are opaque black. */
    private int[] readColorTable(int n) {
        int[] table = new int[256];
        Arrays.fill(table, 0xFF000000);
        for (int i = 0; i < n; i++) {
            table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return table;
    }

    private void resetControl() {
        delay = 0;
        transIndex = -1;
        dispose = 0;
    }

    /** Next byte, or 0 past the end of the data (the position then stays at the end). */
    private int u8() {
        // Reading past the end yields zeros, so truncated headers fail later checks instead of
        // throwing.
        return pos < data.length ? data[pos++] & 0xff : 0;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }
}
