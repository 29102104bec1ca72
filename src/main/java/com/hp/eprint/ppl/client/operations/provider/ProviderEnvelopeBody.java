/*
 * Body of the provider response. With strict=false, unknown elements are ignored, and a missing
 * "directories" element leaves the list null.
 */
package com.hp.eprint.ppl.client.operations.provider;

import com.hp.eprint.ppl.client.data.directory.DirectoryList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class ProviderEnvelopeBody {
	
	@Element(name="directories", required=false)
	private DirectoryList directoryList;
	
	public DirectoryList getDirectoryList() {
		return directoryList;
	}

}
