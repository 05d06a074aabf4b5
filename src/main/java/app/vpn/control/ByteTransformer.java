package app.vpn.control;

/**
 * Transforms ints and byte buffers under a flag and a mode.
 */
public interface ByteTransformer {
   int checkFlag(boolean enabled);

   int decodeInt(int value, boolean flag);

   byte[] encodeBytes(int value, boolean flag, StringBuffer output);

   int transform(int mode, boolean flag, String name, byte[] buffer, int offset, int length);
}
