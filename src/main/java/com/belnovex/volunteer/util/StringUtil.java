/*
 * Small string helpers used by the JSON parsing: an emptiness test and a UTF-8 stream reader.
 */
package com.belnovex.volunteer.util;

import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // The literal text "null" counts as empty, but whitespace such as " " does not.
        if (str == null || str.length() <= 0 || "null".equals(str))
            return true;
        else {
            return false;
        }
    }

    public static String readInputStream(InputStream is) {
        if (is != null) {
            try {
                StringBuilder builder = new StringBuilder();
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                // Reads 20 chars at a time until read returns -1 at end of stream.
                char[] buf = new char[20];
                int nBufLen = isr.read(buf);
                while (nBufLen != -1) {
                    builder.append(new String(buf, 0, nBufLen));
                    nBufLen = isr.read(buf);
                }
                isr.close();

                return builder.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Returns null for a null stream or for any read or decoding error.
        return null;
    }
}
