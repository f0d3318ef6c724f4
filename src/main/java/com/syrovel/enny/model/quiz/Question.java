/*
 * Represents one quiz question as parallel lists: question texts, zero-based correct answer
 * indexes and groups of answer choices, plus optional audio, photo, tape script, reading text and
 * user state. parseFromJson builds a question from a server JSON object and turns JSON nulls into
 * empty text. buildFlashCardQuestion builds a question with one text and one answer group for
 * flash card drills. Most fields are final; only the note and the photo and audio resources can
 * change after construction.
 */
package com.syrovel.enny.model.quiz;

import com.syrovel.enny.util.BaseParcelable;
import com.syrovel.enny.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents quiz questions.
 */
public class Question extends BaseParcelable {

    /**
     * parseFromJson reads the keys "selection_1" through "selection_5", so a higher-numbered group
     * is ignored.
     */
    private static final int MAX_ANSWER_SELECTION_GROUPS = 5;

    private final String id;
    private final int practiceType;
    private final ArrayList<String> questions;
    private final ArrayList<Integer> answers; // each question has one and only one answer
    private final String specialTip;
    private final ArrayList<ArrayList<String>> answerSelections; // each question may have more than one group of selections
    private final String audioId;
    private final String audioUrl;
    private final int audioDuration;
    private final String photoId;
    private final String photoUrl;
    private final String tapeScript;
    
    private final String readingContent;
    /**
     * Not final, so setNoteContent can change it.
     */
    private String noteContent;
    private final boolean isFavourite;
    private final boolean lastResult;
    private final Date lastUpdate;

    /**
     * Neither the constructor nor parseFromJson fills these; they stay null until their setters
     * are called.
     */
    private String photoResource;
    private String audioResource;

