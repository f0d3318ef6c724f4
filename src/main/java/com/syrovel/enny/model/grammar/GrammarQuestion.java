package com.syrovel.enny.model.grammar;

import java.util.ArrayList;

/**
 * Gson model of the whole GET /grammar/questionlist reply. "data" is one flat list: each question
 * row is followed by its answer rows, e.g.
 * {"data":[{"type":0,"number":0,"text":"..."},{"type":1,"number":0,"text":"...","isTrue":true}]}.
 */
public class GrammarQuestion {
    private ArrayList<GrammarQuestionItem> data;

    public ArrayList<GrammarQuestionItem> getQuestionAndAnswers() {
        return data;
    }
}
