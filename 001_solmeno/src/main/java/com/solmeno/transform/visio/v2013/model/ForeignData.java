/*
 * Holds the embedded object's type and compression settings together with a Buffer of its bytes.
 */
package com.solmeno.transform.visio.v2013.model;

/**
 * The embedded object of a foreign shape, such as a picture, with the bytes of its package part.
 */
public interface ForeignData {

    public String getForeignType();

    public String getCompressionType();

    public double getCompressionLevel();

    public Buffer getBuffer();

    /**
     * The raw bytes of a media part.
     */
    public static class Buffer {

        /**
         * The array is stored and returned as given, so every caller shares it and any of them can
         * change it.
         */
        private final byte[] byteData;

        public Buffer(byte[] byteData) {
            this.byteData = byteData;
        }

        public byte[] getByteData() {
            return byteData;
        }
    }
}
