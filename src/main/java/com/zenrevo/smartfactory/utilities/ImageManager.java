package com.zenrevo.smartfactory.utilities;

import com.zenrevo.smartfactory.api.APIConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stores quality tour pictures in the blob store at APIConstants.BLOB_BASEURL.
 */
public class ImageManager {

    /**
     * Sends length bytes of the stream to the blob store under name. Blocks, so it runs off the
     * main thread; any answer but 2xx throws.
     */
    public static void UploadImageToBlob(InputStream image, int length, String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(APIConstants.BLOB_BASEURL + name).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(length);
        connection.setRequestProperty("Content-Type", "image/jpeg");
        connection.setRequestProperty("x-ms-blob-type", "BlockBlob");
        try (OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = image.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            image.close();
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code / 100 != 2)
            throw new IOException("Image upload failed: HTTP " + code);
    }
}
