/*
 * Plain value for one promoted channel in the followers_users collection. Firestore-style mapping
 * reads it through its getters and rebuilds it through the no-argument constructor, which leaves
 * every field unset until the stored values are copied in.
 */
package com.renbetix.ema.followersfinder;

import com.google.firebase.Timestamp;

public class UserRank {

    private String username;
    private String url;
    private String description;
    private int coin;
    private Timestamp timestamp;

    public UserRank() {
    }

    public UserRank(String username, String url, String description, int coin) {
        this.username = username;
        this.url = url;
        this.description = description;
        this.coin = coin;
        // Stamped at creation, so lists can put the newest entries first by ordering on timestamp.
        this.timestamp = Timestamp.now();
    }

    public String getUsername() {
        return username;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public int getCoin() {
        return coin;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }
}
