package com.cylalix.smartpos.tysmartposapi.ccid.listener;

/** Card events of a search: IC and RF card status, magnetic card data. */
public interface TYCardSearchedListener {
    void onICCardSearched(int cardStatus);

    void onMAGCardSearched(byte[] encTracks);

    void onRFCardSearched(int cardStatus);
}
