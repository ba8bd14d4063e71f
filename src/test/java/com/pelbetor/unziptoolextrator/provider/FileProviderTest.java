/*
 * Queries, types and opens a temp file through the content resolver, using a Uri whose path is the
 * file's absolute path. It checks the metadata columns, the MIME type, and both a read and a
 * read-write descriptor.
 */
package com.pelbetor.unziptoolextrator.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The provider behind the content Uri that SelectItemActivity returns for a picked file. */
@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servesAFileWhoseNameIsPercentEncoded() throws Exception {
        // The space and '#' force percent-encoding, because Uri.Builder.path encodes them, so the
        // provider has to decode the path to find the file.
        File file = new File(tmp.getRoot(), "my notes #1.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Uri uri = new Uri.Builder().scheme("content").authority("com.pelbetor.unziptoolextrator.files")
                .path(file.getPath()).build();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(file.getPath(), c.getString(c.getColumnIndexOrThrow("_data")));
            assertEquals("my notes #1.txt", c.getString(c.getColumnIndexOrThrow("_display_name")));
            // "hello" is five UTF-8 bytes.
            assertEquals(5, c.getLong(c.getColumnIndexOrThrow("_size")));
            // The type follows the .txt name and matches in the cursor and from getType.
            assertEquals("text/plain", c.getString(c.getColumnIndexOrThrow("mime_type")));
        }
        assertEquals("text/plain", resolver.getType(uri));

        // Only the streams are closed: closing a ParcelFileDescriptor under Robolectric needs
        // reflection into java.io that the JDK here refuses.
        try (FileInputStream in = new FileInputStream(resolver.openFileDescriptor(uri, "r").getFileDescriptor())) {
            byte[] buf = new byte[5];
            assertEquals(5, in.read(buf));
            assertEquals("hello", new String(buf, StandardCharsets.UTF_8));
        }
        // Opening with "rw" must not truncate: writing "HE" over the first two bytes leaves
        // "HEllo", which the last assertion reads back from disk.
        try (FileOutputStream out = new FileOutputStream(resolver.openFileDescriptor(uri, "rw").getFileDescriptor())) {
            out.write("HE".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("HEllo", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
