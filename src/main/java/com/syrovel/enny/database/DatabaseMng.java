/*
 * Static ActiveAndroid queries on the AlarmVocabulary table. They look up a row by Id, by
 * flashCardScheduledIds or by mId, list or count rows newest Id first, find the smallest numeric
 * mId, and save or delete rows. Each method builds and runs a fresh Select on the spot, so calls
 * share no state.
 */
package com.syrovel.enny.database;

import com.activeandroid.query.Select;
import com.syrovel.enny.model.AlarmVocabulary;

import java.util.List;

public class DatabaseMng {
    /*=========
     * Alarm Vocabulary
     * =========*/

    public static AlarmVocabulary getAlarmVocabulary(long id) {
        // executeSingle returns null when no row matches, so callers must check for null.
        return new Select().from(AlarmVocabulary.class).where("Id = ?", id).executeSingle();
    }
    public static AlarmVocabulary getAlarmVocabulary(String flashCardScheduledIds) {
        return new Select().from(AlarmVocabulary.class).where("flashCardScheduledIds = ?", flashCardScheduledIds).executeSingle();
    }

    /**
     * If several rows share an mId, executeSingle returns just one of them.
     */
    public static AlarmVocabulary getAlarmVocabularyBymId(String mId) {
        return new Select().from(AlarmVocabulary.class).where("mId = ?", mId).executeSingle();
    }
    public static void deleteAlarmVocabularyBymId(String mId) {
        AlarmVocabulary alarmVocabulary = new Select().from(AlarmVocabulary.class).where("mId = ?", mId).executeSingle();
        if (alarmVocabulary != null) {
            alarmVocabulary.delete();
        }
    }
    /**
     * The loop only looks for an mId that the lookup has already returned, so in effect the result
     * tells whether some row has this mId.
     */
    public static boolean isVoacabulary(String mId) {
        List<AlarmVocabulary> alarmVocabularies = getAllAlarmVocabularies();
        AlarmVocabulary alarmVocabularyBymId = getAlarmVocabularyBymId(mId);

        if (alarmVocabularyBymId != null) {
            for (AlarmVocabulary alarmVocabulary : alarmVocabularies) {
                if (alarmVocabulary.getmId().equals(alarmVocabularyBymId.getmId())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    public static List<AlarmVocabulary> getAllAlarmVocabularies() {
        return new Select().from(AlarmVocabulary.class).orderBy("Id DESC").execute();
    }
    public static int getCountAllVocabulary(){
        // Loads every row and returns the list size; the ordering has no effect on the count.
        return new Select().from(AlarmVocabulary.class).orderBy("Id DESC").execute().size();
    }

    public static int getMinmId() {
        List<AlarmVocabulary> alarmVocabularies = new Select().from(AlarmVocabulary.class).orderBy("Id DESC").execute();
        // Seeds the minimum with the last row's mId (lowest Id) and then scans all rows. For
        // example, mIds "7", "3" and "5" give 3. An empty table makes get(-1) throw, and a
        // non-numeric mId throws NumberFormatException.
        int mId = Integer.parseInt(alarmVocabularies.get(alarmVocabularies.size() - 1).getmId());
        for (AlarmVocabulary alarmVocabulary : alarmVocabularies) {
            if (Integer.parseInt(alarmVocabulary.getmId()) < mId) {
                mId = Integer.parseInt(alarmVocabulary.getmId());
            }
        }
        return mId;
    }

    public static void saveAlarmVocabulary(AlarmVocabulary alarmVocabulary) {
        alarmVocabulary.save();
    }

    public static void deleteAlarmVocabulary(AlarmVocabulary alarmVocabulary) {
        if (alarmVocabulary != null) {
            alarmVocabulary.delete();
        }
    }

    public static void deleteAllAlarmVocabulary() {
        // Deletes rows one at a time through deleteAlarmVocabulary, which skips nulls.
        List<AlarmVocabulary> alarmVocabularies = new Select().from(AlarmVocabulary.class).orderBy("Id DESC").execute();
        for (AlarmVocabulary alarmVocabulary : alarmVocabularies) {
            deleteAlarmVocabulary(alarmVocabulary);
        }
    }
}
