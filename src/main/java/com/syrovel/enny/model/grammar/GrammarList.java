package com.syrovel.enny.model.grammar;

import java.util.ArrayList;

/**
 * Gson model of the whole GET /grammar/list reply: {"data":[{"id":"1","name":"..."}, ...]}.
 */
public class GrammarList {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * One grammar topic.
     */
    public static class Data {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
