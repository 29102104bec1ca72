/*
 * Concrete settings activity; all its behaviour is inherited from AbstractSettings, with nothing
 * added.
 */
package com.hp.eprint.ppl.client.activities;

@SuppressWarnings("ucd")
public class Settings extends AbstractSettings {
}
