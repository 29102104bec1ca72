/*
 * Holds the settings list that Simple XML reads from a directory settings response.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.hp.eprint.ppl.client.data.settings.Settings;

import java.util.Vector;

import org.simpleframework.xml.ElementList;

public class DirectorySettingsEnvelopeBody {

	/**
	 * With required=false, a missing list leaves this null instead of failing the parse.
	 */
	@ElementList(required = false)
	private Vector<Settings> settings;

	public void setSettings(Vector<Settings> settings) {
		this.settings = settings;
	}

	public Vector<Settings> getSettings() {
		return settings;
	}

}
