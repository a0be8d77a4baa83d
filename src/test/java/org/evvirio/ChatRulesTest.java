/*
 * Checks four rules directly, without the game window: ChatGrouper's date buckets and their order,
 * CursorPosition's conversions between row and column and absolute index, when Scheduler runs
 * one-shot and cyclic tasks, and how UserInfo.CODEC decodes with and without its optional fields.
 */
package org.evvirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.evvirio.chat.ChatGrouper;
import org.evvirio.chat.ChatSummary;
import org.evvirio.chat.DateGroup;
import org.evvirio.gui.inputBar.CursorPosition;
import org.evvirio.network.UserInfo;
import org.evvirio.utils.Scheduler;
import org.junit.jupiter.api.Test;

/**
 * Rules the chat list, the editor's cursor, the scheduler and the sign-in answer rest on.
 */
class ChatRulesTest {

    @Test
    void chatsAreGroupedByDateNewestFirst() {
        long now = System.currentTimeMillis() / 1000;
        // "a" comes before the newer "b" in the input, so the TODAY check proves a sort by time
        // rather than kept input order; "c" is exactly 86400 seconds back.
        Map<DateGroup, List<ChatSummary>> groups = ChatGrouper.groupChats(List.of(new ChatSummary("a", "A", now - 5),
                new ChatSummary("b", "B", now), new ChatSummary("c", "C", now - 86400), new ChatSummary("d", "D", 1_600_000_000L)));
        assertEquals(List.of("b", "a"), groups.get(DateGroup.TODAY).stream().map(ChatSummary::uuid).toList());
        assertEquals("c", groups.get(DateGroup.YESTERDAY).getFirst().uuid());
        assertEquals("d", groups.get(DateGroup.OLDER).getFirst().uuid());
        // Equal sizes mean every DateGroup is a key, even one that no chat falls in.
        assertEquals(DateGroup.values().length, groups.size());
    }

    @Test
    void cursorIndexMath() {
        List<String> lines = List.of("ab", "cde");
        // Two characters plus three, plus one for the break between the lines.
        assertEquals(6, CursorPosition.getTotalLength(lines));
        // Row 0 spans indices 0 to 2, with 2 being the spot after "b"; the break takes 3, which is
        // (1, 0), so 4 is (1, 1).
        assertEquals(new CursorPosition(1, 1), CursorPosition.fromAbsoluteIndex(lines, 4));
        assertEquals(new CursorPosition(0, 2), CursorPosition.fromAbsoluteIndex(lines, 2));
        assertEquals(4, new CursorPosition(1, 1).getAbsoluteIndex(lines));
        // One step from the end of row 0 crosses the break; larger offsets stop at either end of
        // the text instead of failing.
        assertEquals(new CursorPosition(1, 0), new CursorPosition(0, 2).offset(lines, 1));
        assertEquals(new CursorPosition(1, 3), new CursorPosition(1, 1).offset(lines, 10));
        assertEquals(new CursorPosition(0, 0), new CursorPosition(0, 1).offset(lines, -5));
        assertEquals(new CursorPosition(1, 3), new CursorPosition(5, 9).clamp(lines));
        CursorPosition inside = new CursorPosition(1, 2);
        // A position already inside the text comes back as the same instance, not a copy.
        assertSame(inside, inside.clamp(lines));
    }

    @Test
    void schedulerRunsAfterItsDelayAndCyclicTasksRestartOnReset() {
        Scheduler scheduler = new Scheduler();
        List<Integer> runs = new ArrayList<>();
        // A one-element array lets the lambdas read the tick number that the loop keeps advancing.
        int[] tick = {0};
        scheduler.schedule(() -> runs.add(-tick[0]), 2);
        // Delay 0 runs the cyclic task on the first tick and then on every third, giving 1 and 4;
        // the one-shot task, logged negated so its runs stand apart, runs on tick 2.
        int cyclic = scheduler.scheduleCyclic(() -> runs.add(tick[0]), 0, 3);
        for (tick[0] = 1; tick[0] <= 5; tick[0]++) {
            if (tick[0] == 5) scheduler.resetTask(cyclic);
            scheduler.tick(null);
        }
        for (; tick[0] <= 9; tick[0]++) scheduler.tick(null);
        // Reset at tick 5 (counted before that tick) makes the next run 3 ticks after tick 4.
        assertEquals(List.of(1, -2, 4, 7), runs);
    }

    @Test
    void userInfoDecodesWithAndWithoutOptionalFields() {
        UserInfo plain = UserInfo.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"plan\":\"Free\",\"plan_color\":4288585374,\"plan_started_at\":10,\"daily_tokens\":100,\"tokens_used_today\":7}")).getOrThrow();
        assertEquals("Free", plain.getPlan());
        assertEquals(0xFF9E9E9E, (int) plain.getPlanColor());
        // Optional fields that are absent from the JSON decode to null.
        assertNull(plain.getPlanDuration());
        assertNull(plain.getNextPlan());
        assertNull(plain.getNextPlanColor());
        assertEquals(7, plain.getTokensUsedToday());

        UserInfo full = UserInfo.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"plan\":\"Free\",\"plan_color\":1,"
                + "\"plan_started_at\":10,\"plan_duration\":60,\"next_plan\":\"Pro\",\"next_plan_color\":5,\"daily_tokens\":100,\"tokens_used_today\":7}")).getOrThrow();
        assertEquals(60L, full.getPlanDuration());
        assertEquals("Pro", full.getNextPlan());
        assertEquals(5L, full.getNextPlanColor());

        // Leaving out required fields makes the parse fail, which getOrThrow reports as an
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> UserInfo.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"plan\":\"Free\"}")).getOrThrow());
    }
}
