package com.syravia.stayhome.code.Code;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the logged-in user's JSON in the app's private files; an empty string means logged out.
 */
public class WriteReadFile {
    private static final String FILE_USER = "user.json";

    /**
     * Returns the saved text, or null when nothing was ever saved or the file cannot be read.
     */
    public static String readFromFileUser(Context context) {
        // A file that was never written throws FileNotFoundException, which is an IOException, so
        // the method returns null.
        try (FileInputStream in = context.openFileInput(FILE_USER)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // An empty file gives "", not null, which is the logged-out state.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeToFileUser(String data, Context context) {
        // MODE_PRIVATE replaces the whole file, so writing "" logs the user out.
        try (FileOutputStream out = context.openFileOutput(FILE_USER, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
