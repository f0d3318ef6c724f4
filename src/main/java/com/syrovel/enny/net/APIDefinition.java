/*
 * Holds, as nested classes of string constants, the relative path, a label and the parameter key
 * names for each REST endpoint the app uses. Each nested class stands for one endpoint: PATH is
 * the resource path, TAG a readable label, and the PARAM constants the key names. Several classes
 * share a PATH, so the class chosen, not the path alone, tells which request is meant. Nothing
 * here holds state or runs code; every value is a compile-time constant.
 */
package com.syrovel.enny.net;

/**
 * Definitions of Enny RESTful API
 *
 */

public class APIDefinition {

	/**
	 * Keys not tied to any one endpoint below: the platform name and the token parameter.
	 */
	public static class BaseAPIDef {
		public static final String PLATFORM = "platform";
		public static final String TOKEN = "token";
	}
	
	/**
	 * PATH values start with a slash and hold no host or query string.
	 */
	public static class GetPlanList {
		public static final String PATH = "/plans";
		public static final String TAG = "Plan List";
	}
	
	// Get Chapter List
	public static class GetChapterList {
		public static final String PATH = "/subject/chapter";
		public static final String TAG = "Chapter List";
	}

	// Get Lesson List
	public static class GetLessonList {
		public static final String PATH = "/subject/list";
		public static final String TAG = "Lesson List";

		/**
		 * The key chapter_id is also used, without the PARAM_ prefix, by
		 * PostSubjectProgress.CHAPTER_ID.
		 */
		public static final String PARAM_CHAPTER_ID = "chapter_id";
	}

	// App Information
	public static class GetAppInformation {
		public static final String PATH = "/information";
		public static final String TAG = "App Information";
	}

	//POST User Login SNS
	public static class PostUserLogin {
		public static final String PATH = "/user/login";
		public static final String TAG = "User Login SNS";

		/**
		 * Names for the three social login providers, each paired with its own token keys below.
		 */
		public static final String PARAM_FACEBOOK = "facebook";
		public static final String PARAM_TWITTER = "twitter";
		public static final String PARAM_GOOGLE_PLUS = "googleplus";

		/**
		 * Facebook and Google+ token constants have the same value, access_token, so either one
		 * yields the same request key.
		 */
		public static final String PARAM_FACEBOOK_ACCESS_TOKEN = "access_token";
		public static final String PARAM_TWITTER_OAUTH_TOKEN = "oauth_token";
		/**
		 * Twitter needs two keys, the oauth token and its secret, where the other providers need
		 * one.
		 */
		public static final String PARAM_TWITTER_OAUTH_SECRET = "oauth_secret";
		public static final String PARAM_GOOGLE_PLUS_ACCESS_TOKEN = "access_token";

		public static final String PARAM_ANDROID_REGISTRATION_ID = "android_registration_id";
		public static final String PARAM_LANGUAGE_ID = "language_id";
	}

	// GET User Information
	public static class GetUserInfo {
		/**
		 * Same PATH as PutUserUpdate; only the class picked tells a read of the user from an
		 * update.
		 */
		public static final String PATH = "/user";
		public static final String TAG = "User Info";

		public static final String PARAM_USER_ID = "id";
		
	}

	// PUT User Update
	public static class PutUserUpdate {
		public static final String PATH = "/user";
		public static final String TAG = "User Update";

		public static final String PARAM_LOCAL_NOTIFY = "sched_notify";
		public static final String PARAM_THREAD_NOTIFY = "thread_notify";
		public static final String PARAM_NOTIFICATION_SETTING = "notification_settings";
		public static final String PARAM_LANGUAGE_ID = "language_id";
		/**
		 * language_id and android_registration_id have the same names as the keys in
		 * PostUserLogin.
		 */
		public static final String PARAM_ANDROID_REGISTRATION_ID = "android_registration_id";
	}

	// POST User Logout
	public static class PostUserLogout {
		public static final String PATH = "/user/logout";
		public static final String TAG = "User Logout";

	}

	// GET Grammar List
	public static class GetGrammarList {
		public static final String PATH = "/grammar/list";
		public static final String TAG = "Grammar List";

	}

	// GET Grammar Detail
	public static class GetGrammarDetail {
		public static final String PATH = "/grammar";
		public static final String TAG = "Grammar Detail";
	}

	// GET Grammar Question
	public static class GetGrammarQuestion {
		public static final String PATH = "/grammar/questionlist";
		public static final String TAG = "Grammar Question";
	}

