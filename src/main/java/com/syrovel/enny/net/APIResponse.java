/*
 * Turns JSON replies from the app's server API into typed result objects. Each nested class
 * extends APIResponse, whose constructor runs first and sets success, errorCode and errorMessage
 * from an optional top-level "error" object. The subclass then reads the "data" payload only when
 * success is true, handing items to model parsers or to Gson. Otherwise it leaves its result
 * fields null, false, empty or at their defaults. Callers build the subclass that matches the
 * request from the parsed reply and should check success before trusting the payload fields;
 * several subclasses also keep raw JSON text for callers to reuse.
 */
package com.syrovel.enny.net;

import com.syrovel.enny.model.Chapter;
import com.syrovel.enny.model.Lesson;
import com.syrovel.enny.model.ShopItemData;
import com.syrovel.enny.model.Subject;
import com.syrovel.enny.model.Thread;
import com.syrovel.enny.model.ThreadAnswer;
import com.syrovel.enny.model.User;
import com.syrovel.enny.model.flashcard.FlashCard;
import com.syrovel.enny.model.flashcard.FlashCardGroup;
import com.syrovel.enny.model.grammar.GrammarDetail;
import com.syrovel.enny.model.grammar.GrammarList;
import com.syrovel.enny.model.grammar.GrammarQuestion;
import com.syrovel.enny.model.quiz.Practice;
import com.syrovel.enny.model.quiz.Question;
import com.syrovel.enny.model.structure.UserHistory;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class APIResponse {

    public boolean success;
    /**
     * Stays -1 on a reply without an "error" object; only an error object changes it.
     */
    public int errorCode = -1;
    /**
     * Empty on success; on an error reply it holds the error's message, and optString makes it
     * empty when "message" is absent.
     */
    public String errorMessage = "";
    
    /**
     * Success depends only on whether an "error" object is present, so a reply with neither
     * "error" nor "data" still counts as a success and subclasses meet a missing payload. When the
     * error object lacks "code", errorCode becomes APIError.BAD_REQUEST instead of staying -1.
     */
    public APIResponse(JSONObject json) {
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            success = false;
            errorCode = error.optInt("code", APIError.BAD_REQUEST);
            errorMessage = error.optString("message");
        }
        else success = true;
    }

    /**
     * Reads four optional entries from "data", each a small object with a "value" or "updated_at"
     * key. An absent entry leaves its field at 0 or null rather than failing the whole reply.
     */
    public static class GetAppInformationResponse extends APIResponse {
        public long campaignUpdate = 0;
        public long newsUpdate = 0;
        public String newsValue;
        public String androidVersion;
        public String newLinkToNews;

        public GetAppInformationResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject jsonData = json.optJSONObject("data");
                JSONObject jsonCampaign = jsonData.optJSONObject("is_campaign");
                JSONObject jsonNews = jsonData.optJSONObject("news");
                JSONObject jsonNewsLink = jsonData.optJSONObject("news_link");
                JSONObject jsonAndroidVersion = jsonData.optJSONObject("version_android");

                if(jsonNewsLink != null){
                    newLinkToNews = jsonNewsLink.optString("value");
                }
                if (jsonCampaign != null) {
                    campaignUpdate = jsonCampaign.optLong("updated_at");
                }

                if (jsonNews != null) {
                    newsValue = jsonNews.optString("value");
                    newsUpdate = jsonNews.optLong("updated_at");
                }

                if (jsonAndroidVersion != null) {
                    // A version entry without "value" yields "1"; if the version entry itself is
                    // missing, androidVersion stays null.
                    androidVersion = jsonAndroidVersion.optString("value", "1");
                }
            }
        }
    }

    /**
     * On success, list is a fresh list that may be empty and responseJson keeps the full reply
     * text. On an error reply, list is null and responseJson stays null.
     */
    public static class GetPracticeTypicalListResponse extends APIResponse {
        public final ArrayList<Practice.PracticeTypical> list;
        public String responseJson;

        public GetPracticeTypicalListResponse(JSONObject json) {
            super(json);
            if (success) {
                responseJson = json.toString();
                list = new ArrayList<>();
                JSONObject data = json.optJSONObject("data");

                //get typical list
                JSONArray array = data.optJSONArray("typical");
                // Returning early here is allowed because the final list is already assigned; an
                // absent or empty "typical" array leaves it empty.
                if (array == null || array.length()==0) return;

                for(int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    list.add(Practice.PracticeTypical.parseFromJson(obj));
                }

            } else {
                list = null;
            }
        }
    }

    /**
     * Same pattern as the typical list, except that jsonString becomes "" on an error reply
     * instead of staying null.
     */
    public static class GetPracticeTypicalQuestionSetResponse extends APIResponse {
        public final ArrayList<Question> list;
        public final String jsonString;

        public GetPracticeTypicalQuestionSetResponse(JSONObject json) {
            super(json);
            if (success) {
                jsonString = json.toString();
                list = new ArrayList<>();
                JSONObject data = json.optJSONObject("data");

                //get question list
                JSONArray array = data.optJSONArray("questions");
                if (array == null || array.length()==0) return;

                for(int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // Parsing stops at the first element that is not an object: earlier questions
                    // stay in the list and later ones are dropped. For questions [q1, 5, q2] the
                    // list ends with only q1.
                    if (obj == null) return;
                    list.add(Question.parseFromJson(obj));
                }

            } else {
                list = null;
                jsonString = "";
            }
        }
    }

    /**
     * The whole "data" object describes the single question.
     */
    public static class GetQuestionDetailResponse extends APIResponse {
        public final Question questionDetail;

        public GetQuestionDetailResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject data = json.optJSONObject("data");
                questionDetail = Question.parseFromJson(data);
            } else {
                questionDetail = null;
            }
        }
    }

    public static class PostTestResultUpdateResponse extends APIResponse {

        public final boolean updated;

        public PostTestResultUpdateResponse(JSONObject json) {
            super(json);
            if (success) {
                // The default here is true, so a success reply whose "data" is missing counts as
                // updated; only an explicit false or an error reply gives false.
                updated =  json.optBoolean("data", true);
            } else {
                updated = false;
            }

        }
    }

    public static class GetThreadListResponse extends APIResponse {
        public final ArrayList<Thread> threads;
        public final int nextPageIndex;

        public GetThreadListResponse(JSONObject json) {
            super(json);
            if (success) {
                threads = new ArrayList<>();
                JSONObject data = json.optJSONObject("data");
                // optString yields the text "null" both when "next_index" is absent, through the
                // default, and when it holds JSON null, so both cases end as -1, meaning no
                // further page. A value of 3 or "3" becomes 3; a non-numeric string makes
                // Integer.parseInt throw out of the constructor.
                String nextIndexStr = data.optString("next_index", "null");
                if ("null".equals(nextIndexStr)) {
                    nextPageIndex = -1;
                } else {
                    nextPageIndex = Integer.parseInt(nextIndexStr);
                }
                // A missing "threads" array or a non-object element throws here and is only
                // logged. threads keeps whatever was added before that point, so callers can get a
                // partial or empty list alongside success true.
                try {
                    JSONArray threadArray = data.getJSONArray("threads");
                    if (threadArray != null) {
                        for (int i = 0; i < threadArray.length(); i++) {
                            threads.add(Thread.parseFromJson(threadArray.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                threads = null;
                nextPageIndex = -1;
            }
        }
    }

    /**
     * thread is null both on an error reply and on a success reply that has no "data" object.
     */
    public static class GetThreadDetailResponse extends APIResponse {
        public final Thread thread;

        public GetThreadDetailResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    thread = Thread.parseFromJson(data);
                } else {
                    thread = null;
                }
            } else {
                thread = null;
            }
        }
    }

    public static class PostThreadFollowingResponse extends APIResponse {
        public final boolean updatedFinished;

        public PostThreadFollowingResponse(JSONObject json) {
            super(json);
            if (success) {
                // True only when "data" reads as true; unlike the test-result update, a missing
                // value means false.
                updatedFinished = json.optBoolean("data", false);
            } else {
                updatedFinished = false;
            }
        }
    }

    public static class PostThreadCreateNewResponse extends APIResponse {
        public final Thread thread;

        public PostThreadCreateNewResponse(JSONObject json) {
            super(json);
            if (success) {
                thread = Thread.parseFromJson(json.optJSONObject("data"));
            } else {
                thread = null;
            }
        }
    }

    public static class DeleteThreadDeleteResponse extends APIResponse {
        public final boolean deleted;

        public DeleteThreadDeleteResponse(JSONObject json) {
            super(json);
            if (success) {
                // A missing "data" reads as false, so only an explicit true marks the thread
                // deleted.
                deleted = json.optBoolean("data", false);
            } else {
                deleted = false;
            }
        }
    }

    public static class PostThreadReportResponse extends APIResponse {
        public final boolean reported;

        public PostThreadReportResponse(JSONObject json) {
            super(json);
            if (success) {
                // Same rule as the delete reply: reported is true only for an explicit true
                // "data".
                reported = json.optBoolean("data", false);
            } else {
                reported = false;
            }
        }
    }

    public static class PostThreadAnswerResponse extends APIResponse {
        public final ThreadAnswer threadAnswer;

        public PostThreadAnswerResponse(JSONObject json) {
            super(json);
            if (success) {
                threadAnswer = ThreadAnswer.parseFromJson(json.optJSONObject("data"));
            } else {
                threadAnswer = null;
            }
        }
    }

    /**
     * The user object sits one level down, under data.user; when "user" is missing,
     * User.parseFromJson receives null.
     */
    public static class GetUserInfoResponse extends APIResponse {
        public final User user;

        public GetUserInfoResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject userJson = data.optJSONObject("user");
                    user = User.parseFromJson(userJson);
                } else {
                    user = null;
                }
            } else {
                user = null;
            }
        }
    }

    /**
     * Reads the logged-in user from the same data.user path as GetUserInfoResponse.
     */
    public static class PostUserLoginResponse extends APIResponse {
        public final User user;

        public PostUserLoginResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject userJson = data.optJSONObject("user");
                    user = User.parseFromJson(userJson);
                } else {
                    user = null;
                }
            } else {
                user = null;
            }
        }
    }

    /**
     * updated is not final, so an error reply never assigns it and it keeps Java's default false.
     */
    public static class PutUserUpdateResponse extends APIResponse {

        public boolean updated;
        public PutUserUpdateResponse(JSONObject json) {
            super(json);
            if (success) {
                updated = json.optBoolean("data", false);
            }
        }

    }

    public static class PostUserLogoutResponse extends APIResponse {

        public final boolean finished;

        public PostUserLogoutResponse(JSONObject json) {
            super(json);
            if (success) {
                finished = json.optBoolean("data", false);
            } else {
                finished = false;
            }
        }

    }

    /**
     * Pages through saved questions the way GetThreadListResponse pages threads. An absent or null
     * next_index gives -1, and array errors are logged while the items already parsed are kept.
     */
    public static class GetNoteListResponse extends APIResponse {
        public final ArrayList<Question> questions;
        public final int nextPageIndex;

        public GetNoteListResponse(JSONObject json) {
            super(json);
            if (success) {
                questions = new ArrayList<>();
                JSONObject data = json.optJSONObject("data");
                String nextIndexStr = data.optString("next_index", "null");
                if ("null".equals(nextIndexStr)) {
                    nextPageIndex = -1;
                } else {
                    nextPageIndex = Integer.parseInt(nextIndexStr);
                }

                try {
                    JSONArray questionsArray = data.getJSONArray("questions");
                    if (questionsArray != null) {
                        for (int i = 0; i < questionsArray.length(); i++) {
                            questions.add(Question.parseFromJson(questionsArray.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                questions = null;
                nextPageIndex = -1;
            }
        }
    }

    public static class AddNoteResponse extends APIResponse {

        public boolean isSuccess;

        public AddNoteResponse(JSONObject json) {
            super(json);
            if (success) {
                // isSuccess mirrors "data"; it reads false when "data" is missing and stays false
                // on an error reply.
                isSuccess = json.optBoolean("data");
            }

        }
    }

    public static class DeleteNoteResponse extends APIResponse {
        public boolean isSuccess;

        /**
         * Same rule as AddNoteResponse: false unless "data" is an explicit true.
         */
        public DeleteNoteResponse(JSONObject json) {
            super(json);
            if (success) {
                isSuccess = json.optBoolean("data");
            }
        }
    }

    public static class GetSubjectResponse extends APIResponse {
        public final Subject subjects;

        /**
         * The whole "data" object is parsed into one Subject; a success reply without "data"
         * leaves it null.
         */
        public GetSubjectResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    subjects = Subject.parseFromJson(data);
                } else {
                    subjects = null;
                }
            } else {
                subjects = null;
            }
        }
    }

    /**
     * Mirrors GetPracticeTypicalQuestionSetResponse: jsonString holds the full reply text, and
     * question parsing stops at the first non-object element.
     */
    public static class GetSubjectQuestionResponse extends APIResponse {
        public final ArrayList<Question> list;
        public final String jsonString;

        public GetSubjectQuestionResponse(JSONObject json) {
            super(json);
            if (success) {
                jsonString = json.toString();
                list = new ArrayList<>();
                JSONObject data = json.optJSONObject("data");

                //get question list
                JSONArray array = data.optJSONArray("questions");
                if (array == null || array.length()==0) return;

                for(int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) return;
                    list.add(Question.parseFromJson(obj));
                }

            } else {
                list = null;
                jsonString = "";
            }
        }
    }

    public static class GetChapterListResponse extends APIResponse {
        public final ArrayList<Chapter> chapters;
        public final String responseJson;

        /**
         * chapters is created before the success check, so it is an empty list rather than null on
         * an error reply. Here "data" is itself the array, and responseJson stores only that
         * array's text, not the whole reply.
         */
        public GetChapterListResponse(JSONObject json) {
            super(json);
            chapters = new ArrayList<>();
            if (success) {
                JSONArray array = json.optJSONArray("data");
                responseJson = array.toString();
                try {
                    // A non-object element makes getJSONObject throw; the loop ends there and
                    // earlier chapters remain in the list.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Chapter chapter = Chapter.parseFromJson(obj);
                        chapters.add(chapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                responseJson = "";
            }
        }
    }

    public static class GetLessonListResponse extends APIResponse {
        public final ArrayList<Lesson> lessons;
        public final String responseJson;

        /**
         * Same shape as GetChapterListResponse: a list that is never null, and the text of the
         * "data" array in responseJson.
         */
        public GetLessonListResponse(JSONObject json) {
            super(json);
            lessons = new ArrayList<>();
            if (success) {
                JSONArray array = json.optJSONArray("data");
                responseJson = array.toString();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Lesson lesson = Lesson.parseFromJson(obj);
                        lessons.add(lesson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                responseJson = "";
            }
        }
    }

    public static class PostProgressSubject extends APIResponse {

        public final boolean updated;

        public PostProgressSubject(JSONObject json) {
            super(json);
            if (success) {
                // Same rule as PostTestResultUpdateResponse: a missing "data" counts as updated.
                updated =  json.optBoolean("data", true);
            } else {
                updated = false;
            }

        }
    }

    public static class PostUserHistoryResponse extends APIResponse {

        public final UserHistory userHistory;

        /**
         * Here "data" must be an array. When it is missing or not an array, getJSONArray throws
         * and the error is logged, so userHistory ends null even though success is true.
         */
        public PostUserHistoryResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONArray jsonInfo = null;
                try {
                    jsonInfo = json.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonInfo != null) {
                    userHistory = UserHistory.parseFromJsonUserHistory(jsonInfo);
                } else {
                    userHistory = null;
                }
            } else {
                userHistory = null;
            }
        }

    }

    public static class PostFlashCardProgressResponse extends APIResponse {

        public final boolean updated;

        public PostFlashCardProgressResponse(JSONObject json) {
            super(json);
            if (success) {
                // As with the other progress posts, a missing "data" value is read as updated.
                updated = json.optBoolean("data", true);
            } else {
                updated = false;
            }
        }

    }

    public static class GetFlashCardSetResponse extends APIResponse {
        public final ArrayList<FlashCard> flashCards;
        public final String responseJson;

        /**
         * flashCards is never null. responseJson keeps only the text of the "data" object, which
         * holds the card array under "flashcards".
         */
        public GetFlashCardSetResponse(JSONObject json) {
            super(json);
            flashCards = new ArrayList<>();
            if (success) {
                JSONObject jsonData = json.optJSONObject("data");
                responseJson = jsonData.toString();
                try {
                    // A missing "flashcards" key throws here and leaves the list empty; a
                    // non-object element stops parsing, and earlier cards are kept.
                    JSONArray flashCardJSONArray = jsonData.getJSONArray("flashcards");
                    if (flashCardJSONArray != null) {
                        for (int i = 0; i < flashCardJSONArray.length(); i++) {
                            flashCards.add(FlashCard.parseFromJson(flashCardJSONArray.getJSONObject(i)));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                responseJson = "";
            }
        }
    }

    public static class GetGrammarQuestionResponse extends APIResponse {
        public GrammarQuestion grammarQuestion;
        public final String responseJson;

        /**
         * Gson receives the full reply text, envelope included, so GrammarQuestion's fields are
         * matched against top-level keys such as "data" rather than against the payload alone. On
         * an error reply grammarQuestion stays null.
         */
        public GetGrammarQuestionResponse(JSONObject json) {
            super(json);
            if (success) {
                responseJson = json.toString();
                grammarQuestion = new Gson().fromJson(responseJson, GrammarQuestion.class);
            } else {
                responseJson = "";
            }
        }
    }

    public static class GetGrammarDetailResponse extends APIResponse {
        public GrammarDetail grammarDetail;
        public final String responseJson;

        /**
         * Parsed like GetGrammarQuestionResponse, from the whole reply text into GrammarDetail;
         * grammarDetail stays null on an error reply.
         */
        public GetGrammarDetailResponse(JSONObject json) {
            super(json);
            if (success) {
                responseJson = json.toString();
                grammarDetail = new Gson().fromJson(responseJson, GrammarDetail.class);
            } else {
                responseJson = "";
            }
        }
    }

    public static class GetGrammarListResponse extends APIResponse {
        public GrammarList grammarList;
        public final String responseJson;

        /**
         * Same whole-reply Gson parse, into GrammarList.
         */
        public GetGrammarListResponse(JSONObject json) {
            super(json);
            if (success) {
                responseJson = json.toString();
                grammarList = new Gson().fromJson(responseJson, GrammarList.class);
            } else {
                responseJson = "";
            }
        }
    }

    public static class GetFlashCardGroupListResponse extends APIResponse {
        public final ArrayList<FlashCardGroup> flashCardGroups;
        public final String responseJson;

        /**
         * Follows GetFlashCardSetResponse, with the groups kept under "flashcardgroups" inside
         * "data".
         */
        public GetFlashCardGroupListResponse(JSONObject json) {
            super(json);
            flashCardGroups = new ArrayList<>();
            if (success) {
                JSONObject jsonData = json.optJSONObject("data");
                responseJson = jsonData.toString();
                try {
                    JSONArray flashCardGroupJSONArray = jsonData.getJSONArray("flashcardgroups");
                    if (flashCardGroupJSONArray != null) {
                        for (int i = 0; i < flashCardGroupJSONArray.length(); i++) {
                            flashCardGroups.add(FlashCardGroup.parseFromJson(flashCardGroupJSONArray.getJSONObject(i)));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                responseJson = "";
            }
        }
    }

    //Seri Premium
    public static class PostSubscriptionResponse extends APIResponse {

        public String user_id;
        public String premium_until;

        /**
         * Both fields stay null on an error reply or when "data" is missing, but become "" when
         * "data" is present without them.
         */
        public PostSubscriptionResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    user_id = data.optString("user_id", "");
                    premium_until = data.optString("premium_until", "");
                }
            }
        }
    }

    public static class PostSeriEnnyCardResponse extends APIResponse {

        public String user_id;
        public String premium_until;
        public double card_amount;

        public PostSeriEnnyCardResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    user_id = data.optString("user_id", "");
                    premium_until = data.optString("premium_until", "");
                    JSONObject transactionInfo = data.optJSONObject("transaction_info");
                    if(transactionInfo != null){
                        // card_amount comes from the nested "transaction_info" object. It stays
                        // 0.0 when that object is missing, which is the same value the default
                        // gives when only the amount key is absent.
                        card_amount = transactionInfo.optDouble("card_amount", 0.0);
                    }
                }
            }
        }
    }

    public static class PostSeriMobileCardResponse extends APIResponse {

        public String user_id;
        public String premium_until;
        public double card_amount;
        public double transaction_amount;

        /**
         * Adds transaction_amount to the card reply, read from the same "transaction_info" object
         * with the same 0.0 fallback.
         */
        public PostSeriMobileCardResponse(JSONObject json) {
            super(json);
            if (success) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    user_id = data.optString("user_id", "");
                    premium_until = data.optString("premium_until", "");
                    JSONObject transactionInfo = data.optJSONObject("transaction_info");
                    if(transactionInfo != null){
                        card_amount = transactionInfo.optDouble("card_amount", 0.0);
                        transaction_amount = transactionInfo.optDouble("transaction_amount", 0.0);
                    }
                }
            }
        }
    }


    public static class GetPlanListResponse extends APIResponse {

        public ArrayList<ShopItemData> itemList;
        public String campaign = null;

        /**
         * itemList is null on an error reply or when "plans" is absent. campaign is null unless
         * "campaign_img" is a non-empty string.
         */
        public GetPlanListResponse(JSONObject json) {
            super(json);
            if (success) {

                JSONObject data = json.optJSONObject("data");

                // This local shadows the field, so this.campaign is needed to store it; a missing
                // or empty image text leaves the field null.
                String campaign = data.optString("campaign_img", "");
                if(!"".equals(campaign)){
                    this.campaign = campaign;
                }

                JSONArray jsonArray = data.optJSONArray("plans");
                if (jsonArray != null) {
                    itemList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // An element that is not an object makes getJSONObject throw. The empty
                        // catch skips only that element and the loop continues, so plans [p1, 7,
                        // p2] yields two items.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ShopItemData shopItemData = new ShopItemData();
                            shopItemData.id = jsonObject.optString("id");
                            shopItemData.name = jsonObject.optString("name");
                            shopItemData.description = jsonObject.optString("description");
                            // optDouble gives NaN for a missing or non-numeric value, so a plan
                            // without "offprice" carries NaN rather than 0.
                            shopItemData.price = jsonObject.optDouble("price");
                            shopItemData.offprice = jsonObject.optDouble("offprice");
                            shopItemData.prepaidPrice = jsonObject.optDouble("prepaid_price");
                            itemList.add(shopItemData);

                        } catch (JSONException e) {
                        }
                    }
                }
            }


        }
    }



}
