package com.hp.eprint.ppl.client.util;

import com.hp.ttauthlib.network.ServerSslState;

/**
 * A single-method contract for persisting a ServerSslState entity.
 */
public interface State {

	/**
	 * It performs save operation on entity
	 * @param state - entity to store
	 */
	public abstract void save(ServerSslState state);

}
