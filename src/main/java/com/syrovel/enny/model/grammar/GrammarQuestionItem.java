package com.syrovel.enny.model.grammar;

/**
 * One row of a grammar practice. type 0 is a question, any other type an answer to the question
 * with the same number (0-based). answered is kept on the device only: 0 not yet answered, 1 shown
 * as judged (the tapped row or the correct answer), 2 any other row of a judged question.
 */
public class GrammarQuestionItem {
    private int type;
    private int number;
    private String text;
    private boolean isTrue;
    private int answered;

    public int getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public int getAnswered() {
        return answered;
    }

    public void setAnswered(int answered) {
        this.answered = answered;
    }
}
