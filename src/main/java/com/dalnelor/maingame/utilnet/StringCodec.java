/*
 * Turns an SDK response stream into text: readText forwards to readString, which drains the stream
 * into memory and then decodes it. The stream is closed on every path, so callers must not read it
 * again.
 */
package com.dalnelor.maingame.utilnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringCodec {

    /**
     * Reads an SDK response. compact and process select the response decoding whose keys live in
     * the native library (DesDeclaration); it is not loaded, so the text is read as it is.
     */
    public static String readText(InputStream in, boolean compact, boolean process) {
        return readString(in);
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. Returns null when reading fails.
     */
    public static String readString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks; read may return fewer bytes than that, so only len bytes of
        // each chunk are copied.
        byte[] buffer = new byte[4096];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Null rather than partial text: bytes already read are dropped when a read fails.
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