	// Get Subject
	public static class GetSubject {
		public static final String PATH = "/subject";
		public static final String TAG = "Subject";

		/**
		 * The subject id key is id here but subject_id in GetSubjectQuestion, so keys cannot be
		 * copied between endpoints.
		 */
		public static final String PARAM_SUBJECT_ID = "id";

	}

	// POST Subject Progress
	public static class PostSubjectProgress {
		public static final String PATH = "/subject/progress";
		public static final String TAG = " Subject Progress";

		public static final String CURRENT_SUBJECT_ID = "current_subject_id";
		public static final String CHAPTER_ID = "chapter_id";

	}

	// GET Subject Question Set
	public static class GetSubjectQuestion {
		public static final String PATH = "/subject/question";
		public static final String TAG = "Subject Question set";

		public static final String PARAM_SUBJECT_ID = "subject_id";
		public static final String PARAM_QUESTION_TYPE = "question_type";
	}

	// GET Get Flash Card Group List
	public static class GetFlashCardGroupList {
		public static final String PATH = "/flashcardgroups";
		public static final String TAG = "Flash Card Group List";

		/**
		 * The flash-card group list, set and progress classes all send the flash-card type under
		 * the key type.
		 */
		public static final String PARAM_TYPE_ID = "type";
		
	}
	
	// GET Get Flash Card  Set
	public static class GetFlashCardSet {
		public static final String PATH = "/flashcardset";
		public static final String TAG = "Flash Card Set";

		public static final String PARAM_ID = "id";
		public static final String PARAM_TYPE_ID = "type";
		public static final String PARAM_LANGUAGE_ID = "language_id";		
	}
	
	// POST flash Card Progress
	public static class PostFlashCardProgress {
		/**
		 * A subpath of the GetFlashCardSet path.
		 */
		public static final String PATH = "/flashcardset/result";
		public static final String TAG = "Flash Card Progress";

		public static final String PARAM_ID = "id";
		public static final String PARAM_TYPE = "type";
		public static final String PARAM_PROGRESS = "progress";
	}
	
	// GET Get Typical Practice List
	public static class GetPracticeTypicalList {
		public static final String PATH = "/practices";
		public static final String TAG = "Practice Typical List";
	}

	// GET Practice Typical Question Set
	public static class GetPracticeTypicalQuestionSet {
		public static final String PATH = "/questions/typical";
		public static final String TAG = "Practice Typical Question set";

		/**
		 * The practice id is sent under the key set_id, not under a name with practice in it.
		 */
		public static final String PARAM_PRACTICE_ID = "set_id";
		public static final String PARAM_PRACTICE_TYPE = "practice_type";
		public static final String PARAM_PRACTICE_LEVEL = "level";
	}

	// GET Question Detail
	public static class GetQuestionDetail {
		public static final String PATH = "/question";
		public static final String TAG = "Question Detail";

		public static final String PARAM_QUESTION_ID = "id";
	}
	
	// POST Testing Result Update
	public static class PostTestResultUpdate {
		public static final String PATH = "/result";
		public static final String TAG = "Testing Result Update";

		/**
		 * These keys match the field names UserHistory.parseFromJsonUserHistory reads back from
		 * each history entry.
		 */
		public static final String PARAM_PRACTICE_TYPE_ID = "practice_type_id";
		public static final String PARAM_QUESTION_ID = "question_id";
		public static final String PARAM_RESULT = "result";
	}

	// GET Thread List
	public static class GetThreadList {
		public static final String PATH = "/threads";
		/**
		 * Three TAGs label three thread lists that share one PATH.
		 */
		public static final String TAG_ALL_LIST = "All Thread List";
		public static final String TAG_OWN_LIST = "Own Thread List";
		public static final String TAG_FOLLOWING_LIST = "Following Thread List";

		/**
		 * next_index also appears as the key in GetNoteList.
		 */
		public static final String PARAM_THREAD_NEXT_INDEX = "next_index";
		public static final String PARAM_THREAD_TYPE = "thread_type";
		public static final String PARAM_THREAD_LANGUAGE_OPTION = "language_id";
	}

	// GET Thread Detail
	public static class GetThreadDetail {
		/**
		 * /thread is shared by GetThreadDetail, PostThreadCreateNew and DeleteThreadDelete; the
		 * classes differ only by name, tag and keys.
		 */
		public static final String PATH = "/thread";
		public static final String TAG = "Thread Detail";

