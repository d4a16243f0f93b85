// Stand-in for com.prisario.appwall.model.select.GiftSelector of the maker's cross-promotion
// library (not available).
package com.prisario.appwall.model.select;

import java.util.List;

/** Picks one promoted app from a list, or null. */
public interface GiftSelector<T> {
    T select(List<T> gifts);
}
