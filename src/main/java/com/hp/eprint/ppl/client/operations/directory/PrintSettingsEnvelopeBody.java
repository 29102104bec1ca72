/*
 * Holds the single print options element read from a print settings response.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.hp.eprint.ppl.client.data.settings.model.PrintOptions;

import org.simpleframework.xml.Element;

public class PrintSettingsEnvelopeBody {

	/**
	 * With required=false, a missing element leaves this null.
	 */
	@Element(required = false)
	PrintOptions settings;

	public PrintOptions getSettings() {
		return settings;
	}

	public void setSettings(PrintOptions settings) {
		this.settings = settings;
	}

}
