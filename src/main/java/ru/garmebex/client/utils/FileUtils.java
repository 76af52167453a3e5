/*
 * Static file helpers. unzip extracts an archive into a directory and skips entries whose paths
 * leave it, and zipFile adds one in-memory file to a caller's zip stream. Uploads and downloads go
 * through RmiFacade's processing-file calls in 1 MiB chunks: an upload creates a remote file,
 * appends to it and returns its id, and a download reads by offset and then deletes the remote
 * file. The remaining methods check file names and extract extensions.
 */
package ru.garmebex.client.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.garmebex.remote.api.facade.RmiFacade;

public class FileUtils {
    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /**
     * With overwrite true the whole output directory is deleted first. With false, existing files
     * are kept and only those whose content differs are rewritten. Returns the output directory.
     */
    public static File unzip(String zipFileName, String outputDirName, boolean overwrite) throws IOException {
        Objects.requireNonNull(zipFileName);
        Objects.requireNonNull(outputDirName);
        File file = new File(zipFileName);

        // Exit if archive file doesn't exist
        if (!file.exists()) {
            throw new FileNotFoundException(zipFileName);
        }

        File outputDir = new File(outputDirName);
        //if overwrite = true then remove old destination directory
        if (overwrite && outputDir.exists())
            org.apache.commons.io.FileUtils.deleteQuietly(outputDir);

        try (
                ZipFile zipFile = new ZipFile(file);
        ) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Adding a separator to the canonical path keeps the prefix check exact: for output
            // "out", an entry resolving to "out2/x" does not start with "out/" and is skipped.
            String outputDirPath = outputDir.getCanonicalPath() + File.separator;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                //create output file
                File entryDestination = new File(outputDir, entry.getName());
                // skip entries that would be written outside the output directory
                if (!entryDestination.getCanonicalPath().startsWith(outputDirPath)) {
                    logger.warn("skip entry outside output directory: {}", entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    entryDestination.mkdirs();
                } else {
                    entryDestination.getParentFile().mkdirs();

                    // The archived bytes and the existing bytes are both read fully into memory;
                    // equal contents skip the entry, and different ones are deleted and written
                    // afresh.
                    if (!overwrite && entryDestination.exists()) {
                        try (InputStream in = zipFile.getInputStream(entry)) {
                            if (Arrays.compare(IOUtils.toByteArray(in), org.apache.commons.io.FileUtils.readFileToByteArray(entryDestination)) == 0) continue;
                            entryDestination.delete();
                        }
                    }

                    try (
                            InputStream in = zipFile.getInputStream(entry);
                            OutputStream out = new FileOutputStream(entryDestination)
                    ) {
                        IOUtils.copy(in, out);
                    } catch (Exception ex) {
                        logger.warn("error", ex);
                        throw ex;
                    }
                }
            }
        }

        return outputDir;
    }

    /**
     * Writes fileBytes as one entry named fileName. closeEntry runs in finally so the stream is
     * ready for the next entry, and out is left open for the caller to close.
     */
    public static void zipFile(ZipOutputStream out, String fileName, byte[] fileBytes) throws IOException {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(fileBytes)) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            out.putNextEntry(zipEntry);
            byte[] bytes = new byte[1024];
            int length;
            while((length = bais.read(bytes)) >= 0) {
                out.write(bytes, 0, length);
            }
        } finally {
            out.closeEntry();
        }
    }

    public static void downloadToFile(RmiFacade rmiFacade, long fileId, File file) throws IOException {
        long fileSize = rmiFacade.systemFacadeProcessingFileSize(fileId);
        int filePart = 1 << 20;//1 048 576
        try(FileOutputStream fos = new FileOutputStream(file)) {
            // Offsets step by 1 MiB until they reach the size, e.g. a size of 2.5 MiB gives reads
            // at 0, 1048576 and 2097152; a size of 0 leaves an empty file.
            for (long i = 0 ; i < fileSize; i+=filePart) {
                fos.write(rmiFacade.systemFacadeProcessingFileRead(fileId, i, filePart));
            }
        }
        // The remote file is deleted only after the local file has been written and closed, so an
        // exception leaves the remote file on the server.
        rmiFacade.systemFacadeProcessingFileDelete(fileId);
    }

    public static byte[] downloadToBytes(RmiFacade rmiFacade, long fileId) throws IOException {
        long fileSize = rmiFacade.systemFacadeProcessingFileSize(fileId);
        int filePart = 1 << 20;//1 048 576
        try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Uses the same chunked read as downloadToFile, but holds the whole content in memory
            // and deletes the remote file before returning.
            for (int i = 0 ; i < fileSize; i+=filePart) {
                baos.write(rmiFacade.systemFacadeProcessingFileRead(fileId, i, filePart));
            }
            baos.flush();
            rmiFacade.systemFacadeProcessingFileDelete(fileId);
            return baos.toByteArray();
        }
    }

    public static long uploadFromFile(RmiFacade rmiFacade, File file) throws IOException {
        try(FileInputStream fis = new FileInputStream(file) ) {
            return uploadFromStream(rmiFacade, fis);
        }
    }

    public static long uploadFromBytes(RmiFacade rmiFacade, byte[] data) throws IOException {
        try(ByteArrayInputStream bais = new ByteArrayInputStream(data) ) {
            return uploadFromStream(rmiFacade, bais);
        }
    }

    public static long uploadFromStream(RmiFacade rmiFacade, InputStream is) throws IOException {
        long fileId = rmiFacade.systemFacadeProcessingFileCreate("tmp", null);
        int filePart = 1 << 20;//1 048 576
        byte[] bytes;
        // readNBytes returns fewer than 1 MiB only at the end of the stream, so a short chunk ends
        // the loop. Exactly 2 MiB takes two full reads and a third, empty read that appends
        // nothing. An empty stream yields the id of an empty remote file, and the stream is never
        // closed here.
        do {
            bytes = is.readNBytes(filePart);
            if(bytes.length > 0)
                rmiFacade.systemFacadeProcessingFileAppend(fileId, bytes);
        } while(bytes.length == filePart);
        return fileId;
    }

    /**
     * Judges a name by trying to create it in the temporary directory. It returns true if the file
     * is created (and then removed) or already exists, and false if creation throws IOException,
     * e.g. for a missing subdirectory.
     */
    public static boolean isValidFileName(String aFileName){
        String baseTempPath = System.getProperty("java.io.tmpdir");
        File aFile = new File(baseTempPath + File.separator + aFileName);
        boolean isValid = true;
        try {
            if ( aFile.createNewFile() ) {
                aFile.delete();
            }
        } catch ( IOException e ) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz"; null, blank, no dot or a
     * trailing dot give an empty string.
     */
    public static String getFileExtension(String path) {
        if(path == null || path.isBlank()) return "";
        int dotIndex = path.lastIndexOf('.');
        if(dotIndex == -1) return "";
        if(dotIndex == path.length() - 1) return "";
        return path.substring(dotIndex + 1);
    }
}
