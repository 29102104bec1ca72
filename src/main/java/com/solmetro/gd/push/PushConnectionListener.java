package com.solmetro.gd.push;

/**
 * Receives the events of the push connection.
 */
public interface PushConnectionListener {
}
