/*
 * Walks the RIFF chunks of a WAVE file. Inside each LIST chunk of type INFO it walks the entries
 * until it finds a non-blank ILYR entry, and returns that entry's text decoded as UTF-8 with
 * trailing NUL bytes removed. Both walks step by each chunk's little-endian size, rounded up to an
 * even number. The first match wins, and a read error prints a stack trace and gives null.
 */
package com.music.player.s20.lyrics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads lyrics embedded in a song file's tags: the "ILYR" entry of a RIFF/WAVE file's LIST/INFO
 * chunk. Returns null when the file has no such entry or cannot be read.
 */
public final class LyricsReader {

    /** INFO entry holding the lyrics. */
    static final String LYRICS_ID = "ILYR";

    private LyricsReader() {
    }

    public static String read(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(id(head, 0)) || !"WAVE".equals(id(head, 8))) {
                return null;
            }
            byte[] chunk = new byte[8];
            // A chunk header is 8 bytes (a 4-byte id and a 4-byte size); fewer bytes left ends the
            // walk.
            while (in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                long size = le32(chunk, 4);
                // A body of odd size is followed by one pad byte, so size 5 skips 6 bytes.
                long next = in.getFilePointer() + size + (size & 1);
                // The size check stops a corrupt length from allocating past the file's end; such
                // a chunk is skipped by the seek below.
                if ("LIST".equals(id(chunk, 0)) && size >= 4 && size <= in.length() - in.getFilePointer()) {
                    byte[] list = new byte[(int) size];
                    in.readFully(list);
                    String lyrics = "INFO".equals(id(list, 0)) ? findLyrics(list) : null;
                    if (lyrics != null) {
                        return lyrics;
                    }
                }
                in.seek(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String findLyrics(byte[] list) {
        int pos = 4;
        while (pos + 8 <= list.length) {
            long len = le32(list, pos + 4);
            // An entry claiming more bytes than remain in the list stops the search.
            if (len > list.length - pos - 8) {
                return null;
            }
            if (LYRICS_ID.equals(id(list, pos))) {
                int end = pos + 8 + (int) len;
                // INFO strings end with NUL bytes
                while (end > pos + 8 && list[end - 1] == 0) {
                    end--;
                }
                String text = new String(list, pos + 8, end - pos - 8, StandardCharsets.UTF_8);
                return text.trim().isEmpty() ? null : text;
            }
            // Steps over the id, length, data and pad byte: len 5 moves pos by 14.
            pos += 8 + (int) len + (int) (len & 1);
        }
        return null;
    }

    private static String id(byte[] b, int off) {
        return new String(b, off, 4, StandardCharsets.US_ASCII);
    }

    private static long le32(byte[] b, int off) {
        // Masking with 0xFFL stops bytes above 0x7F from sign-extending; bytes 0x10 0 0 0 give 16.
        return (b[off] & 0xFFL) | (b[off + 1] & 0xFFL) << 8 | (b[off + 2] & 0xFFL) << 16 | (b[off + 3] & 0xFFL) << 24;
    }
}
