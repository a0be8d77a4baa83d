/*
 * Sorts chat summaries into date buckets relative to now, using the default time zone and locale.
 * The thresholds are start-of-day instants for today, yesterday, the first day of this week and
 * the first of this month. Each summary falls into the first bucket whose threshold its time
 * reaches. Every bucket is then sorted newest first, and all five groups are present in the result
 * even when empty.
 */
package org.evvirio.chat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ChatGrouper {

    public static Map<DateGroup, List<ChatSummary>> groupChats(List<ChatSummary> chats) {
        Map<DateGroup, Long> thresholds = computeThresholds(System.currentTimeMillis());

        // EnumMap iterates in declaration order, so TODAY comes first.
        Map<DateGroup, List<ChatSummary>> groups = new EnumMap<>(DateGroup.class);
        for (DateGroup group : DateGroup.values()) {
            groups.put(group, new ArrayList<>());
        }

        for (ChatSummary chat : chats) {
            DateGroup group = classify(chat.updatedAt(), thresholds);
            groups.get(group).add(chat);
        }

        for (List<ChatSummary> chatList : groups.values()) {
            chatList.sort(Comparator.comparing(ChatSummary::updatedAt).reversed());
        }

        return groups;
    }

    /**
     * Timestamps are seconds, scaled to milliseconds here. The checks run from the newest
     * threshold down, so a time today is TODAY even though it also passes the week and month
     * thresholds. Example: if today is the 1st, the month threshold equals today's, so a chat from
     * yesterday at 18:00 lands in YESTERDAY, not THIS_MONTH.
     */
    private static DateGroup classify(Long timestampSeconds, Map<DateGroup, Long> thresholds) {
        if (timestampSeconds == null) return DateGroup.OLDER;
        long tsMillis = timestampSeconds * 1000;

        if (tsMillis >= thresholds.get(DateGroup.TODAY)) return DateGroup.TODAY;
        if (tsMillis >= thresholds.get(DateGroup.YESTERDAY)) return DateGroup.YESTERDAY;
        if (tsMillis >= thresholds.get(DateGroup.THIS_WEEK)) return DateGroup.THIS_WEEK;
        if (tsMillis >= thresholds.get(DateGroup.THIS_MONTH)) return DateGroup.THIS_MONTH;
        return DateGroup.OLDER;
    }

    private static Map<DateGroup, Long> computeThresholds(long nowMillis) {
        Map<DateGroup, Long> thresholds = new EnumMap<>(DateGroup.class);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(nowMillis);

        resetToStartOfDay(cal);
        thresholds.put(DateGroup.TODAY, cal.getTimeInMillis());

        // Each threshold is built on a clone, so later adjustments never move the shared
        // start-of-today calendar.
        Calendar yesterday = (Calendar) cal.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        thresholds.put(DateGroup.YESTERDAY, yesterday.getTimeInMillis());

        Calendar week = (Calendar) cal.clone();
        // Setting DAY_OF_WEEK to the locale's first day moves back within the current week; for
        // example, a Wednesday with Monday as first day lands on Monday.
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        resetToStartOfDay(week);
        thresholds.put(DateGroup.THIS_WEEK, week.getTimeInMillis());

        Calendar month = (Calendar) cal.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        resetToStartOfDay(month);
        thresholds.put(DateGroup.THIS_MONTH, month.getTimeInMillis());

        return thresholds;
    }

    private static void resetToStartOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
}
