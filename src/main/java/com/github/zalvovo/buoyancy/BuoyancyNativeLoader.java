/*
 * Finds a platform-specific native library, loads it with System.load, then asks two native
 * functions whether the loaded library carries the patch. Sources are tried in a fixed order: an
 * LZ4-compressed ZIP in the JAR, a plain file in the JAR, then files already on disk; the first
 * that links wins. JAR sources are extracted into the natives directory first. load() is guarded
 * by the loaded flag, so later calls do nothing, and every Throwable is caught, so callers learn
 * the outcome only through the three getters.
 */
package com.github.zalvovo.buoyancy;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.jpountz.lz4.LZ4FrameInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the patched native library (sable_rapier) for buoyancy simulation.
 *
 * The library is taken from:
 * 1. The JAR (compressed archive or plain native resource), extracted to the natives dir
 * 2. A native file already present on disk
 */
public class BuoyancyNativeLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("BuoyancyNativeLoader");

    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final String NATIVE_DIR = ".buoyancymachine/natives";
    private static final String LIB_NAME = "sable_rapier";

    /**
     * Set once JAR extraction or a disk file links; after that, load() returns immediately.
     */
    private static boolean loaded = false;
    /**
     * Filled in only by verifyPatch; they stay false and 0 when nothing loaded or the patch
     * functions are absent.
     */
    private static boolean patched = false;
    private static int patchVersion = 0;

    public static void load() {
        if (loaded) return;
        LOGGER.info("Loading BuoyancyMachine patched native library...");

        // Catching Throwable keeps any failure out of the static initialiser that calls this
        // method.
        try {
            if (tryLoadFromJar()) {
                loaded = true;
            } else if (tryLoadFromFile()) {
                loaded = true;
            }

            if (loaded) {
                // Checked only after a successful link, since the native query methods can only
                // bind to a library that is already loaded.
                verifyPatch();
                LOGGER.info("Native library loaded successfully (patched: {})", patched);
            } else {
                LOGGER.warn("Could not load patched native library, Sable will use its own");
            }
        } catch (Throwable t) {
            LOGGER.error("Failed to load native library", t);
        }
    }

    private static boolean tryLoadFromJar() {
        String nativeName = getNativeName();
        Path dir = Paths.get(NATIVE_DIR);

        // Try 1: Load from compressed archive (LZ4 + ZIP)
        String archivePath = "/natives/" + LIB_NAME + "/" + LIB_NAME + "_binaries.zip.l4z";
        // The archive is an LZ4 frame wrapping a ZIP. Entries are scanned in order, and the first
        // whose name equals the platform file name is written out and linked. If no entry matches,
        // or anything throws, control falls through to the plain resource.
        try (InputStream is = BuoyancyNativeLoader.class.getResourceAsStream(archivePath)) {
            if (is != null) {
                LOGGER.debug("Loading native from compressed archive: {}", archivePath);

                // Extract directly to the natives dir
                if (!Files.exists(dir)) Files.createDirectories(dir);

                LZ4FrameInputStream lz4Stream = new LZ4FrameInputStream(is);
                ZipInputStream zip = new ZipInputStream(lz4Stream);

                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.getName().equals(nativeName)) {
                        Path tempFile = dir.resolve(nativeName);
                        // Copies only the current entry's bytes from the ZIP stream, overwriting
                        // any file left by an earlier run.
                        Files.copy(zip, tempFile, StandardCopyOption.REPLACE_EXISTING);
                        zip.close();
                        System.load(tempFile.toAbsolutePath().toString());
                        return true;
                    }
                }
                zip.close();
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            LOGGER.debug("Could not load from compressed archive: {}", e.getMessage());
        }

        // Try 2: Plain native library in JAR
        try (InputStream is = BuoyancyNativeLoader.class.getResourceAsStream("/natives/" + nativeName)) {
            if (is != null) {
                LOGGER.debug("Loading native from JAR resource: /natives/{}", nativeName);
                if (!Files.exists(dir)) Files.createDirectories(dir);
                Path tempFile = dir.resolve(nativeName);
                Files.copy(is, tempFile, StandardCopyOption.REPLACE_EXISTING);
                System.load(tempFile.toAbsolutePath().toString());
                return true;
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            LOGGER.debug("Could not load from /natives/{}: {}", nativeName, e.getMessage());
        }

        return false;
    }

    /**
     * Returns on the first file that exists and links, so list order sets priority. The fixed .dll
     * entry is tried on every OS.
     */
    private static boolean tryLoadFromFile() {
        String nativeName = getNativeName();
        String[] searchPaths = {
            NATIVE_DIR + "/" + nativeName,
            NATIVE_DIR + "/sable_rapier.dll",
            "native/" + nativeName,
            "natives/" + nativeName,
        };

        // A path that exists but fails to link is logged and skipped, and the search goes on to
        // the next entry.
        for (String searchPath : searchPaths) {
            Path path = Paths.get(searchPath);
            if (Files.exists(path)) {
                LOGGER.debug("Loading native from file: {}", path);
                try {
                    System.load(path.toAbsolutePath().toString());
                    return true;
                } catch (UnsatisfiedLinkError e) {
                    LOGGER.debug("Could not load {}: {}", path, e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Builds the file name from os.arch and os.name. An arch equal to "arm" or starting with
     * "aarch64" maps to aarch64 and any other to x86_64. A name without "win" or "mac" maps to
     * Linux. For example, "Windows 11" with "amd64" gives sable_rapier_x86_64_windows.dll.
     */
    private static String getNativeName() {
        String osArch = System.getProperty("os.arch");
        String arch;
        if (osArch.equals("arm") || osArch.startsWith("aarch64")) {
            arch = "aarch64";
        } else {
            arch = "x86_64";
        }
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains("win")) return "sable_rapier_" + arch + "_windows.dll";
        if (osName.contains("mac")) return "sable_rapier_" + arch + "_macos.dylib";
        return "sable_rapier_" + arch + "_linux.so";
    }

    /**
     * The native methods bind on their first call, so a library without them throws
     * UnsatisfiedLinkError here, which leaves patched false and patchVersion 0. Only a return of
     * exactly 1 counts as patched.
     */
    private static void verifyPatch() {
        try {
            int isPatched = nativeBmIsPatched();
            if (isPatched == 1) {
                patched = true;
                patchVersion = nativeBmGetPatchVersion();
                LOGGER.info("Patched Sable DLL verified (version {})", patchVersion);
            } else {
                LOGGER.warn("Native library loaded but patch not detected");
            }
        } catch (UnsatisfiedLinkError e) {
            LOGGER.warn("Native library loaded but patch functions not found: {}", e.getMessage());
        }
    }

    private static native int nativeBmIsPatched();
    private static native int nativeBmGetPatchVersion();

    public static boolean isLoaded() { return loaded; }
    public static boolean isPatched() { return patched; }
    public static int getPatchVersion() { return patchVersion; }
}
