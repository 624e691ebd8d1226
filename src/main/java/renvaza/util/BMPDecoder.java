package renvaza.util;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an uncompressed BMP stream into a MemoryImageSource. Call read once on a new instance,
 * then makeImageSource; curPos starts at 0 and is never reset.
 */
public class BMPDecoder {

    /**
     * Static, so the counter and flag are shared by every instance and add up across decodes;
     * nothing in this class resets them.
     */
    public static int nBytesRead = 0;
    public static boolean bSkipHappend = false;

    InputStream is;
    int curPos;
    int bitmapOffset;	// starting position of image data
    int width;			// image width in pixels
    int height;			// image height in pixels
    boolean topDown;	// rows stored top-down (negative height in the file)
    short bitsPerPixel;	// 1, 4, 8, 16, 24, or 32
    int compression;		// 0 (none), 1 (8-bit RLE), or 2 (4-bit RLE)
    int actualSizeOfBitmap;
    int scanLineSize;
    int actualColorsUsed;
    byte r[], g[], b[], alpha[];
    boolean m_bTransparent = false;
    int m_nRed, m_nGreen, m_nBlue;
    int noOfEntries;
    byte byteData[];
    int intData[];

    /**
     * Little-endian 32-bit read. For example, the bytes 0x36,0x00,0x00,0x00 give 54. The result
     * advances curPos by 4.
     */
    private int readInt() throws IOException {
        int b1 = is.read();
        int b2 = is.read();
        int b3 = is.read();
        int b4 = is.read();
        curPos += 4;
        BMPDecoder.nBytesRead += 4;
        return ((b4 << 24) + (b3 << 16) + (b2 << 8) + (b1));
    }

    /**
     * Little-endian 16-bit read. For example, the bytes 0x42,0x4D give 0x4d42, which is the "BM"
     * signature.
     */
    private short readShort() throws IOException {
        int b1 = is.read();
        int b2 = is.read();
        curPos += 2;
        BMPDecoder.nBytesRead += 2;
        return (short) ((b2 << 8) + (b1));
    }

    /**
     * Always returns size, or throws at the end of the stream. It advances nBytesRead but not
     * curPos, so it is only called after the skip to bitmapOffset.
     */
    private int readBytes(byte bt[], int offset, int size) throws IOException {
        int i;
        for (i = 0; i < size; i++) {
            int n = is.read();
            if (n < 0) {
                throw new IOException("End of stream");
            }
            bt[offset + i] = (byte) n;
        }
        BMPDecoder.nBytesRead += i;
        return (i);
    }

    /**
     * Reads the 14-byte file header. Only the signature is checked and only bitmapOffset is kept;
     * the other fields are read just to move past them.
     */
    void getFileHeader() throws IOException, Exception {
        int fileSize = 54;
        short reserved1 = 0;
        short reserved2 = 0;
        short type = 0x4d42;
        type = readShort();
        if (type != 0x4d42) {
            throw new Exception("Not a BMP file");
        }
        fileSize = readInt();
        reserved1 = readShort();
        reserved2 = readShort();
        bitmapOffset = readInt();
    }

