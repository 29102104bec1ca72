/*
 * Holds the directory list that Simple XML reads from a directory fetch response body.
 */
package com.hp.eprint.ppl.client.operations.directory;

import com.hp.eprint.ppl.client.data.directory.Directory;

import java.util.Vector;

import org.simpleframework.xml.ElementList;

public class DirectoryFecthEnvelopeBody {

	/**
	 * With required=false, parsing still succeeds when the list is absent, and the field stays
	 * null.
	 */
	@ElementList(required = false)
	private Vector<Directory> directories;

	public void setDirectories(Vector<Directory> directories) {
		this.directories = directories;
	}

	public Vector<Directory> getDirectories() {
		return directories;
	}

}
