/*
 * Carries the image bytes of a service; Util.getBitmap decodes them and treats a null array as no
 * picture.
 */
package com.hp.eprint.ppl.client.operations.service;

import com.hp.eprint.ppl.client.operations.envelope.EnvelopeBase;

/**
 * The picture of a service, as the bytes the server sent.
 */
public class ServiceGraphicRetrievalEnvelope extends EnvelopeBase {

    private byte[] image;

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