    /**
     * Reads the info header that follows the file header. Only its first 40 bytes are used.
     */
    void getBitmapHeader() throws IOException {
        int size = readInt();	// size of this header

        width = readInt();
        height = readInt();
        topDown = height < 0;
        if (topDown) {
            height = -height;
        }
        short planes = readShort();
        bitsPerPixel = readShort(); // 1,4,8,16,24,32
        compression = readInt();	// 0,1,2
        int imageSize = readInt();	// size of raw data, excluding padding
        int hozPixelsPerMeter = readInt();
        int verPixelsPerMeter = readInt();
        int colorsUsed = readInt();	// 0->2^n colors
        int colorsImportant = readInt();
        // A longer header (for example 108 or 124 bytes) has more fields before the palette.
        for (int i = 40; i < size && is.read() >= 0; i++) {
            curPos++;
            BMPDecoder.nBytesRead++;
        }

        // Rejects sizes whose pixel count or padded byte count would overflow int. Later code
        // multiplies width * height and scanLineSize * height without further checks.
        if (width <= 0 || height <= 0 || bitsPerPixel <= 0 || bitsPerPixel > 32
                || (long) width * height > Integer.MAX_VALUE
                || ((((long) width * bitsPerPixel) + 31) / 32) * 4 * height > Integer.MAX_VALUE) {
            throw new IOException("Invalid bitmap dimensions");
        }

        int noOfPixels = width * height;

        // Each row is padded to a multiple of 4 bytes. For example, width 10 at 24 bpp gives
        // (240+31)/32 = 8 words, which is 32 bytes.
        scanLineSize = (int) (((((long) width * bitsPerPixel) + 31) / 32) * 4);

        if (imageSize != 0) {
            actualSizeOfBitmap = imageSize;
        } else // a value of 0 is possible
        {
            actualSizeOfBitmap = scanLineSize * height;
        }

        if (colorsUsed != 0) {
            // A palette may hold at most 2^bitsPerPixel entries. The exponent is capped at 16 so
            // the shift stays in range.
            if (colorsUsed < 0 || colorsUsed > (1 << Math.min(bitsPerPixel, 16))) {
                throw new IOException("Invalid palette size");
            }
            actualColorsUsed = colorsUsed;
        } else // value of 0 means all colors are used
        // a palette may not be there
        {
            // For depths below 16, a count of 0 means a full palette: 8 bpp gives 256 entries and
            // 1 bpp gives 2.
            if (bitsPerPixel < 16) {
                actualColorsUsed = (1 << bitsPerPixel);
            } else {
                actualColorsUsed = 0;
            // no palette
            }
        }
    }

    /**
     * Palette entries are 4 bytes each, stored as blue, green, red, reserved. The alpha array is
     * only filled later by makeImageSource.
     */
    void getPalette() throws IOException {
        noOfEntries = actualColorsUsed;
        if (noOfEntries > 0) {
            r = new byte[noOfEntries];
            g = new byte[noOfEntries];
            b = new byte[noOfEntries];
            alpha = new byte[noOfEntries];

            int reserved;
            for (int i = 0; i < noOfEntries; i++) {
                b[i] = (byte) is.read();
                g[i] = (byte) is.read();

                r[i] = (byte) is.read();
                reserved = is.read();
                curPos += 4;
                BMPDecoder.nBytesRead += 4;
            }
        }
    }

    // 16-32 bits stored as an integer
    void unpack(byte bufIn[], int bOfs, int iBitBuf[], int iOfs, int iCount) {
        // Reads 3 bytes per pixel, in B,G,R order, into ARGB. For example, 0x10,0x20,0x30 gives
        // 0xFF302010. 32 bpp has a fourth, unused byte; 16 bpp has 2 bytes holding 5 bits each of
        // R,G,B, scaled to 0..255. A pixel that equals the transparent key gets alpha 0.
        int spos = bOfs;
        int dpos = iOfs;

        int iBlue = (0x000000ff & m_nBlue);
        int iGreen = ((0x000000ff & m_nGreen) << 8);
        int iRed = ((0x000000ff & m_nRed) << 16);

        for (int i = 0; i < iCount; i++) {
            int iB, iG, iR;
            if (bitsPerPixel == 16) {
                int n = (0x000000ff & bufIn[spos++]) | ((0x000000ff & bufIn[spos++]) << 8);
                iB = (n & 0x1f) * 255 / 31;
                iG = (((n >> 5) & 0x1f) * 255 / 31) << 8;
                iR = (((n >> 10) & 0x1f) * 255 / 31) << 16;
            } else {
                iB = (0x000000ff & (bufIn[spos++]));
                iG = ((0x000000ff & (bufIn[spos++])) << 8);
                iR = ((0x000000ff & (bufIn[spos++])) << 16);
                if (bitsPerPixel == 32) {
                    spos++;
                }
            }
            if (m_bTransparent && (iR == iRed) && (iG == iGreen) && (iB == iBlue)) {
                iBitBuf[dpos++] = (iB | iG | iR);
            } else {
                iBitBuf[dpos++] = (255 << 24 | iB | iG | iR);
            }
        }
    }

