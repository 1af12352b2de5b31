package com.tm.uone.entity;

import java.util.List;

/**
 * The jokes shown while a page loads.
 */
public class JokeContent {
    private List<String> jokes;

    public List<String> getJokes() {
        return jokes;
    }

    public void setJokes(List<String> jokes) {
        this.jokes = jokes;
    }
}
