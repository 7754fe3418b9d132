// Stand-in for the images the backend and the web services serve (logos, thumbnails, artwork):
// a small PNG drawn from the image's path, written with java.util.zip (no AWT).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    private static final int SIZE = 96;

    private Png() {
    }

    /** A SIZE x SIZE RGB picture: a colour taken from the name, lighter towards the bottom, with a diagonal band. */
    static byte[] generate(String name) {
        // Unlike a real image, the picture depends only on the path's hash code, and it is always
        // a PNG even when the path asks for JPEG or GIF.
        int hash = name.hashCode();
        int red = 64 + ((hash >> 16) & 0x7F), green = 64 + ((hash >> 8) & 0x7F), blue = 64 + (hash & 0x7F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < SIZE; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < SIZE; x++) {
                boolean band = Math.abs(x - y) < SIZE / 8;
                int light = band ? 60 : y * 40 / SIZE;
                raw.write(Math.min(255, red + light));
                raw.write(Math.min(255, green + light));
                raw.write(Math.min(255, blue + light));
            }
        }
        try {
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
                raw.writeTo(deflater);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerData = new DataOutputStream(header);
            headerData.writeInt(SIZE);
            headerData.writeInt(SIZE);
            headerData.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", compressed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
