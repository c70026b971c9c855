/*
 * Writes a small zip holding a directory entry and a nested file, unpacks it with ZipHandler into
 * a temporary folder, and checks that the directory and the file's text come out.
 */
package com.alipay.mpaas.bundle.zip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Unpacking archives with ZipHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipHandlerTest {
    /**
     * TemporaryFolder gives each test a new root and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipKeepsDirectoriesAndFilesInSubfolders() throws Exception {
        File zip = tmp.newFile("a.zip");
        // There are two entries: dir/ with no data, and dir/sub/a.txt, whose parent dir/sub has no
        // entry of its own, so unpacking must create it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("dir/sub/a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File target = new File(tmp.getRoot(), "out");

        // The f list of the unzip result is expected to hold one item per entry, two here.
        assertEquals(2, new ZipHandler().unzip(zip, target).f.size());
        assertTrue(new File(target, "dir").isDirectory());
        assertEquals("hello", new String(Files.readAllBytes(new File(target, "dir/sub/a.txt").toPath()),
                StandardCharsets.UTF_8));
    }
}
