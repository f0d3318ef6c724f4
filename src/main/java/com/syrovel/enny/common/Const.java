/*
 * App-wide constants. They cover the charset used by Cipher, main-menu indexes, chart colors,
 * practice-type labels, tooltip tags, alarm-setting field names, and the key names that Config and
 * other code pass to StorageManager. Only practiceTypeMap is filled at runtime, in a static block.
 */
package com.syrovel.enny.common;

import android.graphics.Color;
import android.util.SparseArray;

public class Const {
    public static final String DEBUG_TAG = "Enny Debug";
    /**
     * Cipher uses this charset for both getBytes and new String. Changing it would make values
     * stored under the old charset decode differently.
     */
    public static final String CHARACTER_CODE = "UTF-8";
    // Main page
    public static final int MAIN_MENU_LIST_MY_DESK_INDEX = 0;
    public static final int MAIN_MENU_LIST_VOCABULARY_INDEX = 1;
    public static final int MAIN_MENU_VIDEO_INDEX = 2;
    public static final int MAIN_MENU_LIST_DISCUSSION_BOX_INDEX = 3;
    /**
     * The five main-menu indexes run from 0 to 4 without gaps or repeats.
     */
    public static final int MAIN_MENU_LIST_MORE_OPTIONS_INDEX = 4;

    /**
     * Colors in graph
     */
    public static final int[] CHART_COLOR_SET = new int[]{Color.rgb(0, 161, 217), Color.rgb(255, 245, 104)};

    /**
     * level toeic
     */
    public class LevelToeic {
        public static final int TOEIC_STARTER = 2;
        public static final int TOEIC_SKILL = 3;
    }

    /**
     * Practice type
     */
    public static final SparseArray<String> practiceTypeMap = new SparseArray<String>();

    static {
        practiceTypeMap.put(1, "Photo");
        practiceTypeMap.put(2, "Question and Response");
        practiceTypeMap.put(3, "Short talk");
        practiceTypeMap.put(4, "Short conversation");
        practiceTypeMap.put(5, "Incomplete sentence");
        practiceTypeMap.put(6, "Incomplete text");
        practiceTypeMap.put(7, "Reading comprehension");
    }

    // Tag Displayed on fragment
    public class ToolTip {
        /**
         * All seven tag values differ, and they must stay distinct so that each tooltip can be
         * told apart by its tag.
         */
        public static final String PURCHASE = "TTpurchse";
        public static final String TIMER = "TTtimer";
        public static final String LANGUAGE = "TTlanguage";
        public static final String CHAPTER = "TTchapter";
        public static final String ALARM = "TTalarm";
        public static final String LEVEL = "TTlevel";

        public static final String ADDVO = "TTaddVo";
    }

    /**
     * Field names for an alarm: start and end hour and minute, a times value, one flag for each
     * weekday, and vibrating and spelling flags.
     */
    public class AlarmSetting {
        public static final String START_TIME_HOUR = "startTimeHour";
        public static final String START_TIME_MUNITE = "startTimeMinute";
        public static final String END_TIME_HOUR = "endTimeHour";
        public static final String END_TIME_MINUTE = "endTimeMinute";
        public static final String TIMES = "times";
        public static final String IS_MONDAY = "isMonday";
        public static final String IS_TUESDAY = "isTuesday";
        public static final String IS_WEDNESDAY = "isWednesday";
        public static final String IS_THURSDAY = "isThursday";
        public static final String IS_FRIDAY = "isFriday";
        public static final String IS_SATURDAY = "isSaturday";
        public static final String IS_SUNDAY = "isSunday";
        public static final String IS_VIBRATING = "isVibrating";
        public static final String IS_SPELLING = "isSpelling";
    }

    /**
     * Key names under which values go through StorageManager. Renaming a value leaves data saved
     * under the old name unread.
     */
    public class Storage {
        /**
         * Config.setUserInfo writes the Cipher-encoded user JSON under KEY_USER_INFO.
         * resetUserInfo deletes it along with the two login keys below.
         */
        public static final String KEY_USER_INFO = "UserStorageKey";
        public static final String KEY_USER_LOGIN_METHOD = "LoginMethodKey";
        public static final String KEY_USER_LOGIN_LAST_SESSION = "LoginLastSessionKey";

        // for settings
        public static final String KEY_LOCAL_NOTIFICATION_USABILITY = "LocalNotificationKey";
        public static final String KEY_DISCUSS_NOTIFICATION = "DiscussNotificationKey";
        public static final String KEY_DISCUSS_LANGUAGE = "DiscussLanguageKey";

        public static final String KEY_FLASH_CARD_GROUP = "FlashCardGroup";
        public static final String KEY_FLASH_CARD_LANGUAGE = "FlashCardLanguage";
        public static final String KEY_FLASH_CARD_SCHEDULED_IDS = "FlashCardScheduledIds";

        public static final String KEY_SUBJECT_ID = "SubjectId";
        public static final String KEY_SUBJECT_NAME = "SubjectName";

        public static final String KEY_SHARE_RESULT = "ShareResultKey";
        public static final String KEY_DID_RATING = "DidRateApplication";
        public static final String KEY_PIN_CARD = "PinCard";
        public static final String TEL = "Tel";
        public static final String KEY_TYPE_CARD = "TypeCard";
        public static final String KEY_CARD_SERIAL = "CardSerial";
        public static final String KEY_GRAMMAR_LIST = "GrammarList";
        public static final String KEY_GRAMMAR_QUESTION = "GrammarQuestion";
        public static final String KEY_GRAMMAR_DETAIL = "GrammarDetail";
        public static final String KEY_PRACTICE_LEVEL = "PracticeLevel";
        public static final String KEY_PRACTICE_TYPE = "PracticeType";
        //campaign
        public static final String KEY_CAMPAIGN_TIME = "CampaignTime";
        public static final String KEY_CAMPAIGN_SHOW_TIME = "CampaignCheckTime";
        public static final String KEY_TUTORIAL_SHOWN = "ShowTutorialKey";
        // advertising moment
        public static final String KEY_LAST_ADS_TIME = "LastAdvertisingMoment";
        // flash card timer
        public static final String KEY_FLASH_CARD_TIMER = "flashCardTimer";
        // flash card timer spelling
        public static final String KEY_FLASH_CARD_TIMER_SPEELING = "flashCardTimerSpelling";
        // flash card alarm item settings
        public static final String KEY_ITEM_ALARM_SETTING = "ItemSetting";
        public static final String KEY_ITEM_ALARM_SETTING_DAY_IN_WEEK = "ItemSettingDayInWeek";
        public static final String KEY_ITEM_ALARM_SETTING_TIMES_IN_DAY = "ItemSettingTimesInDay";
        public static final String KEY_NEWS = "NewsUpdateTime";

        public static final String KEY_LESSON_LIST = "LessonList";
        public static final String KEY_CHAPTER_LIST = "ChapterList";

        /**
         * Holds an int counter. Config keeps the related dialog showing while the counter is below
         * 3.
         */
        public static final String KEY_EUP_399 = "in-appEup399";
        public static final String KEY_LAST_LOCAL_NOTIFICATION_ID = "LastLocalNotificationId";
        public static final String KEY_REMOTE_NOTIFICATION_ID = "RemoteNotificationId";
        public static final String KEY_LAST_UPDATE_NOTIFICATION_VERSION = "LastUpdateNotificationVersion";
        public static final String KEY_STARTUP_COUNT = "StartupCount";
        public static final String KEY_SHARED = "userShareApp";
    }

    public static final String CURRENT_ID = "currentId";
}
