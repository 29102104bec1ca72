package com.hp.eprint.ppl.client.util;

import android.content.Context;

/**
 * The Class RateMessageBuilder.
 */

public class RateMessageBuilder extends AbstractRateMessageBuilder {

    /**
     * Instantiates a new message builder.
     * 
     * @param context the context
     */
    public RateMessageBuilder(Context context) {
        // All behavior is inherited from AbstractRateMessageBuilder. This constructor only passes
        // the context on.
        super(context);

    }
}