    // 1-8 bits stored as bytes
    void unpack(byte bufIn[], int bOfs, int bitsPerPixel, byte bufOut[], int outOfs, int iCount)
            throws Exception {
        // Splits packed indices, high bits first. For example, the 4 bpp byte 0xA3 gives 10, then
        // 3. outOfs is the destination start. Unpacking stops after iCount pixels, so spare bits
        // and row padding are ignored.
        byte mask;
        int pixPerByte;
        byte b;

        int spos = bOfs;
        int dpos = outOfs;

        switch (bitsPerPixel) {
            case 8:
                mask = (byte) 0xff;
                pixPerByte = 1;
                break;
            case 4:
                mask = (byte) 0x0f;
                pixPerByte = 2;
                break;
            case 1:
                mask = (byte) 0x01;
                pixPerByte = 8;
                break;
            default:
                throw new Exception("Unsupported bits-per-pixel value");
        }	// end switch

        for (int i = 0; ; ) {
            for (int shift = 8 - bitsPerPixel; shift >= 0; shift -= bitsPerPixel) {
                b = bufIn[spos];
                b = (byte) (b >> shift);
                // The mask removes the sign bits that the byte shift drags in: 0xA3 >> 4 gives
                // 0xFA, and masking leaves 0x0A.
                b = (byte) (b & mask);

                bufOut[dpos] = b;
                dpos++;

                i++;
                if (i == iCount) {
                    return;
                }
            }	// end for shift

            spos++;
        }	// end for i
    }

    /**
     * Skips any gap between the headers or palette and the pixel data. curPos must already count
     * every header and palette byte.
     */
    void getPixelData() throws IOException, Exception {
        // skip forward to the start of the pixel data
        long lDistance = bitmapOffset - curPos;
        if (lDistance > 0) {
            curPos += lDistance;
            BMPDecoder.nBytesRead += lDistance;
            BMPDecoder.bSkipHappend = true;
            // read byte by byte, as the rest of a long info header is: skip may move fewer bytes
            for (long l = 0; l < lDistance && is.read() >= 0; l++) {
            }
        }

        int bufLen = scanLineSize;

        if (bitsPerPixel > 8) {
            intData = new int[width * height];
        } else {
            byteData = new byte[width * height];
        }

        long lBufSize = (long) scanLineSize * height;
        // unpack reads 3 bytes per pixel at depths other than 16 and 32. When a scan line is shorter
        // than 3 * width, for example width 3 at 12 bpp (8 bytes against 9), the last row needs the
        // extra room.
        if (bitsPerPixel > 8 && 3L * width > scanLineSize) {
            lBufSize += 3L * width - scanLineSize;
        }
        if (lBufSize > Integer.MAX_VALUE) {
            throw new Exception("Bitmap too large");
        }
        byte bufInArray[] = new byte[(int) lBufSize];
        int bOfs = 0;

        // Rows are stored bottom-up, so the first row read fills the last output row, and offset
        // moves up one row per pass. Top-down rows fill the first output row first and move down.
        int offset = topDown ? 0 : (height - 1) * width;
        int iCount = width;
        int n = 0;

        for (int i = height - 1; i >= 0; i--) {
            try {
                n = readBytes(bufInArray, bOfs, bufLen);
            } catch (IOException ioe) {
                System.out.println("readBytes failed");
                throw new Exception("Scan line ended prematurely after " + n + " bytes");
            }

            if (bitsPerPixel > 8) {
                unpack(bufInArray, bOfs, intData, offset, iCount);
            } else {
                unpack(bufInArray, bOfs, bitsPerPixel, byteData, offset, iCount);
            }

            bOfs += bufLen;
            offset += topDown ? width : -width;
        }
    }	// end getPixelData

