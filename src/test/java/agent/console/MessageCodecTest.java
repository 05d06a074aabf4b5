package agent.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.velledex.agent.messaging.AgentControlMessage;
import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.ClientControlMessage;
import com.velledex.agent.messaging.MessageException;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.logging.JavaLogBackend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console framing the agent's registration, task fetch and posts rest on: how
 * MessageCodec reads an answer, and which answers it refuses.
 */
public class MessageCodecTest {

    @BeforeClass
    public static void logging() {
        // The platform and logging backend the app sets up before any logger is made.
        Platform.setUnitTest(true);
        Platform.setOs(Platform.OperatingSystem.ANDROID);
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    private static byte[] answer(String head, byte[] body) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.getBytes(StandardCharsets.UTF_8));
        if (body != null) {
            out.write(body);
        }
        return out.toByteArray();
    }

    @Test
    public void readsHeadersAndUnpacksAGzipBody() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("{\"agentTaskList\":[]}".getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = zipped.toByteArray();
        String head = "SERVERA 1 200\r\nagentGuid: guid-1\r\nagentOid: 1001\r\nupdated: true\r\n"
                + "contentType: application/zip\r\ncontentLength: " + body.length + "\r\nmystery: kept\r\n\r\n";

        AgentControlMessage message = new AgentControlMessage();
        MessageCodec.readResponse(new ByteArrayInputStream(answer(head, body)), message);

        assertEquals("200", message.getResponseCode());
        assertEquals("guid-1", message.getAgentGuid());
        assertEquals(Long.valueOf(1001), message.getAgentOid());
        assertEquals("true", message.getHeader(AgentRequestHeader.UPDATED));
        assertEquals("kept", message.getUnrecognizedHeader("mystery"));
        assertEquals("{\"agentTaskList\":[]}", message.getContentText());
    }

    @Test
    public void readsAJsonBodyAfterAHeaderWithAccentedText() throws Exception {
        byte[] body = "{\"city\":\"Z\u00fcrich\"}".getBytes(StandardCharsets.UTF_8);
        String head = "VELLEDEX 2 200\r\nlabel: caf\u00e9\r\ncontentType: application/json\r\ncontentLength: "
                + body.length + "\r\n\r\n";

        ClientControlMessage message = new ClientControlMessage();
        MessageCodec.readResponse(new ByteArrayInputStream(answer(head, body)), message);

        assertEquals("caf\u00e9", message.getUnrecognizedHeader("label"));
        assertEquals("{\"city\":\"Z\u00fcrich\"}", message.getContentText());
    }

    @Test
    public void readsALongJsonBodyWhoseAccentCrossesAReadChunk() throws Exception {
        StringBuilder text = new StringBuilder("{\"note\":\"");
        while (text.length() < 4095) {
            text.append('a');
        }
        text.append("\u00e9\"}");
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        String head = "VELLEDEX 2 200\r\ncontentType: application/json\r\ncontentLength: " + body.length + "\r\n\r\n";

        ClientControlMessage message = new ClientControlMessage();
        MessageCodec.readResponse(new ByteArrayInputStream(answer(head, body)), message);

        assertEquals(text.toString(), message.getContentText());
    }

    @Test
    public void refusesAnswersThatBreakTheFraming() throws Exception {
        String[] heads = {
                // a client message answered in another messaging version
                "VELLEDEX 3 200\r\n\r\n",
                // a body without a content type
                "VELLEDEX 2 200\r\ncontentLength: 4\r\n\r\nabcd",
                // a body shorter than its content length
                "VELLEDEX 2 200\r\ncontentType: application/json\r\ncontentLength: 10\r\n\r\n{}",
                // a header line without a value
                "VELLEDEX 2 200\r\nagentGuid:\r\n\r\n",
        };
        for (String head : heads) {
            try {
                MessageCodec.readResponse(new ByteArrayInputStream(answer(head, null)), new ClientControlMessage());
                fail("accepted: " + head);
            } catch (MessageException expected) {
                // refused as it should be
            }
        }
    }

    @Test
    public void anAnswerWithoutBodyLeavesTheContentEmpty() throws Exception {
        ClientControlMessage message = new ClientControlMessage();
        MessageCodec.readResponse(new ByteArrayInputStream(answer("VELLEDEX 2 504\r\n\r\n", null)), message);
        assertEquals("504", message.getResponseCode());
        assertNull(message.getContentText());
    }
}
