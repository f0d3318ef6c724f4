package com.syrovel.enny.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps a lesson list so it can travel as one Serializable extra.
 */
public class LessonList implements Serializable {
    private ArrayList<Lesson> mLessons;

    public LessonList(ArrayList<Lesson> lessons) {
        this.mLessons = lessons;
    }

    public ArrayList<Lesson> getLessons() {
        return mLessons;
    }
}
