/*
 * Declares what a search view host exposes to its callers. It hands out its header, footer, bar,
 * plate, close button and icon views, along with its suggestion adapter, listener and update task.
 * It also provides setters for query, hint, iconified state, input type and enabled flags, plus
 * collapse, refresh and submit actions. Launch and voice intents and the SearchableInfo are
 * available too.
 */
package com.solmetro.gd.widget.impl;

import android.app.SearchableInfo;
import android.content.Intent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SearchView;

public interface SearchViewHost {

    View getHeaderView();

    View getFooterView();

    View getSearchBar();

    View getSearchPlate();

    View getCloseButton();

    CursorAdapter getSuggestionAdapter();

    SearchView.OnSuggestionListener getSuggestionListener();

    Runnable getUpdateTask();

    ImageView getSearchIcon();

    void setIconified(boolean iconify);

    void setQuery(CharSequence query);

    void setQueryHint(CharSequence hint);

    void setIconifiedByDefault(boolean iconified);

    void setInputType(int inputType);

    /**
     * Takes a CursorAdapter, the same type that AdapterAndroidQ.createAdapter returns.
     */
    void setSuggestionAdapter(CursorAdapter suggestionAdapter);

    void setSubmitButtonEnabled(boolean enabled);

    void setSuggestionsEnabled(boolean enabled);

    boolean isIconified();

    boolean isVoiceEnabled();

    CharSequence getQueryText();

    int getMaxWidth();

    void configureAction(int keyCode, String query, String data);
    void setSearchEnabled(boolean enabled);

    void setLaunchEnabled(boolean enabled);

    void setVoiceEnabled(boolean enabled);

    void setDisplayMode(int mode);

    void collapseView();

    void refresh();

    void submitQuery();

    Intent getLaunchIntent();

    Intent getVoiceIntent();

    SearchableInfo getSearchableInfo();

}
