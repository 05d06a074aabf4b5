/*
 * Reads a whole file into a StringBuilder as UTF-8 during construction; toString returns the text.
 */
package app.cache.storage;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.StringUtils;
import dns.transport.Headers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.slf4j.Logger;

/**
 * Simple class to read a text file
 */
public class TextFileReader {
  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(TextFileReader.class.getName());
  public final StringBuilder content = new StringBuilder();

  /** Reads a file */
  public TextFileReader(File file) throws FileNotFoundException, IOException {
    try {
      read(file);
    } catch (FileNotFoundException e) {
      // result is not used
      e.getMessage().indexOf("being used by another process");
      throw e;
    }
  }

  public Charset getCharset() {
    return Headers.US_ASCII;
  }

  /**
   * Text is appended, so calling read again adds the file's text after what is already held.
   */
  public final void read(File file) throws FileNotFoundException, IOException {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(
          new InputStreamReader(
              new FileInputStream(file),
              StringUtils.UTF8));
      final int bufferSize = 4096;
      char[] buff = new char[bufferSize];
      // Reads up to 4096 characters per call until -1 marks the end.
      int read = reader.read(buff, 0, bufferSize);
      while (read != -1) {
        content.append(buff, 0, read);
        read = reader.read(buff, 0, bufferSize);
      }
    } finally {
      // Null when opening the file threw. Closing the BufferedReader also closes the wrapped
      // stream.
      if (reader != null)
        reader.close();
    }
  }

  @Override
  public String toString() {
    return content.toString();
  }
}
