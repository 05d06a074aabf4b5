/*
 * Converts strings by a named scheme: transcode turns a camelCase scheme name into a Transcoding
 * constant name and hands the string to that constant's implementation. Each implementation class
 * has a private constructor and is instantiated once inside the enum. They are built on UTF-8 URL
 * encoding and decoding and on XML attribute escaping.
 */
package com.velledex.common.config;

import com.google.common.xml.XmlEscapers;
import app.net.tls.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class StringTranscoder {
  public static interface StringTranscoderImpl {
    String transcode(String str);
  }

  /**
   * UTF-8 is a charset every JVM must support, so the checked exception is rethrown unchecked; a
   * malformed percent sequence still makes URLDecoder throw IllegalArgumentException, and '+'
   * decodes to a space.
   */
  private static String safeUrlDecode(String str) {
    try {
      str = URLDecoder.decode(str, "UTF-8");
    } catch (UnsupportedEncodingException ignored) {
      throw new RuntimeException("Unable to find UTF-8 encoding");
    }

    return str;
  }

  private static String safeUrlEncode(String str) {
    try {
      str = URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException ignored) {
      throw new RuntimeException("Unable to find UTF-8 encoding");
    }

    return str;
  }

  public static class UriArgToEscapedXml implements StringTranscoderImpl {
    private UriArgToEscapedXml() {
    }

    @Override
    public String transcode(String str) {
      // Decodes first, then escapes, so "a%26b" becomes "a&b" and then "a&amp;b".
      return XmlEscapers.xmlAttributeEscaper().escape(safeUrlDecode(str));
    }
  }

  public static class PercentEncoder implements StringTranscoderImpl {
    private PercentEncoder() {
    }

    @Override
    public String transcode(String str) {
      str = safeUrlEncode(str);
      try {
        // Form encoding turns spaces into '+' and a literal '+' into "%2B", so only former spaces
        // are replaced: "a b+c" gives "a+b%2Bc" and then "a%20b%2Bc".
        str = str.replaceAll(Pattern.quote("+"), "%20");
      } catch (PatternSyntaxException ignored) {
      }

      return str;
    }
  }

  public static class FormUrlEncoder implements StringTranscoderImpl {
    private FormUrlEncoder() {
    }

    @Override
    public String transcode(String str) {
      return safeUrlEncode(str);
    }
  }

  public static class UrlDecoder implements StringTranscoderImpl {
    private UrlDecoder() {
    }

    @Override
    public String transcode(String str) {
      return safeUrlDecode(str);
    }
  }
  
  public static class VermeerEncoder implements StringTranscoderImpl {
    private VermeerEncoder() {
    }

    @Override
    public String transcode(String str) {
      try {
        str = UrlUtils.percentEncodeUtf8(str);
        // Spaces encoded as "%20" become '+'; if percentEncodeUtf8 throws, the input comes back
        // unchanged.
        str = str.replaceAll("%20", "+");
      } catch (UnsupportedEncodingException ignored) {
      }

      return str;
    }
  }
  
  private StringTranscoder() {
  }

  public static enum Transcoding {
    URI_ARG_TO_ESCAPED_XML("uriArgToEscapedXml", new UriArgToEscapedXml()), PERCENT_ENCODING(
        "percentEncoding", new PercentEncoder()), FORM_URL_ENCODING("formUrlEncoding",
        new FormUrlEncoder()), URL_DECODING("urlDecoding", new UrlDecoder()), VERMEER_ENCODING(
        "vermeerEncoding", new VermeerEncoder());

    private final String name;
    private final StringTranscoderImpl impl;

    Transcoding(String name, StringTranscoderImpl impl) {
      this.name = name;
      this.impl = impl;
    }

    /**
     * Returns the camelCase scheme name, not the constant name that name() gives and that
     * transcode(String, String) looks up.
     */
    public String getName() {
      return name;
    }

    public String transcode(String str) {
      return impl.transcode(str);
    }
  }

  /**
   * Each upper-case letter gets a leading underscore and every letter is upper-cased, so
   * "uriArgToEscapedXml" becomes "URI_ARG_TO_ESCAPED_XML", and a leading capital yields a leading
   * underscore.
   */
  public static String toJavaConstantIdentifier(String str) {
    StringBuilder sb = new StringBuilder();
    for (char c : str.toCharArray()) {
      if (Character.isUpperCase(c)) {
        sb.append('_');
        sb.append(c);
      } else {
        sb.append(Character.toUpperCase(c));
      }
    }

    return sb.toString();
  }

  public static String transcode(String str, String scheme) throws IllegalArgumentException {
    // An unknown scheme makes valueOf throw IllegalArgumentException.
    return Transcoding.valueOf(StringTranscoder.toJavaConstantIdentifier(scheme)).transcode(str);
  }
}
