package agent.console;

import com.velledex.agent.messaging.AgentControlMessage;
import com.velledex.agent.messaging.AgentRequestHeader;
import com.velledex.agent.messaging.ClientControlMessage;
import com.velledex.agent.messaging.MessageException;
import com.velledex.agent.messaging.model.CommonControlMessage;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;

/**
 * Protocol used to receive the command content.
 */

public class MessageCodec {
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(MessageCodec.class.getSimpleName());

  /**
   * MMC server message format.
   */
  public static String formatServerAMessage(final String command, final Map<String, String> headers) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("SERVERA" + " ").append(1).append(" ").append(command).append("\r\n");

    if (headers != null) {
	    for (Map.Entry<String, String> entry : headers.entrySet()) {
	      buffer.append(formatHeaderLine(entry.getKey(), entry.getValue()));
	    }
    }
    buffer.append("\r\n");
    return buffer.toString();
  }

  public static String formatClientMessage(final String command, final Map<String, String> headers) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("VELLEDEX" + " ").append(2).append(" ").append(command).append("\r\n");

    if (headers != null) {
	    for (Map.Entry<String, String> entry : headers.entrySet()) {
	      buffer.append(formatHeaderLine(entry.getKey(), entry.getValue()));
	    }
    }
    buffer.append("\r\n");
    return buffer.toString();
  }

  public static String formatHeaderLine(String header, String value) {
	  return header + ": " + value + "\r\n";
  }

  public static CommonControlMessage readMessage(BufferedInputStream in, boolean isRequest, CommonControlMessage cmessage) throws MessageException, IOException {
    if (cmessage == null)
      throw new IllegalArgumentException("readMessage called with NULL ControlMessage object");

    String expectedProtocolHeader;
    int currentMessagingVersion;
    
    if (cmessage instanceof AgentControlMessage) {
    	expectedProtocolHeader = "SERVERA";
    	currentMessagingVersion = 1;
    } else if (cmessage instanceof ClientControlMessage) {
    	expectedProtocolHeader = "VELLEDEX";
    	currentMessagingVersion = 2;
    } else
        throw new IllegalArgumentException("readMessage called with unknown ControlMessage object of type " + cmessage.getClass().getName());

    logger.warn("readMessage ControlMessageType={}, protocolHeader={}, currentMessagingVersion={}", (cmessage == null ? "NULL" : cmessage.getClass().getName()), expectedProtocolHeader, currentMessagingVersion);

    // Remember the start so the payload can be read again after the headers.
    in.mark(25600);

    BufferedReader inputReader = new BufferedReader(new InputStreamReader(in, StringUtils.UTF8));

    String line;
    int headerIndex = 0;
    int lineIndex = 0;
    boolean foundHeaderEnd = false;

    while ((line = inputReader.readLine()) != null) {
      headerIndex += line.getBytes(StringUtils.UTF8).length + 2;
      if (line.equals("")) {
        foundHeaderEnd = true;
        break;
      }
      
      if (logger.isDebugEnabled()) {
        logger.debug("Read Message: {}. {}", lineIndex, line.replaceAll("[\r\n]", ""));
      }

      if (lineIndex == 0) { // That first line.
        if (line.length() > 0) {
          if (line.startsWith(expectedProtocolHeader)) {
            if (line.length() > expectedProtocolHeader.length() + 4) {
            	// This would have to be smarter if the protocol changed. Not sure how.
            	int headerSize = expectedProtocolHeader.length(); 
              int protocolIndex = headerSize+1; // Protocol 
              int typeIndex = protocolIndex+2;  // Method - we can assume 1 space with the protocol.
              int messageVersion = Integer.parseInt(line.substring(protocolIndex, protocolIndex + 1));
              cmessage.setMessagingVersion(messageVersion);

              if (messageVersion != currentMessagingVersion) {
            	  throw new MessageException("Current messaging version: " + currentMessagingVersion + ", requested version: " + cmessage.getMessagingVersion());
              }

              String requestCommand = line.substring(typeIndex);
              if (isRequest)
                cmessage.setRequestMethod(requestCommand);
              else
                cmessage.setResponseCode(requestCommand);
            } else {
            	throw new MessageException("Protocol error, first line header missing version and/or method.");
            }
          } else {
            throw new MessageException("Protocol error, first line missing header.");
          }
        } else {
        	throw new MessageException("Protocol error, first line missing header.");
        }
      } else {
        String headerName = line.substring(0, line.indexOf(":"));
        if (line.length() > (headerName.length() + 1)) {
          String headerValue = line.substring(headerName.length() + 1 + 1);

          AgentRequestHeader header = AgentRequestHeader.TOKEN_MAP.get(headerName);

          if (header != null) {
            cmessage.putHeader(header, headerValue);
          } else { // Unrecognized header, lets just load it up.
            cmessage.putUnrecognizedHeader(headerName, headerValue);
          }

        } else {
          throw new MessageException("Malformed name value pair, line: " + line);
        }
      }
      lineIndex++;
    }

    if (headerIndex == 0 && foundHeaderEnd == false)
      throw new SocketException("End of stream detected.");
    if (!foundHeaderEnd)
      throw new MessageException("Couldnt find end of message.");

    if (cmessage.getContentLength() > 0) {
      if (cmessage.getContentType() == null || cmessage.getContentType().equals(""))
        throw new MessageException("Content length: " + cmessage.getContentLength() + ", but no contentType defined.");

      in.reset();
      long skippedBytes = in.skip(headerIndex);

      if(skippedBytes != headerIndex) {
          throw new MessageException("Response header index is incorrect: " + headerIndex + " vs " + skippedBytes);
      }


      BufferedInputStream bin = null;
      boolean ungzip = false;
      boolean binaryPayload = true;

      if (cmessage.getContentType().equals("application/zip")) { // gzipped text payload
        bin = new BufferedInputStream(in);
        ungzip = true;
      } else if (cmessage.getContentType().equals("text/xml") || cmessage.getContentType().equals("application/json")) { // json or xml encoding
        bin = new BufferedInputStream(in);
        binaryPayload = false;
      } else if (cmessage.getContentType().equals("application/octet-stream")) {
        bin = new BufferedInputStream(in);
        binaryPayload = true;
      } else {
        throw new MessageException("Unsupported content type encoding: " + cmessage.getContentType());
      }

      byte[] buf = new byte[4096];
      int totalBytes = cmessage.getContentLength();
      int bytesRead = 0;
      int b = 0;
      
      ByteArrayOutputStream payloadBytes = new ByteArrayOutputStream();
      
      while (bytesRead < totalBytes) {
        try {
          b = bin.read(buf, 0, (totalBytes-bytesRead > 4096 ? 4096 : totalBytes-bytesRead));
        } catch (final EOFException e) {
          logger.info("Detected end of file. Read bytes: " + bytesRead);
          break;
        }
        if (b == -1) {
          break;
        }

        if (binaryPayload) {
          payloadBytes.write(buf, 0, b);
        } else {
          payloadBytes.write(buf, 0, b); // decoded with UTF-8 once complete
        }

        bytesRead += b;
      }
      
      if (bytesRead != totalBytes) {
          throw new MessageException("Payload bytes read: " + bytesRead + ", doesnt equal: " + totalBytes);
      }

      byte[] payload = (binaryPayload ? payloadBytes.toByteArray() : null);
      
      if (ungzip) {
    	  GZIPInputStream gs = null;
    	  try {
    	      gs = new GZIPInputStream(new ByteArrayInputStream(payload));
        
    	      b = 0;
    	      buf = new byte[4096];
    	      ByteArrayOutputStream text = new ByteArrayOutputStream();
        
    	      while ((b = gs.read(buf, 0, buf.length)) != -1) {
    	          text.write(buf, 0, b);
    	      }
        
    	      cmessage.setContentText(text.toString("UTF-8"));
    	  } finally {
    		  if (gs != null)
    			  gs.close();
    	  }
      } else if (binaryPayload)
        cmessage.setContentBytes(payload);
      else
        cmessage.setContentText(new String(payloadBytes.toByteArray(), "UTF-8"));
    }
    return cmessage;
  }


  public static CommonControlMessage readResponse(InputStream in, CommonControlMessage cmessage) throws MessageException, IOException {
    readMessage(in instanceof BufferedInputStream ? (BufferedInputStream) in : new BufferedInputStream(in), false, cmessage);
    return cmessage;
  }
}
