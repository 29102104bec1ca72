/*
 * Lists the foreground choices. Their ordinals (PreferMeInForeground 0, PreferPeerInForeground 1,
 * NoForegroundPreference 2) are the engine's values, so reordering them changes their meaning.
 */
package com.solmetro.gd.icc;

/**
 * Which application should be in front once a request or reply is delivered; in the order of the
 * ICC engine's IccManager.ForegroundPreference, whose value is the ordinal.
 */
public enum GDICCForegroundOptions {
    PreferMeInForeground,
    PreferPeerInForeground,
    NoForegroundPreference
}
