/*
 * Immutable holder for one Dashboard entry. Every value is fixed at construction without checks,
 * so nulls pass straight through to whatever reads them.
 */
package com.hp.eprint.ppl.client.activities;

/**
 * One entry of the Dashboard: its title, the tag its view carries (the policy's visibility finds
 * it by this tag), the print source it sets, the screen it opens and its picture.
 */
public class Plugin {

    private final String title;
    private final String tag;
    private final String source;
    private final Class<?> activity;
    private final int drawable;

    public Plugin(String title, String tag, String source, Class<?> activity, int drawable) {
        this.title = title;
        this.tag = tag;
        this.source = source;
        this.activity = activity;
        this.drawable = drawable;
    }

    /**
     * Declared as CharSequence, though it always returns the constructor's String.
     */
    public CharSequence getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

    public Class<?> getActivity() {
        return activity;
    }

    public int getDrawable() {
        return drawable;
    }
}
