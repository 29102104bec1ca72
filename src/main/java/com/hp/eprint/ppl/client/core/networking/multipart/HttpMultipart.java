/*
 * Lays out a multipart body from an ordered list of parts separated by one boundary string.
 * doWriteTo writes the framing and, when asked, each part's bytes. writeTo uses it to produce the
 * real body. getTotalLength runs it into a memory stream without the part bytes to measure the
 * framing, then adds the parts' own lengths.
 */
package com.hp.eprint.ppl.client.core.networking.multipart;

import com.solmetro.gd.apache.http.util.ByteArrayBuffer;
import com.hp.eprint.ppl.client.core.networking.multipart.parts.Part;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP multipart class.
 */
public class HttpMultipart
{

   private String boundary = null;
  
   /**
    * Parts are written in the order they were added; getParts hands out this list itself, so
    * changes made through it show up in later writes.
    */
   private List<Part> parts = null;

   public HttpMultipart(final String boundary)
   {
      this.boundary = boundary;
      this.parts = new ArrayList<Part>();
   }

   public void addPart(final Part part)
   {
      if (part == null)
      {
         throw new IllegalArgumentException();
      }
      this.parts.add(part);
   }

   public List<Part> getParts()
   {
       return this.parts;
   }

   private void writeBytes(final ByteArrayBuffer buffer, final OutputStream outStream) throws IOException
   {
      outStream.write(buffer.buffer(), 0, buffer.length());
   }

   private void doWriteTo(final OutputStream out, final boolean writePartStreams) throws IOException
   {
      // The boundary is encoded once with the platform default charset and reused for every
      // delimiter.
      final ByteArrayBuffer b = MultipartUtil.encode(MultipartUtil.DEFAULT_CHARSET, this.boundary);

      // Each part is framed as two dashes, the boundary, CRLF, three header lines, a blank line,
      // the part bytes and a closing CRLF; with no parts, only the final delimiter is written.
      for (int i = 0; i < this.parts.size(); i++)
      {
         writeBytes(MultipartUtil.TWO_DASHES, out);
         writeBytes(b, out);
         writeBytes(MultipartUtil.CR_LF, out);

         final Part part = this.parts.get(i);

         final String contentDisposition = part.getContentDisposition();
         final String contentType = part.getContentType();
         final String contentEnc = part.getContentTransferEncoding();

         //Content-Disposition: form-data; name="XX"
         //Content-Type: text/plain
         //Some value
         final StringBuilder headers = new StringBuilder();
         headers.append(MultipartUtil.CONTENT_DISPOSITION).append(":").append(" ").append(contentDisposition);
         headers.append("\r\n");
         headers.append(MultipartUtil.CONTENT_TYPE).append(":").append(" ").append(contentType);
         headers.append("\r\n");
         // The last header has no CRLF of its own; the two CRLFs written after it end that line
         // and add the blank line before the body.
         headers.append(MultipartUtil.CONTENT_TRANSFER_ENCODING).append(":").append(" ").append(contentEnc);

         final ByteArrayBuffer contentvalue = MultipartUtil.encode(MultipartUtil.DEFAULT_CHARSET, headers.toString());

         writeBytes(contentvalue, out);
         writeBytes(MultipartUtil.CR_LF, out);
         writeBytes(MultipartUtil.CR_LF, out);

         if (writePartStreams) {
        	 part.writeTo(out);
         }
         writeBytes(MultipartUtil.CR_LF, out);
      }
      // The closing delimiter is the boundary with two dashes on each side, followed by CRLF.
      writeBytes(MultipartUtil.TWO_DASHES, out);
      writeBytes(b, out);
      writeBytes(MultipartUtil.TWO_DASHES, out);
      writeBytes(MultipartUtil.CR_LF, out);
   }

   /**
    * @param out
    * @throws IOException
    */
   public void writeTo(final OutputStream out) throws IOException
   {
      doWriteTo(out, true);
   }

   /**
    * @return the total length, or -1 if a part's length is unknown
    */
   public long getTotalLength()
   {
      long contentLen = 0;
      for (final Part part : this.parts)
      {
         final long len = part.getContentLength();
         // A single unknown length makes the whole total unknown, so -1 is returned before any
         // framing is measured.
         if (len != -1)
         {
            contentLen += len;
         }
         else
        {
            return -1;
         }
      }
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      try
      {
         //This call does not actually write the bytes of the Parts to the stream
         this.doWriteTo(out, false);
         final byte[] extra = out.toByteArray();
         // For example, parts of 100 and 250 bytes give 350 plus every delimiter and header byte
         // counted in the dry run.
         return contentLen + extra.length;
      }
      catch (final IOException ex)
      {
         // Should never happen
         return -1;
      }
   }
}
