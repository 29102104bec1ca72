/*
 * Holds a CMS entity's type, source stream, cached bytes and native handle, all reached through
 * the static methods of the nested helper instead of accessors on the entity. The native side sets
 * the stream and the type, and the first data request drains the stream into a byte array that
 * later calls return unchanged.
 */
package com.solmetro.gd.smime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * S/MIME of the container. The native library fills and reads GDCMSEntity objects through
 * GDCMSEntityHelper.
 */
public final class GDSMIME {

    /**
     * A CMS entity: its type, its data (read from the stream the native library sets), and the
     * native library's own handle of it.
     */
    public static final class GDCMSEntity {
        private int type;
        private InputStream stream;
        private byte[] data;
        /**
         * Opaque value that the helper stores and returns unchanged; nothing in this class reads
         * its meaning.
         */
        private long infoObjInternalData;

        public static class GDCMSEntityHelper {

            /**
             * @return the entity's data; on the first call it is read from its stream to the end
             */
            protected static byte[] _getDataArray(final GDCMSEntity entity) {
                // The stream is read only once, because a cached array wins; with neither an array
                // nor a stream the result is null.
                if (entity.data == null && entity.stream != null) {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[8192];
                    // try-with-resources closes the stream once it has been read, whether or not
                    // reading failed.
                    try (InputStream in = entity.stream) {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        // On a read failure the partial bytes are dropped, data stays null and
                        // null is returned.
                        return null;
                    }
                    entity.data = out.toByteArray();
                }
                return entity.data;
            }

            protected static void _setInputStream(final GDCMSEntity entity, final InputStream stream) {
                entity.stream = stream;
                // Clearing the cache makes the next _getDataArray read the new stream instead of
                // returning the old stream's bytes.
                entity.data = null;
            }

            protected static void _setType(final GDCMSEntity entity, final int type) {
                entity.type = type;
            }

            protected static long _getInfoObjInternalData(final GDCMSEntity entity) {
                return entity.infoObjInternalData;
            }

            protected static void _setInfoObjInternalData(final GDCMSEntity entity, final long data) {
                entity.infoObjInternalData = data;
            }
        }
    }

    private GDSMIME() {}
}
