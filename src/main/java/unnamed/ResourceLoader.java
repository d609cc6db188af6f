/*
 * Loads packaged resources through this class's getResourceAsStream, so a path without a leading
 * '/' resolves inside the unnamed package. openStream turns a missing resource into an
 * IOException. readResource copies a whole stream into a byte array. loadImage decodes those bytes
 * into an lcdui Image. Each failure along that path reaches callers of the last two methods as
 * null rather than as an exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads resources from the application jar.
 */
public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static DataInputStream openStream(String path) throws IOException {
        // A null path is handled like a missing resource, so both end in the same IOException.
        InputStream in = path == null ? null : ResourceLoader.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        return new DataInputStream(in);
    }

    /** Returns null when the resource is missing or unreadable. */
    public static byte[] readResource(String path) {
        try {
            InputStream in = openStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                // Copies 1 KB at a time until read reports the end of the stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                // Runs even when a read fails; an IOException from close is also caught below and
                // yields null.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Returns null when the image is missing or can't be decoded. */
    public static Image loadImage(String path) {
        byte[] data = readResource(path);
        if (data == null) {
            return null;
        }
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }
}
