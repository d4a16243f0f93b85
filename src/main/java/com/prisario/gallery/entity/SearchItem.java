package com.prisario.gallery.entity;

/**
 * A search suggestion. Types: 1 date, 2 address, 3 videos, 4 photos, 5 GIFs. The title is shown,
 * the keyword is what gets searched.
 */
public class SearchItem {

    private final int type;
    private final String title;
    private String keyword;

    public SearchItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
