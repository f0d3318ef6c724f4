/*
 * Models the practice entries of the quiz feature: an abstract base that holds an id and an unlock
 * flag, and four nested subclasses, each built from a JSON object by its own static parseFromJson.
 * PracticeTypical.parseArray handles a whole server response by pulling the "typical" array out of
 * "data" and parsing each element. The nested interfaces hold integer codes for practice types,
 * levels, purchase ways, flash card timers and alarm settings.
 */
package com.syrovel.enny.model.quiz;

import com.syrovel.enny.model.structure.KeyValuePair;
import com.syrovel.enny.util.BaseParcelable;
import com.syrovel.enny.util.TextUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents quiz components.
 */
public abstract class Practice extends BaseParcelable{

    /**
     * Protected so the nested subclasses' parse methods can assign these fields directly; a
     * subclass whose parser skips them keeps null and false.
     */
    protected String mId;
    protected boolean mIsUnlocked = false;

    public String getId() {
        return mId;
    }

    public boolean isUnlocked() {
        return mIsUnlocked;
    }

	/**
	 * Codes read from "practice_type_id" and "practice_type"; Question falls back to UNKNOWN when
	 * that key is absent.
	 */
	public interface PracticeTypicalType {
		int UNKNOWN = -1;
		int PHOTO = 1;
		int QUESTION_ANSWER = 2;
		int SHORT_TALK = 3;
		int SHORT_CONVERSATION = 4;
		int INCOMPLETE_SENTENCE = 5;
		int INCOMPLETE_TEXT = 6;
		int READING_COMPREHENSION = 7;
	}
	
	/**
	 * Used as the keys of PracticeTypical's sets-per-level pairs.
	 */
	public interface PracticeTypicalLevel {
		int LEVEL_BEGINNER = 1;
		int LEVEL_INTERMEDIATE = 2;
		int LEVEL_ADVANCE = 3;
	}
	
	public interface WaytoPurchase {
		int WAY_CH_PALY = 1;
		int WAY_NGAN_LUONG = 2;
		int WAY_ENNY_CARD = 3;
	}
	
    /**
     * Represents typical practices.
     */
    public static class PracticeTypical extends Practice {

    	private int mTotalQuestions;
        private int mType;
        private int mQuestionsPerSet;
        /**
         * Pairs of (level code, number of sets), in beginner, intermediate, advance order, holding
         * only the levels present in the JSON.
         */
        private ArrayList<KeyValuePair<Integer, Integer>> mSetsPerLevel;

        private static final String BEGINNER = "beginner";
        private static final String INTERMEDIATE = "intermediate";
        private static final String ADVANCE = "advance";

        /**
         * Leaves mId and mIsUnlocked unset. "set_per_level" must be present: optJSONObject returns
         * null for a missing key, the has call then throws NullPointerException, and only
         * parseArray catches it.
         */
        public static PracticeTypical parseFromJson(JSONObject jsonObject) {
        	PracticeTypical practice = new PracticeTypical();

            practice.mTotalQuestions = jsonObject.optInt("total_question", 0);
            practice.mType = jsonObject.optInt("practice_type_id", 0);
            practice.mQuestionsPerSet = jsonObject.optInt("question_per_set", 0);

            JSONObject setsPerLevelsObject = jsonObject.optJSONObject("set_per_level");
            practice.mSetsPerLevel = new ArrayList<KeyValuePair<Integer, Integer>>();
            // For {"beginner":3,"advance":5} the list becomes [(1,3),(3,5)], and intermediate is
            // skipped.
            if (setsPerLevelsObject.has(BEGINNER)) {
            	practice.mSetsPerLevel.add(new KeyValuePair<Integer, Integer>(PracticeTypicalLevel.LEVEL_BEGINNER,
                        setsPerLevelsObject.optInt(BEGINNER,0)));
            }
            if (setsPerLevelsObject.has(INTERMEDIATE)) {
            	practice.mSetsPerLevel.add(new KeyValuePair<Integer, Integer>(PracticeTypicalLevel.LEVEL_INTERMEDIATE,
                        setsPerLevelsObject.optInt(INTERMEDIATE, 0)));
            }
            if (setsPerLevelsObject.has(ADVANCE)) {
            	practice.mSetsPerLevel.add(new KeyValuePair<Integer, Integer>(PracticeTypicalLevel.LEVEL_ADVANCE,
                        setsPerLevelsObject.optInt(ADVANCE, 0)));
            }
            return practice;
        }		

