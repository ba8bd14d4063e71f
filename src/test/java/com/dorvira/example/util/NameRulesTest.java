/*
 * Checks the unique-name and suffix rules of FileUtil against real files in a temporary folder. It
 * also checks the archive, path and extension helpers of FormatUtil, and FileItem equality against
 * plain strings and files.
 */
package com.dorvira.example.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvira.example.data.FileItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The name and path rules that copy, extract, compress and browsing rest on. */
@RunWith(RobolectricTestRunner.class)
public class NameRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void uniqueNamesCountUpFromTwo() throws Exception {
        String dir = temp.getRoot().getAbsolutePath();
        String a = dir + "/a.txt";
        // When no file exists at the path, the name comes back unchanged.
        assertEquals(a, FileUtil.getUniqueName(a));
        temp.newFile("a.txt");
        assertEquals(dir + "/a (2).txt", FileUtil.getUniqueName(a));
        temp.newFile("a (2).txt");
        assertEquals(dir + "/a (3).txt", FileUtil.getUniqueName(a));
        // An already numbered name also ends at the first free number, a (3).txt.
        assertEquals(dir + "/a (3).txt", FileUtil.getUniqueName(dir + "/a (2).txt"));
        // getNextUniqueName moves past the given number, from 4 to 5, even though no a (4).txt
        // exists.
        assertEquals(dir + "/a (5).txt", FileUtil.getNextUniqueName(dir + "/a (4).txt"));
        temp.newFolder("docs");
        // A folder name without a dot gets the suffix at its end.
        assertEquals(dir + "/docs (2)", FileUtil.getUniqueName(dir + "/docs"));
        assertEquals("report", FileUtil.stripCopySuffix("report (12)"));
        // Only a numeric suffix is stripped; "(x)" is kept.
        assertEquals("report (x)", FileUtil.stripCopySuffix("report (x)"));
    }

    @Test
    public void archiveExtensions() {
        assertTrue(FormatUtil.isArchiveFile("/d/x.ZIP"));
        assertTrue(FormatUtil.isArchiveFile("x.tar.gz"));
        assertFalse(FormatUtil.isArchiveFile("x.apk"));
        // An apk does not count as an archive by its extension, but it still counts as
        // extractable.
        assertTrue(FormatUtil.isExtractableFile("x.apk"));
        assertFalse(FormatUtil.isExtractableFile("x.txt"));
        // A bare name with no dot does not count as the zip extension.
        assertFalse(FormatUtil.isExtractableFile("zip"));
        // For a path that runs through an archive, the split falls after the archive name: the
        // archive path comes before it, and the inner path, with its leading slash, comes after.
        assertEquals("/d/x.zip", FormatUtil.getExistingParent("/d/x.zip/in/a.txt"));
        assertEquals("/in/a.txt", FormatUtil.getRemainingPath("/d/x.zip/in/a.txt"));
        // A path with no archive in it leaves nothing remaining.
        assertEquals("", FormatUtil.getRemainingPath("/d/in/a.txt"));
        assertTrue(new FileItem("/d/x.egg", 0, 0, false, false).isArchive());
    }

    @Test
    public void parentAndExtensionHelpers() {
        assertEquals("/", FormatUtil.getParentPath("/a", '/'));
        assertEquals("/a", FormatUtil.getParentPath("/a/b/", '/'));
        // Only the last extension is dropped, so b.tar.gz gives b.tar, and a dot in a folder name
        // does not count.
        assertEquals("b.tar", FormatUtil.getFileName("/a/b.tar.gz", '/', false));
        assertEquals("c", FormatUtil.getFileName("/a.b/c", '/', false));
        assertEquals("gz", FormatUtil.getExtension("b.tar.gz"));
        // A leading dot starts the extension, so ".hidden" has an empty base name.
        assertEquals("", FormatUtil.getBaseName(".hidden"));
        assertEquals("/a/b", FormatUtil.joinPath("/a/", "b", '/'));
        // Empty segments from doubled or trailing slashes are not counted.
        assertEquals(2, FormatUtil.countPathSegments("/a//b/"));

        FileItem item = new FileItem("/a/b.zip", 0, 0, false, false);
        // A FileItem equals its path as a String, even with a trailing slash, but it does not
        // equal a File with the same path.
        assertTrue(item.equals("/a/b.zip/"));
        assertFalse(item.equals(new File("/a/b.zip")));
        assertFalse(item.equals(null));
    }
}
