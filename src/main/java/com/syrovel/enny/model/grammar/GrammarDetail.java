package com.syrovel.enny.model.grammar;

/**
 * Gson model of the whole GET /grammar reply: {"data":{"content":"<html>..."}}.
 */
public class GrammarDetail {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * The topic's document, as HTML.
     */
    public static class Data {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
