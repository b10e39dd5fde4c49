package com.github.zalvovo.buoyancy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jpountz.lz4.LZ4FrameOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The compressed archive is the loader's first route. The plain resource the build ships
 * is the second; the start test loads through it. The loader runs once per JVM, and the build
 * gives each test class its own.
 */
class BuoyancyNativeLoaderTest {

    @Test
    void loadsThisPlatformsEntryOfTheLz4FramedZipArchiveBeforeThePlainResource() throws Exception {
        // Only Linux names are built; any architecture other than aarch64 is treated as x86_64.
        String arch = System.getProperty("os.arch").startsWith("aarch64") ? "aarch64" : "x86_64";
        String name = "sable_rapier_" + arch + "_linux.so";
        byte[] library;
        try (var in = getClass().getResourceAsStream("/natives/" + name)) {
            library = in.readAllBytes();
        }
        // Bytes after the end of a shared object are ignored by the dynamic loader, so this marks
        // the copy that came out of the archive.
        byte[] marked = new byte[library.length + 8];
        System.arraycopy(library, 0, marked, 0, library.length);
        System.arraycopy("ARCHIVED".getBytes(), 0, marked, library.length, 8);

        // The archive is written into the test classes folder so the loader finds it as a
        // classpath resource.
        Path classes = Path.of(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        Path archive = classes.resolve("natives/sable_rapier/sable_rapier_binaries.zip.l4z");
        Files.createDirectories(archive.getParent());
        // The zip closes before the LZ4 frame around it, so the zip's directory ends up inside the
        // frame.
        try (OutputStream out = new LZ4FrameOutputStream(Files.newOutputStream(archive));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            // A foreign platform's entry comes first, so the loader must pick its entry by name,
            // not by position.
            zip.putNextEntry(new ZipEntry("sable_rapier_x86_64_windows.dll"));
            zip.write(new byte[] {1, 2, 3});
            zip.putNextEntry(new ZipEntry(name));
            zip.write(marked);
        }
        // The archive is deleted even on failure, so later loads fall back to the plain resource.
        try {
            BuoyancyNativeLoader.load();
        } finally {
            Files.delete(archive);
        }

        assertTrue(BuoyancyNativeLoader.isLoaded());
        assertTrue(BuoyancyNativeLoader.isPatched());
        // The extracted file carries the marker, which proves it came from the archive and not
        // from the plain resource.
        assertArrayEquals(marked, Files.readAllBytes(Path.of(".buoyancymachine/natives", name)));
    }
}
