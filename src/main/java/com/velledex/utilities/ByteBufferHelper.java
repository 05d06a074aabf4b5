package com.velledex.utilities;

import java.nio.Buffer;

/**
 * Buffer moves called through java.nio.Buffer, so that code compiled on a newer JDK (where
 * ByteBuffer overrides these methods) still runs on runtimes that only have the Buffer versions.
 */
public final class ByteBufferHelper
{
   private ByteBufferHelper()
   {
   }

   public static void clear(Buffer buffer)
   {
      buffer.clear();
   }

   public static void flip(Buffer buffer)
   {
      buffer.flip();
   }

   public static void rewind(Buffer buffer)
   {
      buffer.rewind();
   }

   public static void mark(Buffer buffer)
   {
      buffer.mark();
   }

   public static void reset(Buffer buffer)
   {
      buffer.reset();
   }

   public static void position(Buffer buffer, int newPosition)
   {
      buffer.position(newPosition);
   }

   public static void limit(Buffer buffer, int newLimit)
   {
      buffer.limit(newLimit);
   }
}
