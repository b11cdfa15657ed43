/*
 * Reads a UTF-8 string stored at the tail of a file, laid out from the end as an 8-byte marker, a
 * 2-byte little-endian length, and that many string bytes before them. readTrailerString seeks
 * backwards through these fields; it returns "" when the marker is missing or the length is not
 * positive, and null when any exception occurs, such as a file shorter than the fields it needs.
 */
package unnamed;

import java.io.DataInput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileTrailerReader {
    public static String readTrailerString(File file) {
        String str = null;
        RandomAccessFile aFile = null;
        try {
            aFile = new RandomAccessFile(file, "r");
            long fileLength = aFile.length();
            byte[] magicBytes = new byte[trailerMagic.length];
            // Example: a 100-byte file has its marker at 92..99, its length at 90..91, and with
            // length 20 the string at 70..89.
            long readOffset = fileLength - trailerMagic.length;
            aFile.seek(readOffset);
            aFile.readFully(magicBytes);
            if (!hasTrailerMagic(magicBytes)) {
                return "";
            }

            readOffset -= 2;
            aFile.seek(readOffset);

            // Read as a signed short, so lengths above 32767 come back negative and are rejected
            // below.
            short length = readLittleEndianShort(aFile);
            if (length <= 0) {
                return "";
            }

            readOffset -= length;
            aFile.seek(readOffset);

            byte[] trailerBuffer = new byte[length];
            aFile.readFully(trailerBuffer);

            str = new String(trailerBuffer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (aFile != null) {
                    aFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    private static short readLittleEndianShort(DataInput src) throws IOException {
        byte[] bytes = new byte[2];
        src.readFully(bytes);
        // ByteBuffer defaults to big-endian, so the explicit order is what makes the bytes {20, 0}
        // read as 20.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }

    /** Checks that the buffer equals trailerMagic. */
    private static boolean hasTrailerMagic(byte[] trailer) {
        if (trailer.length != trailerMagic.length) return false;
        for (int i = 0; i < trailerMagic.length; ++i) {
            if (trailer[i] != trailerMagic[i]) return false;
        }
        return true;
    }

    /**
     * Marker in the last 8 bytes of the file; a little-endian length and the string precede it.
     */
    static final byte[] trailerMagic = new byte[] {108, 116, 108, 111, 118, 101, 122, 104};
}
