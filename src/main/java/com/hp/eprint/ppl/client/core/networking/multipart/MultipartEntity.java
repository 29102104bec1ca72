/*
 * Wraps an HttpMultipart as an HTTP entity for the GD Apache client, generating a random boundary
 * and advertising it in the Content-Type header. The content length comes from the multipart and
 * is cached until another part is added. writeTo streams the body through CountableOutputStream,
 * which reports the running byte count to an optional DataSentListener.
 */
package com.hp.eprint.ppl.client.core.networking.multipart;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.entity.AbstractHttpEntity;
import com.solmetro.gd.apache.http.message.BasicHeader;
import com.hp.eprint.ppl.client.core.networking.multipart.parts.Part;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * A multipart/form-data entity that reports the number of bytes sent.
 */
public class MultipartEntity extends AbstractHttpEntity
{

   private Header contentType = null;

   private boolean dirty = false;

   private long length = 0L;

   private HttpMultipart multipart = null;

   private DataSentListener dataSentListener;

   /**
    * @param charset
    */
   public MultipartEntity(final Charset charset)
   {
      super();
      final String boundary = MultipartUtil.generateBoundary();
      final String prepared = "multipart/form-data";
      // The header value carries the quoted boundary and the charset name; the body framing itself
      // is encoded with MultipartUtil.DEFAULT_CHARSET, not with this charset.
      this.contentType = new BasicHeader(MultipartUtil.CONTENT_TYPE, prepared + "; " + "boundary=\"" + boundary + "\"; " + "charset=\"" + charset.name() + "\"");
      this.multipart = new HttpMultipart(boundary);
   }

   public void addPart(final Part part)
   {
      this.multipart.addPart(part);
      // Marks the cached length as stale so the next getContentLength call recomputes it.
      this.dirty = true;
   }

   public List<Part> getParts()
   {
       return this.multipart.getParts();
   }

   /**
    * Forwards every write to the wrapped stream and then adds its size to a counter; a new counter
    * is created for each writeTo call, so each send reports from zero.
    */
   private class CountableOutputStream extends OutputStream
   {

      private OutputStream out;

      private int count;

      public CountableOutputStream(final OutputStream out)
      {
         super();
         this.out = out;
      }

      @Override
      public void close() throws IOException
      {
         this.out.close();
      }

      @Override
      public void flush() throws IOException
      {
         this.out.flush();
      }

      @Override
      public void write(final byte buffer[], final int offset, final int len) throws IOException, IndexOutOfBoundsException
      {
         this.out.write(buffer, offset, len);
         this.setCount(this.getCount() + len);
      }

      @Override
      public void write(final byte buffer[]) throws IOException
      {
         this.out.write(buffer);
         this.setCount(this.getCount() + buffer.length);
      }

      @Override
      public void write(final int oneByte) throws IOException
      {
         this.out.write(oneByte);
         this.setCount(this.getCount() + 1);
      }

      public int getCount()
      {
         return this.count;
      }

      public void setCount(final int count)
      {
         this.count = count;
         if (dataSentListener != null)
         {
            // The listener gets the running total, not the size of the last write: writes of 2 and
            // then 40 bytes report 2 and then 42.
            dataSentListener.onDataSent(this.count);
         }
      }

   }

   @Override
   public Header getContentType()
   {
      return this.contentType;
   }

   @Override
   public long getContentLength()
   {
      // The total is recomputed only after an addPart call; before the first addPart, the initial
      // cached value of 0 is returned.
      if (this.dirty)
      {
         this.length = this.multipart.getTotalLength();
         this.dirty = false;
      }
      return this.length;
   }

   @Override
   public Header getContentEncoding()
   {
      // Returning null means no Content-Encoding header is sent.
      return null;
   }

   @Override
   public InputStream getContent() throws IOException, IllegalStateException
   {
	  return null;
   }

   @Override
   public boolean isRepeatable()
   {
      // A known length (0 or more) makes the entity repeatable; a -1 from a part of unknown length
      // makes it streaming and chunked instead.
      return getContentLength() >= 0;
   }

   @Override
   public boolean isStreaming()
   {
      return !isRepeatable();
   }

   @Override
   public boolean isChunked()
   {
      return !isRepeatable();
   }

   @Override
   public void writeTo(final OutputStream oStream) throws IOException
   {
      this.multipart.writeTo(new CountableOutputStream(oStream));
   }

   public void setDataSentListener(final DataSentListener dataSentListener)
   {
      this.dataSentListener = dataSentListener;
   }

   public abstract static class DataSentListener
   {
      public abstract void onDataSent(int length);
   }

}
