/*
 * Sends a generated file to a local SmcServer through the RMI facade, asks the server for its size
 * and downloads it again to compare bytes. Client and server live only inside the try block, which
 * closes the server afterwards.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.myrmi.RmiClientServiceImpl;
import stub.smc.SmcServer;

class FileUtilsTest {

    @Test
    void aFileOfSeveralChunksGoesToTheServerAndBack(@TempDir Path dir) throws Exception {
        // (5 << 20) / 2 is 5 * 1,048,576 / 2 = 2,621,440 bytes.
        final byte[] data = new byte[(5 << 20) / 2];
        // The fixed seed gives the same bytes on every run, so a failure can be repeated.
        new Random(1).nextBytes(data);
        final Path in = Files.write(dir.resolve("in.bin"), data);
        // The port is given as 0 and the real one is read back through getPort when the client
        // connects.
        try (SmcServer server = new SmcServer(0, "1.0.0", code -> { })) {
            final RmiClientServiceImpl<RmiFacade> client = new RmiClientServiceImpl<>(RmiFacade.class, "127.0.0.1", server.getPort(),
                    "login", "logout", "user", "pass", Locale.ENGLISH);
            final RmiFacade rmiFacade = client.getInterface();

            final long fileId = FileUtils.uploadFromFile(rmiFacade, in.toFile());
            // The size the server reports for the stored file id must equal the local length
            // before the download is tried.
            assertEquals(data.length, rmiFacade.systemFacadeProcessingFileSize(fileId));
            final Path out = dir.resolve("out.bin");
            FileUtils.downloadToFile(rmiFacade, fileId, out.toFile());
            // A byte-for-byte comparison catches lost, reordered or repeated chunks.
            assertArrayEquals(data, Files.readAllBytes(out));
            client.shutdown();
        }
    }
}
