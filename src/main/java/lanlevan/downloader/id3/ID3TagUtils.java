package lanlevan.downloader.id3;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes an ID3v2.3 tag (TIT2, TPE1, TALB and an APIC front cover as JPEG) at the start of an
 * audio file. The audio is kept after it; an ID3v2 tag already at the start is replaced.
 */
public class ID3TagUtils {

    /**
     * The flag is what callers pass (false); it is not read. Errors are printed and leave the file
     * unchanged.
     */
    public static void setID3Tags(File file, ID3Tags tags, boolean flag) {
        try {
            byte[] data = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(data);
            }
            int audio = 0;
            // "ID3", version, flags, then the tag size in 4 syncsafe bytes (7 bits each); flag 0x10
            // adds a 10-byte footer.
            if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                audio = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f))
                        + ((data[5] & 0x10) != 0 ? 10 : 0);
            }
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            textFrame(frames, "TIT2", tags.title);
            textFrame(frames, "TPE1", tags.artist);
            textFrame(frames, "TALB", tags.album);
            if (tags.cover != null) {
                // text encoding 0, MIME type, picture type 3 (front cover), empty description
                ByteArrayOutputStream apic = new ByteArrayOutputStream();
                apic.write(0);
                apic.write("image/jpeg".getBytes(StandardCharsets.ISO_8859_1));
                apic.write(new byte[]{0, 3, 0});
                tags.cover.compress(Bitmap.CompressFormat.JPEG, 90, apic);
                frame(frames, "APIC", apic.toByteArray());
            }
            int size = frames.size();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{'I', 'D', '3', 3, 0, 0,
                        (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
                frames.writeTo(out);
                out.write(data, Math.min(audio, data.length), Math.max(data.length - audio, 0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encoding 1: UTF-16 with byte order mark, so titles in any script are kept.
     */
    private static void textFrame(ByteArrayOutputStream frames, String id, String text) throws IOException {
        if (text == null)
            return;
        byte[] utf16 = text.getBytes(StandardCharsets.UTF_16);
        byte[] body = new byte[utf16.length + 1];
        body[0] = 1;
        System.arraycopy(utf16, 0, body, 1, utf16.length);
        frame(frames, id, body);
    }

    /**
     * A v2.3 frame: 4-byte id, plain 32-bit big-endian size, 2 flag bytes, then the body.
     */
    private static void frame(ByteArrayOutputStream frames, String id, byte[] body) throws IOException {
        int n = body.length;
        frames.write(id.getBytes(StandardCharsets.ISO_8859_1));
        frames.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0});
        frames.write(body);
    }
}
