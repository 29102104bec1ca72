/*
 * Supplies the header names, transfer-encoding names, framing byte sequences, string encoding and
 * random boundary generation that the multipart classes share.
 */
package com.hp.eprint.ppl.client.core.networking.multipart;

import com.solmetro.gd.apache.http.util.ByteArrayBuffer;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Random;

/**
 * Helpers for building multipart bodies.
 */
public class MultipartUtil
{

   public static final String CONTENT_DISPOSITION = "Content-Disposition";

   public static final String CONTENT_TYPE = "Content-Type";

   public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";

   public static final String ENC_BINARY = "binary";

   public static final String ENC_8BIT = "8bit";

   public static final String ENC_BASE64 = "base64";

   /**
    * All framing bytes use the platform default charset; this field must stay above CR_LF and
    * TWO_DASHES, because static fields initialise in textual order and encode would otherwise
    * receive a null charset.
    */
   public static final Charset DEFAULT_CHARSET = Charset.defaultCharset();

   private static final char[] MULTIPART_CHARS =
         "-_123457890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

   public static final ByteArrayBuffer CR_LF = encode(MultipartUtil.DEFAULT_CHARSET, "\r\n");

   public static final ByteArrayBuffer TWO_DASHES = encode(MultipartUtil.DEFAULT_CHARSET, "--");

   public static ByteArrayBuffer encode(final Charset charset, final String string)
   {
      final ByteBuffer encoded = charset.encode(CharBuffer.wrap(string));
      final ByteArrayBuffer bab = new ByteArrayBuffer(encoded.remaining());
      // Copies only the encoded bytes, starting at the buffer's position and taking the remaining
      // count, since the backing array can be longer than the result.
      bab.append(encoded.array(), encoded.position(), encoded.remaining());
      return bab;
   }

   public static String generateBoundary()
   {
      final StringBuilder buffer = new StringBuilder();
      final Random rand = new Random();
      // nextInt(11) gives 0 to 10, so boundaries are 30 to 40 characters long, each drawn from
      // MULTIPART_CHARS.
      final int count = rand.nextInt(11) + 30; // a random size from 30 to 40
      for (int i = 0; i < count; i++)
      {
         buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
      }
      return buffer.toString();
   }

}