        /**
         * Expects {"data":{"typical":[...]}}. It returns null, not an empty list, when the array
         * is missing or empty or when anything throws, such as malformed JSON or a missing "data"
         * object, so callers must check for null.
         */
        public static ArrayList<PracticeTypical> parseArray(String jsonString){
        	try{
        		ArrayList<PracticeTypical> typicals = new ArrayList<PracticeTypical>();
        		JSONObject jsonObject = new JSONObject(jsonString);
            	JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("typical");
            	if(jsonArray == null || jsonArray.length() == 0){
            		return null;
            	}
            	for(int i = 0; i< jsonArray.length(); i++){
            		PracticeTypical practice = parseFromJson(jsonArray.optJSONObject(i));
            		typicals.add(practice);
            	}
            	return typicals;
            } catch (Exception e) {
            }
            return null;
        }
        
        public int getTotalQuestions() {
            return mTotalQuestions;
        }

        public int getType() {
            return mType;
        }

        public ArrayList<KeyValuePair<Integer, Integer>> getSetsPerLevel() {
            return mSetsPerLevel;
        }

        public int getQuestionsPerSet() {
            return mQuestionsPerSet;
        }
    }

    /**
     * Represents subject practices.
     */
    public static class PracticeSubject extends Practice {

    	private String mTitle;
        private ArrayList<String> mWordCollection = new ArrayList<String>();

        public static PracticeSubject parseFromJson(JSONObject jsonObject) {
        	PracticeSubject practice = new PracticeSubject();
            try {
                practice.mId = jsonObject.optString("id", null);
                practice.mIsUnlocked = jsonObject.optBoolean("is_unlocked", false);
                practice.mTitle = jsonObject.optString("subject_title", "");
                // If TextUtil.parseListFromJsonByComma throws JSONException, the fields set before
                // it keep their values and mWordCollection keeps its initial empty list.
                practice.mWordCollection = TextUtil.parseListFromJsonByComma(jsonObject.optString("word_collections", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return practice;
        }

        public String getSubjectTitle() {
            return mTitle;
        }

        public ArrayList<String> getWordCollection() {
            return mWordCollection;
        }
    }

    /**
     * Represents scheme practices.
     */
    public static class PracticeScheme extends Practice {

        private int mType;
        private String mTitle;
        private String mDescription;

        /**
         * No try block is needed because every read uses an opt method with a default.
         */
        public static PracticeScheme parseFromJson(JSONObject jsonObject) {
        	PracticeScheme practice = new PracticeScheme();
            practice.mId = jsonObject.optString("id", null);
            practice.mIsUnlocked = jsonObject.optBoolean("is_unlocked", false);
            practice.mType = jsonObject.optInt("study_type_id", 0);
            practice.mTitle = jsonObject.optString("title", "");
            practice.mDescription = jsonObject.optString("description", "");
            return practice;
        }

        public int getType() {
            return mType;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    /**
     * Represents practice result.
     */
    public static class PracticeResult extends Practice {

        private boolean result;

        public static PracticeResult parseFromJson(JSONObject jsonObject) {
        	PracticeResult practiceResult = new PracticeResult();

            try {
                practiceResult.mId = jsonObject.optString("id", null);
                // getBoolean makes "result" required: when it is missing or not a boolean, the
                // catch leaves result false but keeps the id already read.
                practiceResult.result = jsonObject.getBoolean("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return practiceResult;
        }

        public boolean getResult() {
            return result;
        }
    }

	public interface FlashCardTimerSetting{
		int TIMER = 1;
		int ISSPELLING = 2;
	}
	public interface FlashCardTimer{
		/**
		 * These codes run from 1 to 7 and do not match their names: TWO is 1 and SEVEN is 6, so a
		 * stored value is a code, not a count.
		 */
		int TWO =1;
		int THREE = 2;
		int FOUR = 3;
		int FIVE = 4;
		int SIX = 5;
		int SEVEN = 6;
		int UNLIMTED = 7;
	}
	
	public interface ItemSettingAlarm {
		int TIMES_IN_DAY = 1;
		int START_TIME = 2;
		int END_TIME = 3;
		int SPELLING = 4;
		int VIBRATING = 5;
		int DAY_IN_WEEK = 6;
	}
	
	public interface ItemSettingAlarmTimesInDay {
		/**
		 * These are also codes, not counts: FIVE is 1 and THIRSTY_FIVE is 6.
		 */
		int FIVE = 1;
		int TEN = 2;
		int FIFTEEN = 3;
		int TEWNTY_FIVE = 4;
		int THIRSTY = 5;
		int THIRSTY_FIVE = 6;
	}
	
	public interface ItemSettingAlarmDayInWeek {
		/**
		 * Monday is 1 and Sunday is 7, unlike java.util.Calendar, where SUNDAY is 1, so convert
		 * before mixing the two.
		 */
		int MONDAY = 1;
		int TUESDAY = 2;
		int WEDNESDAY = 3;
		int THURSDAY = 4;
		int FRIDAY = 5;
		int SATURDAY = 6;
		int SUNDAY = 7;
	}
}