		public static final String PARAM_THREAD_ID = "id";
		public static final String PARAM_LANGUAGE_OPTION = "language_id";
		/**
		 * Both id and question_id keys are defined, so a detail request may name a thread or a
		 * question.
		 */
		public static final String PARAM_QUESTION_ID = "question_id";
	}

	// POST Thread Following
	public static class PostThreadFollowing {
		public static final String PATH = "/thread/follow";
		public static final String TAG = "Thread Following";

		public static final String PARAM_THREAD_ID = "id";
		public static final String PARAM_FOLLOW = "follow";
	}
	
	// POST Thread Create New
	public static class PostThreadCreateNew {
		public static final String PATH = "/thread";
		public static final String TAG = "Thread Create New";

		public static final String PARAM_QUESTION_ID = "question_id";
		public static final String PARAM_LANGUAGE_ID = "language_id";
		public static final String PARAM_CONTENT = "content";
		public static final String PARAM_TAGS = "tags";
	}
	
	
	// DELETE Thread Delete
	public static class DeleteThreadDelete {
		public static final String PATH = "/thread";
		public static final String TAG = "Thread Delete";

		public static final String PARAM_THREAD_ID = "id";
	}

	// POST Thread Report
	public static class PostThreadReport {
		public static final String PATH = "/thread/report";
		public static final String TAG = "Thread Report";

		public static final String PARAM_THREAD_ID = "id";
	}

	
	// POST Thread Answer
	public static class PostThreadAnswer {
		public static final String PATH = "/thread/answer";
		public static final String TAG = "Thread Answer";

		public static final String PARAM_THREAD_ID = "id";
		public static final String PARAM_ANSWER_CONTENT = "content";
	}
	
	// Get Note List
	public static class GetNoteList {
		public static final String PATH = "/questions/note";
		public static final String TAG = "Note List";

		public static final String PARAM_NEXT_INDEX = "next_index";
	}
	
	// Post Add Note
	public static class PostAddNote {
		public static final String PATH = "/question/note";
		public static final String TAG = "Note Add";

		/**
		 * Here the question id key is plain id, whereas the thread classes use question_id.
		 */
		public static final String PARAM_QUESTION_ID = "id";
		public static final String PARAM_NOTE_CONTENT = "note";
	}
	
	// Delete Note
	public static class DeleteNote {
		/**
		 * Same PATH as PostAddNote.
		 */
		public static final String PATH = "/question/note";
		public static final String TAG = "Note Delete";

		public static final String PARAM_QUESTION_ID = "id";
	}

	// Post Subscription
	public static class PostSubscription {
		public static final String PATH = "/plans/subscription";
		public static final String TAG = "Plan Subcription";

		public static final String PARAM_PLAN_ID = "id";
		/**
		 * The key target is defined again in both prepaid card classes below.
		 */
		public static final String PARAM_TARGET = "target";

		public static final String PARAM_SIGNED_DATA = "signed_data";
		public static final String PARAM_SIGNATURE = "signature";
	}

		/**
		 * Indented one level deeper than the classes above, yet still a direct member of
		 * APIDefinition like them.
		 */
		public static class PostUserHistory {
			public static final String PATH = "/user/history";
			public static final String TAG = "User History";
			
		}
		
		/**
		 * Both prepaid card classes share the mobile, target, card_serial and pin_card keys; only
		 * this one adds type_card.
		 */
		public static class PostSeriMobileCard {
			public static final String PATH = "/plans/charge_mobile";
			public static final String TAG = "Plan Subcription prepaid Mobile Card";

			public static final String PARAM_PLAN_MOBlLE = "mobile";
			public static final String PARAM_TARGET = "target";

			public static final String PARAM_TYPE_CARD = "type_card";
			public static final String PARAM_CARD_SERIAL = "card_serial";
			public static final String PARAM_PIN_CARD = "pin_card";
		}
		
		public static class PostSeriEnnyCard {
			public static final String PATH = "/plans/charge_enny";
			public static final String TAG = "Plan Subcription prepaid Enny Card";

			public static final String PARAM_PLAN_MOBlLE = "mobile";
			public static final String PARAM_TARGET = "target";

			public static final String PARAM_CARD_SERIAL = "card_serial";
			public static final String PARAM_PIN_CARD = "pin_card";
		}

		

	
}
