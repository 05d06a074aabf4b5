package app.pcap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.logging.JavaLogBackend;

import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Opening a capture over an existing one rotates the old captures, keeping three. */
public class PcapFileWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openRotatesEarlierCapturesAndKeepsThree() throws Exception {
        Platform.setUnitTest(true);
        if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            Platform.setOs(Platform.OperatingSystem.ANDROID);
        }
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
        File pcap = tmp.newFile("capture.pcap");
        for (int run = 1; run <= 4; run++) {
            Files.write(pcap.toPath(), ("run" + run).getBytes(StandardCharsets.US_ASCII));
            PcapFileWriter writer = new PcapFileWriter();
            writer.open(pcap);
            writer.close();
        }

        assertTrue(pcap.length() > 0);
        assertArrayEquals("run4".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(pcap.getPath() + ".1").toPath()));
        assertArrayEquals("run3".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(pcap.getPath() + ".2").toPath()));
        assertArrayEquals("run2".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(pcap.getPath() + ".3").toPath()));
        assertFalse(new File(pcap.getPath() + ".4").exists());
    }
}
