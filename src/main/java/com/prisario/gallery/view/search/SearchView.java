/*
 * Holds the terms of the search screen: a list of SearchItem chips and the trimmed text typed in
 * the EditText. Every change goes through onEntriesChanged, which updates the clear button. It
 * then tells the listener to search again or, after a search, that nothing is left. The silent
 * flag keeps afterTextChanged from reporting too while setQuery or addEntry change the text
 * themselves. The entries list is never changed in place: each change builds a new list and
 * assigns the volatile field, so a reader on another thread sees the old list or the new one.
 */
package com.prisario.gallery.view.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.KeyboardUtils;
import com.prisario.gallery.entity.SearchItem;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * The search box of the search screen: the chosen entries as chips, then the text being typed.
 * What is searched is every chip plus the typed text as a text entry. Each change of that tells
 * the listener to search again, or that the search closed once nothing is left; the keyboard's
 * search key submits the typed text. A tap on a chip removes it. The entries and the text are
 * kept in fields, so the search may read them on a background thread.
 */
public class SearchView extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    /** What the search screen does with the box. */
    public interface SearchListener {
        /** The text was submitted (the keyboard's search key, or a chip chosen after typing). */
        void onSearchSubmit(String query);

        /** The entries changed and are not empty: search again. */
        void onSearchStarted();

        /** The last entry went: back to no search. */
        void onSearchClosed();
    }

    private final LinearLayout entryLayout;
    private final EditText editText;
    private final View clearView;
    private volatile List<SearchItem> entries = new ArrayList<>();
    /**
     * Always the trimmed text, kept by afterTextChanged; it is empty when nothing or only spaces
     * are typed.
     */
    private volatile String query = "";
    private SearchListener listener;
    /**
     * True after onSearchStarted is sent and until onSearchClosed is sent, so closing is reported
     * once.
     */
    private boolean searching;
    /**
     * Set while this class changes the text itself, so afterTextChanged does not report before the
     * entries reach their final state.
     */
    private boolean silent;

    public SearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_search_view, this, true);
        entryLayout = findViewById(R.id.search_entry_layout);
        editText = findViewById(R.id.search_edit);
        clearView = findViewById(R.id.search_clear);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        clearView.setOnClickListener(this);
        // Hidden until there is a chip or some text.
        clearView.setVisibility(GONE);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * The chips' entries, then the typed text as a text entry (when there is some).
     */
    public List<SearchItem> getEntries() {
        // A copy, so the caller may change it without touching entries.
        List<SearchItem> list = new ArrayList<>(entries);
        String text = query;
        if (!text.isEmpty()) {
            SearchItem typed = new SearchItem(SearchItem.TYPE_TEXT, text);
            // contains goes by SearchItem.equals, so text already added as a text chip is not
            // listed twice.
            if (!list.contains(typed)) {
                list.add(typed);
            }
        }
        return list;
    }

    /** The typed text, trimmed. */
    public String getQuery() {
        return query;
    }

    /**
     * Starts the box over with the text: every chip goes.
     */
    public void setQuery(String text) {
        silent = true;
        // A new empty list replaces the entries instead of clearing the old one, which a reader
        // may still hold.
        entries = new ArrayList<>();
        updateChips();
        editText.setText(text);
        // Puts the cursor after the new text.
        editText.setSelection(editText.length());
        silent = false;
        // Reported once here, because silent kept afterTextChanged from reporting the text change.
        onEntriesChanged();
    }

    /**
     * Adds a chip (unless it is there already). Text being typed becomes a chip of its own first,
     * so it stays part of the search.
     */
    public void addEntry(SearchItem entry) {
        List<SearchItem> list = new ArrayList<>(entries);
        // Without this step the typed text would be lost when the box is cleared below.
        if (!query.isEmpty()) {
            SearchItem typed = new SearchItem(SearchItem.TYPE_TEXT, query);
            if (!list.contains(typed)) {
                list.add(typed);
            }
        }
        if (!list.contains(entry)) {
            list.add(entry);
        }
        entries = list;
        silent = true;
        // Clearing the text sets query to empty through afterTextChanged, while silent holds back
        // a report made before the chips are rebuilt.
        editText.setText("");
        silent = false;
        updateChips();
        onEntriesChanged();
    }

    private void updateChips() {
        entryLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // All chips are rebuilt from entries each time, so the row matches the list in content and
        // order.
        for (final SearchItem entry : entries) {
            TextView chip = (TextView) inflater.inflate(R.layout.item_search_entry, entryLayout, false);
            chip.setText(entry.getTitle());
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<SearchItem> list = new ArrayList<>(entries);
                    // Removes this chip's own entry, by equals, from a fresh copy.
                    list.remove(entry);
                    entries = list;
                    updateChips();
                    onEntriesChanged();
                }
            });
            entryLayout.addView(chip);
        }
        entryLayout.setVisibility(entries.isEmpty() ? GONE : VISIBLE);
    }

    private void onEntriesChanged() {
        // The clear button shows while there is any chip or text.
        clearView.setVisibility(entries.isEmpty() && query.isEmpty() ? GONE : VISIBLE);
        if (listener == null) {
            return;
        }
        // Goes by getEntries, so typed text alone counts as a search; onSearchStarted is sent on
        // every change while anything is left.
        if (!getEntries().isEmpty()) {
            searching = true;
            listener.onSearchStarted();
        } else if (searching) {
            searching = false;
            listener.onSearchClosed();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // The comparison is after trimming, so typing or deleting only leading or trailing spaces
        // changes nothing and sends nothing.
        boolean changed = !text.equals(query);
        query = text;
        if (changed && !silent) {
            onEntriesChanged();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter may arrive with an action id other than search, so the key code is checked as
        // well; the event may be null.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (listener != null) {
                listener.onSearchSubmit(query);
            }
            KeyboardUtils.hideSoftInput(editText, getContext());
            // Returning true consumes the action so the editor does not handle it further.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == clearView) {
            // Clears chips and text. If a search was running, onEntriesChanged then reports it
            // closed.
            setQuery("");
        }
    }
}