    /**
     * The order matters: the headers fix the palette size and the pixel offset that the later
     * steps rely on.
     */
    public void read(InputStream is) throws IOException, Exception {
        this.is = is;
        getFileHeader();
        getBitmapHeader();

        if (compression != 0) {
            throw new Exception("Compression not supported");
        }

        getPalette();
        getPixelData();
    }

    // Return a MemoryImageSource that can be used in an Image
    public MemoryImageSource makeImageSource() {
        ColorModel cm;
        // When a palette is present at up to 8 bpp, an indexed model is used. Entries matching the
        // transparent key get alpha 0 and all others get 255.
        if (noOfEntries > 0 && bitsPerPixel <= 8) {
            if (m_bTransparent) {
                byte rByte = (byte) m_nRed;
                byte gByte = (byte) m_nGreen;
                byte bByte = (byte) m_nBlue;
                for (int i = 0; i < noOfEntries; i++) {
                    if (r[i] == rByte && g[i] == gByte && b[i] == bByte) // transparent
                    {
                        alpha[i] = 0;
                    } else {
                        alpha[i] = (byte) 255;
                    }
                }
                cm = new IndexColorModel(bitsPerPixel, noOfEntries, r, g, b, alpha);
            } else {
                cm = new IndexColorModel(bitsPerPixel, noOfEntries, r, g, b);
            }
        } else {
            cm = ColorModel.getRGBdefault();
        }
        MemoryImageSource mis;
        if (bitsPerPixel > 8) {
            mis = new MemoryImageSource(width, height, cm, intData, 0, width);
        } else {
            mis = new MemoryImageSource(width, height, cm, byteData, 0, width);
        }

        return (mis);
    }

    /**
     * cTransparent is only read when bTransparent is true.
     */
    public BMPDecoder(boolean bTransparent, Color cTransparent) {
        m_bTransparent = bTransparent;
        if (m_bTransparent) {
            m_nRed = cTransparent.getRed();
            m_nGreen = cTransparent.getGreen();
            m_nBlue = cTransparent.getBlue();
        }
        this.curPos = 0;
    }

    public String toString() {
        StringBuffer tmp = new StringBuffer();
        tmp.append("size " + actualSizeOfBitmap + "\n");
        tmp.append("width " + width + "\n");
        tmp.append("height " + height + "\n");
        tmp.append("bitsPerPixel " + bitsPerPixel + "\n");
        tmp.append("compression " + compression + "\n");
        tmp.append("noOfEntries " + noOfEntries + "\n");
        tmp.append(getColorTable() + "\n");
        tmp.append(getDataAsHex());
        return tmp.toString();
    }

    public String getColorTable() {
        if (noOfEntries == 0) {
            return "";
        }
        StringBuffer tmp = new StringBuffer();
        tmp.append("Color table *************************************" + "\n");
        for (int i = 0; i < r.length; i++) {
            tmp.append("red:" + Integer.toHexString(r[i]) + "\t\t"
                    + "green:" + Integer.toHexString(g[i]) + "\t\t"
                    + "blue:" + Integer.toHexString(b[i]) + "\n");
        }
        tmp.append("End color table *************************************" + "\n");
        return tmp.toString();
    }

    public String getDataAsHex() {
        StringBuffer tmp = new StringBuffer();
        tmp.append("BMP Data *************************************" + "\n");
        if (bitsPerPixel > 8) {
            for (int i = 0; i < intData.length; i++) {
                tmp.append(" " + Integer.toHexString(intData[i]) + " ");
            }
        } else {
            for (int i = 0; i < byteData.length; i++) {
                // Starts a new output line after each row of width entries.
                if (i % width == (width - 1)) {
                    tmp.append(" " + Integer.toHexString(byteData[i]) + " " + "\n");
                } else {
                    tmp.append(" " + Integer.toHexString(byteData[i]) + " ");
                }
            }
        }
        tmp.append("End BMP Data *************************************" + "\n");
        return tmp.toString();
    }
}
