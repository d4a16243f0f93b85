/*
 * Describes one search term as a type plus text, with value equality so that repeated terms can be
 * found in sets and lists.
 */
package com.prisario.gallery.entity;

import android.text.TextUtils;

/**
 * A search entry (a chip in the search box) or suggestion. Types: 0 free text, 1 date, 2 address,
 * 3 videos, 4 photos, 5 GIFs. The title is shown, the keyword is what gets searched (the title
 * when no keyword was set). Two entries are equal when type and keyword are.
 */
public class SearchItem {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_PHOTO = 4;
    public static final int TYPE_GIF = 5;

    private final int type;
    private final String title;
    /**
     * Optional; while it is null, getKeyword falls back to the title, and the title then also
     * decides equality.
     */
    private String keyword;

    public SearchItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getKeyword() {
        return keyword != null ? keyword : title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SearchItem)) {
            return false;
        }
        SearchItem other = (SearchItem) obj;
        // E.g. a text item titled "Cat" equals a text item titled "Cats" whose keyword was set to
        // "Cat"; a date item with the same keyword does not.
        return type == other.type && TextUtils.equals(getKeyword(), other.getKeyword());
    }

    @Override
    public int hashCode() {
        String key = getKeyword();
        // Uses the same getKeyword as equals, so changing the keyword of an item already in a hash
        // set leaves it under its old hash.
        return type * 31 + (key == null ? 0 : key.hashCode());
    }
}
