/*
 * Encodes or decodes a whole byte array in one call, using a growable internal buffer. encode and
 * decode clear all state first. They then pass the input to the subclass's encodeChunk or
 * decodeChunk, which writes output at writePos. Finally they copy the buffered bytes into a result
 * of exactly the right size. Blocks map 3 input bytes to 4 output bytes, with '=' as padding.
 */
package com.garrobex.security.mtd.codec;

public abstract class BaseNCodec {
   private final int chunkSeparatorLength;
   protected byte[] buffer;
   protected int currentLinePos;
   protected int modulus;
   protected final byte pad = '=';
   private int readPos;
   private final int unencodedBlockSize = 3;
   private final int encodedBlockSize = 4;
   protected final int lineLength = 0;
   protected int writePos;
   protected boolean eof;

   protected BaseNCodec(int lineLengthArg, int chunkSeparatorLengthArg) {
      this.chunkSeparatorLength = chunkSeparatorLengthArg;
   }

   private int availableBytes() {
      return this.buffer != null ? this.writePos - this.readPos : 0;
   }

   /**
    * The first allocation is 8192 bytes and resets both positions. Later calls double the capacity
    * and keep existing bytes at the same indexes.
    */
   private void resizeBuffer() {
      byte[] b;
      if (this.buffer == null) {
         b = new byte[8192];
         this.writePos = 0;
         this.readPos = 0;
      } else {
         b = new byte[this.buffer.length * 2];
         System.arraycopy(this.buffer, 0, b, 0, this.buffer.length);
      }

      this.buffer = b;
   }

   /**
    * Grows at most once per call. For example, writePos 8190 with size 4 needs 8194, so an 8192
    * buffer becomes 16384.
    */
   protected final void ensureBufferSize(int size) {
      if (this.buffer == null || this.buffer.length < this.writePos + size) {
         this.resizeBuffer();
      }
   }

   /**
    * Drops the buffer once everything written has been read. After that, calls return -1 if eof is
    * set and 0 otherwise.
    */
   private int readFromBuffer(byte[] b, int blen) {
      if (this.buffer != null) {
         int bytesRead = Math.min(this.availableBytes(), blen);
         System.arraycopy(this.buffer, this.readPos, b, 0, bytesRead);
         this.readPos += bytesRead;
         if (this.readPos >= this.writePos) {
            this.buffer = null;
         }

         return bytesRead;
      } else {
         return this.eof ? -1 : 0;
      }
   }

   private void reset() {
      this.buffer = null;
      this.writePos = 0;
      this.readPos = 0;
      this.currentLinePos = 0;
      this.modulus = 0;
      this.eof = false;
   }

   /**
    * Null or empty input is returned unchanged. Otherwise encodeChunk gets the full array, then a
    * second call with length -1.
    */
   public final byte[] encode(byte[] b) {
      this.reset();
      if (b != null && b.length != 0) {
         this.encodeChunk(b, 0, b.length);
         this.encodeChunk(b, 0, -1);
         byte[] result = new byte[this.writePos];
         this.readFromBuffer(result, result.length);
         return result;
      } else {
         return b;
      }
   }

   public final byte[] decode(byte[] b) {
      this.reset();
      if (b != null && b.length != 0) {
         this.decodeChunk(b, 0, b.length);
         this.decodeChunk(b, 0, -1);
         byte[] result = new byte[this.writePos - this.readPos];
         this.readFromBuffer(result, result.length);
         return result;
      } else {
         return b;
      }
   }

   abstract void encodeChunk(byte[] input, int offset, int length);

   abstract void decodeChunk(byte[] input, int offset, int length);

   protected abstract boolean isAlphabetByte(byte value);

   /**
    * Stops at the first byte that is 61 (ASCII '=', the same as pad) or that the subclass accepts
    * as an alphabet byte.
    */
   protected final boolean containsAlphabetOrPad(byte[] arrayOctet) {
      if (arrayOctet == null) {
         return false;
      } else {
         for (byte element : arrayOctet) {
            if (61 == element || this.isAlphabetByte(element)) {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Rounds up to whole 3-byte blocks, times 4, in long arithmetic. For example, 5 bytes gives (5
    * + 2) / 3 = 2 blocks, so 8. A null array throws NullPointerException.
    */
   public final long getEncodedLength(byte[] pArray) {
      long len = (long)((pArray.length + this.unencodedBlockSize - 1) / this.unencodedBlockSize) * this.encodedBlockSize;
      if (this.lineLength > 0) {
         len += (len + (long)this.lineLength - 1L) / (long)this.lineLength * (long)this.chunkSeparatorLength;
      }

      return len;
   }
}
