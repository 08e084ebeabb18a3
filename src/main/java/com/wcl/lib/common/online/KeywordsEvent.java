package com.wcl.lib.common.online;

/**
 * Posted on EventBus when a search is submitted; every platform page searches for its keywords.
 */
public class KeywordsEvent {
    public final String keywords;

    public KeywordsEvent(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }
}
