/*
 * Wraps a single AnimeAd so it can be carried as one nested value.
 */
package com.tm.uone.entity;

public class AnimeAdContent {
    private AnimeAd animeAd;

    public AnimeAd getAnimeAd() {
        return animeAd;
    }

    public void setAnimeAd(AnimeAd animeAd) {
        this.animeAd = animeAd;
    }
}