    public Question(String id, int practiceType, ArrayList<String> questions, ArrayList<Integer> answers, String specialTip,
                    ArrayList<ArrayList<String>> answerSelections, String audioId, String audioUrl, int audioDuration,
                    String photoId, String photoUrl, String tapeScript, String readingContent, String note,
                    boolean lastResult, boolean isFavourite, Date lastUpdate) {
        this.id = id;
        this.practiceType = practiceType;
        this.questions = questions;
        this.answers = answers;
        this.specialTip = specialTip;
        this.answerSelections = answerSelections;
        this.audioId = audioId;
        this.audioUrl = audioUrl;
        this.audioDuration = audioDuration;
        this.photoId = photoId;
        this.photoUrl = photoUrl;
        this.tapeScript = tapeScript;
        this.readingContent = readingContent;
        this.noteContent = note;
        this.isFavourite = isFavourite;
        this.lastResult = lastResult;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Build Question model from JsonObject
     * @param jsonObject
     * @return null if parsing error occurs
     */
    public static Question parseFromJson(JSONObject jsonObject) {
        // Stays null if "id" is missing, because getString then throws JSONException, so callers
        // must check the result.
        Question question = null;
        try {
            String id = jsonObject.getString("id");
            int type = jsonObject.optInt("practice_type", Practice.PracticeTypicalType.UNKNOWN);
            String special_tip = jsonObject.optString("special_tip");
            ArrayList<String> questions = new ArrayList<String>();
            String questionsString = jsonObject.optString("question", "");
            // A JSON null arrives from optString as the text "null" and becomes one empty
            // question. Other text is split on ';': "Who?;Where?" gives two questions, and a
            // missing key gives one empty string.
            if (!questionsString.equals("null")) {
                String questionsArray[] =
                        questionsString.split(";");
                if (questionsArray.length > 0) {
                    Collections.addAll(questions, questionsArray);
                }
            }
            else {
                questions.add("");
            }
            ArrayList<Integer> answers = new ArrayList<Integer>();
            // Answers such as "2;4" become the indexes [1, 3]. A non-numeric part throws
            // NumberFormatException, which the JSONException catch does not handle, so it reaches
            // the caller.
            String answerString = jsonObject.optString("answer");
            if (answerString == null || answerString.equals("")) {

            } else {
                String answersArray[] =
                        answerString.split(";");
                for (String i : answersArray) {
                    // answers are 1-based in the JSON
                    answers.add(Integer.valueOf(i) - 1);
                }
            }

            ArrayList<ArrayList<String>> answerSelections = new ArrayList<ArrayList<String>>();
            // Only groups with at least two ';'-separated options are kept, so a missing, empty or
            // single-option group is skipped and later groups move down: if selection_2 is absent,
            // selection_3 ends up at index 1. A JSON null gives the text "null", which is one
            // part, so it is skipped too.
            for (int i = 1; i <= MAX_ANSWER_SELECTION_GROUPS; i++) {
                String selectionString = jsonObject.optString("selection_" + i);
                if (selectionString == null || selectionString.equals("")) {
                    continue;
                }
                String selectionsArray[] =
                        selectionString.split(";");
                ArrayList<String> selectionRow = new ArrayList<String>();
                if (selectionsArray.length > 1) {
                    Collections.addAll(selectionRow, selectionsArray);
                    answerSelections.add(selectionRow);
                }
            }
            String audio_id = jsonObject.optString("audio_id", "");
            String audio_url = jsonObject.optString("audio_url", "");
            // Like the other text fields below, a JSON null read as "null" is turned into an empty
            // string.
            if(audio_url.equals("null")) {
            	audio_url = "";
            }
            int audio_duration = jsonObject.optInt("audio_duration", 0);
            String photo_id = jsonObject.optString("photo_id", "");
            String photo_url = jsonObject.optString("photo_url", "");
            if(photo_url.equals("null")) {
            	photo_url = "";
            }
            String tape_script = jsonObject.optString("tapescript", "");
            if(tape_script.equals("null")) {
            	tape_script = "";
            }
            String reading_content = jsonObject.optString("reading_content", "");
            if(reading_content.equals("null")) {
            	reading_content = "";
            }
            String note = jsonObject.optString("note_content", "");
            if(note.equals("null")) {
            	note = "";
            }
            boolean is_favourite = jsonObject.optBoolean("is_favorite", false);
            boolean lastResult = jsonObject.optBoolean("result", false);
            // A fixed default time is used when "updated_at" is absent, and TimeUtil.fromEpoch
            // turns the number into a Date.
            Date lastUpdate = TimeUtil.fromEpoch(jsonObject.optLong("updated_at", 946684800L));

            question = new Question(
                    id, type, questions, answers, special_tip, answerSelections,
                    audio_id, audio_url, audio_duration, photo_id, photo_url, tape_script, reading_content,
                    note, lastResult, is_favourite, lastUpdate
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return question;
    }
    
    /**
     * rightAnswer is stored as given, with no 1-based shift, so it must already be a zero-based
     * index into answers. The answers list itself becomes the single selection group, so later
     * changes to that list show in the question. The type is INCOMPLETE_SENTENCE, the media and
     * text fields are empty, and lastUpdate is the current time.
     */
    public static Question buildFlashCardQuestion(String id, String question, int rightAnswer,ArrayList<String> answers){
    	ArrayList<String> questions = new ArrayList<String>();
		questions.add(question);	
		ArrayList<Integer> trueAnswers = new ArrayList<Integer>();
		trueAnswers.add(rightAnswer);		
		ArrayList<ArrayList<String>> answerSelections = new ArrayList<ArrayList<String>>();
		answerSelections.add(answers);		
		return new Question(id,Practice.PracticeTypicalType.INCOMPLETE_SENTENCE,
							questions, trueAnswers,
							"", answerSelections, "", "", 0, "", "", "", "", "",
                            false, false, new Date());   	
    }
    /**
     * Zero-based, matching the indexes in answers and in each selection group.
     */
    public interface Answer {
        int A = 0;
        int B = 1;
        int C = 2;
        int D = 3;
        int E = 4;
    }

    public String getId() {
        return id;
    }

    public int getPracticeType() {
        return practiceType;
    }

    /**
     * Returns the stored list itself, not a copy; the same holds for getAnswers and
     * getAnswerSelections.
     */
    public ArrayList<String> getQuestions() {
        return questions;
    }

    public ArrayList<Integer> getAnswers() {
        return answers;
    }

    public String getSpecialTip() {
        return specialTip;
    }

    public ArrayList<ArrayList<String>> getAnswerSelections() {
        return answerSelections;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getTapeScript() {
        return tapeScript;
    }

    public String getReadingContent() {
        return readingContent;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public boolean isFavourite() {
        return isFavourite;
    }
    
    public boolean getLastResult() {
		return lastResult;
	}
    
    public Date getLastUpdate(){
    	return lastUpdate;
    }

    public String getPhotoResource() {
        return photoResource;
    }

    public void setPhotoResource(String photoResource) {
        this.photoResource = photoResource;
    }

    public String getAudioResource() {
        return audioResource;
    }

    public void setAudioResource(String audioResource) {
        this.audioResource = audioResource;
    }
}
