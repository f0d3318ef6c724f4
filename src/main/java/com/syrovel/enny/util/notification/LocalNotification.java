/*
 * Schedules Android alarms that send notification broadcasts to AlarmReceiver, and keeps a JSON
 * list of flash card set registrations in StorageManager. The vocabulary reminder path runs Alarm,
 * which gets its trigger time from nextTimeToNotification. That method combines
 * isCurrentDayAlarmed, getNextDayInWeek, getNextTime and countNextDay, which all read the chosen
 * weekdays, the start and end time and the per-day count from storage. scheduleNotification
 * returns a random request code that discardScheduledNotification needs in order to cancel the
 * same alarm. The two flash card methods each read, change and rewrite the stored list under one
 * key.
 */
package com.syrovel.enny.util.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syrovel.enny.database.DatabaseMng;
import com.syrovel.enny.model.NotificationRegister;
import com.syrovel.enny.model.flashcard.FlashCardGroup;
import com.syrovel.enny.model.flashcard.FlashCardSet;
import com.syrovel.enny.storage.StorageManager;
import com.syrovel.enny.util.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification {

    /**
     * Intent extra keys under which scheduleNotification stores the message texts and the calling
     * class name for the receiver.
     */
    public static String NOTIFICATION_CURRENT_ACTIVITY = "NotificationCurrentActivity";
    public static String NOTIFICATION_FLASH_CARD_SET_ID = "NotificationFlashCardGroupId";
    public static String NOTIFICATION_TICKER_TEXT = "NotificationTickerText";
    public static String NOTIFICATION_TITLE = "NotificationTitle";
    public static String NOTIFICATION_SUBTITLE = "NotificationSubTitle";
    public static String NOTIFICATION_MESSAGE_CONTENT = "NotificationMessageContent";
    /**
     * Wraps comma-joined JSON objects in brackets to form JSON array text; with no objects it
     * yields "[]".
     */
    private static final String NOTIFICATION_REGISTER_IDS = "[%s]";
    /**
     * Schedule the local notification to be delivered.
     *
     * @param activity          Context calling this method. Its class name is passed along with the notification.
     * @param timeInSeconds     Time to arrive the notification in seconds, from now.
     * @param messageTitle      Title of the notification message.
     * @param messageSubTitle   SubTitle of the notification message.
     * @param messageTickerText tickerText of the notification message.
     * @param messageContent    Content of the notification message.
     * @param flashCardSetId    Id of the flash card set, may be empty.
     * @return if activity is NULL, return -1.
     * else return the notification ID.
     * This ID can be used to discard this notification from the scheduled notifications.
     */
    public static int scheduleNotification(Context activity
            , int timeInSeconds
            , String messageTitle
            , String messageSubTitle
            , String messageTickerText
            , String messageContent
            , String flashCardSetId
            , FlashCardSet set
            , FlashCardGroup group) {

        if (activity == null) {
            return -1;
        }

        // Only the absolute instant from getTimeInMillis is used, so the Tokyo zone does not
        // change when the alarm fires; a timeInSeconds of 3600 fires one hour from now.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
        cal.add(Calendar.SECOND, timeInSeconds);

        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra("set",set);
        intent.putExtra("group",group);
        String currentActivity = activity.getClass().getName();
        intent.putExtra(NOTIFICATION_TITLE, messageTitle);
        intent.putExtra(NOTIFICATION_SUBTITLE, messageSubTitle);
        intent.putExtra(NOTIFICATION_TICKER_TEXT, messageTickerText);
        intent.putExtra(NOTIFICATION_MESSAGE_CONTENT, messageContent);
        intent.putExtra(NOTIFICATION_CURRENT_ACTIVITY, currentActivity);
        // An empty or null id is stored as an empty string, so the extra key is always present for
        // the receiver.
        if (!TextUtil.isEmpty(flashCardSetId)) {
            intent.putExtra(NOTIFICATION_FLASH_CARD_SET_ID, flashCardSetId);
        } else {
            intent.putExtra(NOTIFICATION_FLASH_CARD_SET_ID, "");
        }

        // The random value is the PendingIntent request code, which keeps alarms from separate
        // calls apart; two calls drawing the same value would share one PendingIntent, and
        // FLAG_UPDATE_CURRENT would replace its extras.
        int notificationId = new Random().nextInt();

        PendingIntent broadcast = PendingIntent.getBroadcast(activity, notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device; the broadcast goes out when the device next wakes.
        alarm.set(AlarmManager.RTC, cal.getTimeInMillis(), broadcast);
        return notificationId;
    }

    /**
     * Clear all received notifications
     *
     * @param activity Context calling this method.
     * @return If cannot remove the notification, return false.
     */
    public static boolean clearAllReceivedNotifications(Context activity) {

        if (activity != null) {
            // cancelAll removes only this app's shown notifications; alarms set by
            // scheduleNotification stay scheduled.
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            return true;
        }

        return false;
    }

    /**
     * Discard the scheduled notification.
     *
     * @param activity       Context calling this method.
     * @param notificationId Scheduled notification to delete.
     * @return always false.
     */
    public static boolean discardScheduledNotification(Context activity, int notificationId) {

        if (activity != null) {
            // No extras are needed to match: PendingIntent lookup compares the target component
            // and the request code, not extras, so the same notificationId finds the alarm set by
            // scheduleNotification.
            Intent intent = new Intent(activity, AlarmReceiver.class);
            PendingIntent broadcast = PendingIntent.getBroadcast(activity, notificationId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(broadcast);
        }

        return false;
    }

    /**
     * Compute the time of the next notification from the chosen days and time range.
     *
     * @param context get the context from receiver
     * @return time in millisecond
     */


    public static long nextTimeToNotification(Context context) {

        long triggerTime = 0;

        int startTimeHour = StorageManager.getIntValue(context, "startTimeHour", 0);
        int endTimeHour = StorageManager.getIntValue(context, "endTimeHour", 0);
        int startTimeMinute = StorageManager.getIntValue(context, "startTimeMinute", 0);
        int endTimeMinute = StorageManager.getIntValue(context, "endTimeMinute", 0);

        // Minutes since midnight, so 9:30 gives 570; the current time below uses the same form so
        // the values compare directly.
        int start = startTimeHour * 60 + startTimeMinute;
        int end = endTimeHour * 60 + endTimeMinute;


        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        int currentHourOfTheDate = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinuteOfTheDate = calendar.get(Calendar.MINUTE);
        int currentTimeOfTheDate = currentHourOfTheDate * 60 + currentMinuteOfTheDate;

        // isCurrentDay picks the branch below; nextDayInWeek is the next chosen day after today,
        // or today itself when it is the only chosen day, which countNextDay turns into seven days
        // ahead.
        boolean isCurrentDay = isCurrentDayAlarmed(currentDay, context);
        int nextDayInWeek = getNextDayInWeek(currentDay, context);
        int nextTime = getNextTime(currentHourOfTheDate, currentMinuteOfTheDate, context);

        //change to time
        int nextHour = nextTime / 60;
        // Splits minutes since midnight back into an hour and a minute, so 1000 becomes 16:40.
        int nextMinute = nextTime - (nextHour * 60);

        // Before the time window of a chosen day, the alarm is set at today's window start. Outside
        // a chosen day, after the time window, or after the window's last slot, it moves to the
        // window start on the next chosen day.
        if (!isCurrentDay) {
            calendar.add(Calendar.DAY_OF_YEAR, countNextDay(currentDay, nextDayInWeek));
            // Only the hour and minute are set, so the current seconds and milliseconds carry into
            // the trigger time.
            calendar.set(Calendar.HOUR_OF_DAY, startTimeHour);
            calendar.set(Calendar.MINUTE, startTimeMinute);
            triggerTime = calendar.getTimeInMillis();
        } else {
            // getNextTime returns start before the window and 0 when no slot lies after now, so
            // nextTime > 0 means a slot remains today. After end it also returns start, but both
            // tests fail there and the else branch moves to the next chosen day.
            if ((currentTimeOfTheDate < start) || ((currentTimeOfTheDate <= end) && (nextTime > 0))) {
                calendar.add(Calendar.DAY_OF_YEAR, 0);
                calendar.set(Calendar.HOUR_OF_DAY, nextHour);
                calendar.set(Calendar.MINUTE, nextMinute);
                triggerTime = calendar.getTimeInMillis();
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, countNextDay(currentDay, nextDayInWeek));
                calendar.set(Calendar.HOUR_OF_DAY, startTimeHour);
                calendar.set(Calendar.MINUTE, startTimeMinute);
                triggerTime = calendar.getTimeInMillis();
            }
        }

        return triggerTime;
    }

    public int getCurrentHour() {
        return 0;
    }

    /**
     * Schedule the next vocabulary notification, or cancel it when no day is chosen.
     *
     * @param context get the context from receiver
     */
    public static void Alarm(Context context) {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        int totalWords = DatabaseMng.getCountAllVocabulary();
        int currentId = StorageManager.getIntValue(context, "currentId", 0);

        // With zero words, nothing is set or cancelled.
        if (totalWords > 0) {
            // A stored id outside 1 to totalWords-1 is reset to 0, so the cycle restarts after the
            // last word; 0 also lands here and stays 0.
            if ((currentId < totalWords) && (currentId > 0)) {
                currentId = StorageManager.getIntValue(context, "currentId", 0);
            } else {
                StorageManager.setIntValue(context, "currentId", 0);
                currentId = 0;
            }

            AlarmManager alarmMng = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("VoaID", currentId);
            // currentId is the request code, so cancel only reaches a PendingIntent created with
            // the same id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, currentId, alarmIntent, 0);
            // getNextDayInWeek returns 0 only when no weekday is chosen, and then the alarm is
            // cancelled instead of set; RTC_WAKEUP wakes the device at the trigger time.
            if (getNextDayInWeek(currentDay, context) == 0)
                alarmMng.cancel(pendingIntent);
            else
                alarmMng.set(AlarmManager.RTC_WAKEUP, nextTimeToNotification(context), pendingIntent);
        }

    }


    /**
     * Counts days forward with Calendar's numbering of Sunday=1 to Saturday=7. Tuesday(3) to
     * Friday(6) gives 3, Friday(6) to Monday(2) gives 7-6+2=3, and the same day gives 7, one week
     * ahead.
     */
    public static int countNextDay(int currentDay, int nextDayInWeek) {
        if (nextDayInWeek > currentDay) {
            return (nextDayInWeek - currentDay);
        } else {
            return (7 - currentDay + nextDayInWeek);
        }
    }

    /**
     * Returns the next slot in minutes since midnight, or start when outside the window, or 0 when
     * inside the window but past the last slot.
     */
    public static int getNextTime(int hour, int minute, Context context) {

        int nextTime = 0;

        int startTimeHour = StorageManager.getIntValue(context, "startTimeHour", 0);
        int endTimeHour = StorageManager.getIntValue(context, "endTimeHour", 0);
        int startTimeMinute = StorageManager.getIntValue(context, "startTimeMinute", 0);
        int endTimeMinute = StorageManager.getIntValue(context, "endTimeMinute", 0);

        int times = StorageManager.getIntValue(context, "times", 0);

        int windowLength = (((endTimeHour - startTimeHour) * 60) + endTimeMinute - startTimeMinute);
        // Integer division spreads the slots evenly and drops leftover minutes: a 9:00 to 17:00
        // window is 480 minutes, and times 3 gives a step of 160. Because times is the divisor, it
        // must be positive when this runs.
        int step = windowLength / times;

        int start = (startTimeHour * 60) + startTimeMinute;
        int end = (endTimeHour * 60) + endTimeMinute;

        int currentTime = hour * 60 + minute;
        if ((currentTime < start) || (currentTime > end)) {
            nextTime = start;
        } else {
            // Slots begin one step after start, so in the example they are 10:40, 13:20 and 16:00.
            // At 14:00 the result is 960 (16:00); at 16:30 no slot is later, so 0 is returned.
            for (int i = 1; i <= times; i++) {
                int slot = i * step + (startTimeHour * 60) + startTimeMinute;
                if (slot > currentTime) {
                    nextTime = slot;
                    break;
                }
            }
        }
        return nextTime;
    }


    /**
     * Get next day of week. The day is found by set on UI.
     *
     * @param dayOfWeek is day of week in current days.
     * @return next day of week, or 0 if none is found.
     */

    public static int getNextDayInWeek(int dayOfWeek, Context context) {
        int nextDayInWeek = 0;

        // Maps each day to the following one, with Saturday wrapping to Sunday.
        if (Calendar.MONDAY == dayOfWeek)
            nextDayInWeek = Calendar.TUESDAY;
        else if (Calendar.TUESDAY == dayOfWeek)
            nextDayInWeek = Calendar.WEDNESDAY;
        else if (Calendar.WEDNESDAY == dayOfWeek)
            nextDayInWeek = Calendar.THURSDAY;
        else if (Calendar.THURSDAY == dayOfWeek)
            nextDayInWeek = Calendar.FRIDAY;
        else if (Calendar.FRIDAY == dayOfWeek)
            nextDayInWeek = Calendar.SATURDAY;
        else if (Calendar.SATURDAY == dayOfWeek)
            nextDayInWeek = Calendar.SUNDAY;
        else if (Calendar.SUNDAY == dayOfWeek)
            nextDayInWeek = Calendar.MONDAY;

        // The seven days from the following day on are checked, wrapping Saturday (7) to Sunday
        // (1), so today comes last. 0 is returned when nothing matches.
        for (int i = 0; i < 7; i++) {
            // Keeps index within 1 to 7: from Saturday, nextDayInWeek is Sunday(1), so i=0 gives 1
            // and i=6 gives (1+6-1)%7+1=7, Saturday itself.
            int index = (nextDayInWeek + i - 1) % 7 + 1;
            // The flags are read again on every pass, and at most one test can hold because index
            // equals exactly one day constant.
            boolean mondayMatches = StorageManager.getBooleanValue(context, "isMonday", false) && (index - Calendar.MONDAY == 0);
            boolean tuesdayMatches = StorageManager.getBooleanValue(context, "isTuesday", false) && (index - Calendar.TUESDAY == 0);
            boolean wednesdayMatches = StorageManager.getBooleanValue(context, "isWednesday", false) && (index - Calendar.WEDNESDAY == 0);
            boolean thursdayMatches = StorageManager.getBooleanValue(context, "isThursday", false) && (index - Calendar.THURSDAY == 0);
            boolean fridayMatches = StorageManager.getBooleanValue(context, "isFriday", false) && (index - Calendar.FRIDAY == 0);
            boolean saturdayMatches = StorageManager.getBooleanValue(context, "isSaturday", false) && (index - Calendar.SATURDAY == 0);
            boolean sundayMatches = StorageManager.getBooleanValue(context, "isSunday", false) && (index - Calendar.SUNDAY == 0);
            if ((mondayMatches) || (tuesdayMatches) || (wednesdayMatches) || (thursdayMatches) || (fridayMatches) || (saturdayMatches) || (sundayMatches)) {
                return index;
            }
        }

        return 0;
    }

    /**
     * Check whether the current day is one of the days chosen for notifications.
     *
     * @param dayOfWeek day of week in current days.
     * @return true if this day was chosen.
     */

    public static boolean isCurrentDayAlarmed(int dayOfWeek, Context context) {
        // Only the flag for the given day is read; an unchosen day or a value outside 1 to 7 falls
        // through to false.
        if (Calendar.MONDAY == dayOfWeek) {
            if (StorageManager.getBooleanValue(context, "isMonday", false)) {

                return true;
            }
        } else if (Calendar.TUESDAY == dayOfWeek) {
            if (StorageManager.getBooleanValue(context, "isTuesday", false)) {

                return true;
            }
        } else if (Calendar.WEDNESDAY == dayOfWeek) {
            if (StorageManager.getBooleanValue(context, "isWednesday", false)) {

                return true;
            }
        } else if (Calendar.THURSDAY == dayOfWeek) {
            if (StorageManager.getBooleanValue(context, "isThursday", false)) {

                return true;
            }
        } else if (Calendar.FRIDAY == dayOfWeek) {
            if (StorageManager.getBooleanValue(context, "isFriday", false)) {

                return true;
            }
        } else if (Calendar.SATURDAY == dayOfWeek) {
            if (StorageManager.getBooleanValue(context, "isSaturday", false)) {

                return true;
            }
        } else if (Calendar.SUNDAY == dayOfWeek) {
            if (StorageManager.getBooleanValue(context, "isSunday", false)) {

                return true;
            }
        }
        return false;
    }

    public static void scheduleFlashCardSet(Context context, String flashCardSetId, FlashCardSet set, FlashCardGroup group) {
        // Without a context or with an empty set id, nothing is read or written.
        if (context != null && !TextUtil.isEmpty(flashCardSetId)) {
            String notificationRegisterInfo = StorageManager.getStringValue(context, "FlashCardScheduledIds");
            List<NotificationRegister> notificationRegisterList = new ArrayList<NotificationRegister>();
            int existFlashCardSetIndex = -1;
            try{
                // An empty stored value leaves the list empty, so "[]" is written back.
                if(!TextUtil.isEmpty(notificationRegisterInfo)){
                    JSONArray array = new JSONArray(notificationRegisterInfo);
                    for(int index=0; array.length()>0 && index<array.length(); index++){
                        JSONObject obj = array.getJSONObject(index);
                        NotificationRegister item = NotificationRegister.parseFromJson(obj);
                        if(item.getId().equals(flashCardSetId)){
                            // If several entries share the id, the last index wins and only that
                            // entry is moved.
                            existFlashCardSetIndex = index;
                        }
                        notificationRegisterList.add(item);
                    }
                }

                // move an already registered set to the end of the list
                if(existFlashCardSetIndex >= 0){
                    // Moving an entry to the end keeps the others in order: [A,B,C] with A
                    // registered becomes [B,C,A].
                    NotificationRegister item = notificationRegisterList.get(existFlashCardSetIndex);
                    notificationRegisterList.remove(existFlashCardSetIndex);
                    notificationRegisterList.add(item);
                }

                String jsonString = "";
                for(int index=0; index<notificationRegisterList.size(); index++){
                    jsonString += notificationRegisterList.get(index).writeToJson();
                    if(index != notificationRegisterList.size()-1){
                        jsonString += ",";
                    }
                }
                // Writing is the last step in the try, so a JSONException leaves the stored value
                // as it was.
                StorageManager.setStringValue(context, "FlashCardScheduledIds", String.format(NOTIFICATION_REGISTER_IDS, jsonString));
            }catch(JSONException jex){
                jex.printStackTrace();
            }
        }
    }

    public static void discardScheduledFlashCardSet(Context context, String flashCardSetId){
        if (context != null && !TextUtil.isEmpty(flashCardSetId)) {
            String notificationRegisterInfo = StorageManager.getStringValue(context, "FlashCardScheduledIds");
            List<NotificationRegister> notificationRegisterList = new ArrayList<NotificationRegister>();
            try{
                if(!TextUtil.isEmpty(notificationRegisterInfo)){
                    JSONArray array = new JSONArray(notificationRegisterInfo);
                    for(int index=0; array.length()>0 && index<array.length(); index++){
                        JSONObject obj = array.getJSONObject(index);
                        NotificationRegister item = NotificationRegister.parseFromJson(obj);
                        if(item.getId().equals(flashCardSetId)){
                            // Each entry with this id has its alarm cancelled and is dropped, and
                            // the rest keep their order. Integer.valueOf throws
                            // NumberFormatException on a non-numeric id, and the JSONException
                            // handler does not catch it.
                            discardScheduledNotification(context, Integer.valueOf(item.getNotificationId()));
                        }else{
                            notificationRegisterList.add(item);
                        }
                    }
                }

                // Alarms are cancelled inside the loop before this rewrite, so a parse error on a
                // later entry leaves them cancelled while the stored list stays unchanged.
                String jsonString = "";
                for(int index=0; index<notificationRegisterList.size(); index++){
                    jsonString += notificationRegisterList.get(index).writeToJson();
                    if(index != notificationRegisterList.size()-1){
                        jsonString += ",";
                    }
                }
                StorageManager.setStringValue(context, "FlashCardScheduledIds", String.format(NOTIFICATION_REGISTER_IDS, jsonString));
            }catch(JSONException jex){
                jex.printStackTrace();
            }
        }
    }
}
