/*
 * Holds one user's account data: the current plan with its colour and start time, an optional plan
 * duration, an optional next plan and its colour, and a daily token allowance with the count used
 * today. Instances come from CODEC or the constructor, and CODEC encodes them back through the
 * getters. Every field is fixed at construction except tokensUsedToday, which addTokens raises in
 * place.
 */
package org.evvirio.network;

import java.util.Objects;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import org.jetbrains.annotations.Nullable;

public class UserInfo {
	/**
	 * Absent optional fields decode as -1L or an empty string, and the constructor turns those
	 * defaults into null; encoding turns null back into the default.
	 */
	public static final Codec<UserInfo> CODEC = RecordCodecBuilder.create(
			instance -> instance.group(
					   Codec.STRING.fieldOf("plan").forGetter(UserInfo::getPlan),
					    Codec.LONG.fieldOf("plan_color").forGetter(UserInfo::getPlanColor),
					    Codec.LONG.fieldOf("plan_started_at").forGetter(UserInfo::getPlanStartedAt),
					    Codec.LONG.optionalFieldOf("plan_duration", -1L).forGetter((UserInfo info) -> Objects.requireNonNullElse(info.getPlanDuration(), -1L)),
						Codec.STRING.optionalFieldOf("next_plan", "").forGetter((UserInfo info) -> Objects.requireNonNullElse(info.getNextPlan(), "")),
						Codec.LONG.optionalFieldOf("next_plan_color", -1L).forGetter((UserInfo info) -> Objects.requireNonNullElse(info.getNextPlanColor(), -1L)),
					    Codec.INT.fieldOf("daily_tokens").forGetter(UserInfo::getDailyTokens),
					    Codec.INT.fieldOf("tokens_used_today").forGetter(UserInfo::getTokensUsedToday)
					   ).apply(instance, UserInfo::new));

	private final String plan;
	private final long planColor;
	private final long planStartedAt;
	private final Long planDuration;
	private final String nextPlan;
	private final Long nextPlanColor;

	private final int dailyTokens;
	/**
	 * Not final, because addTokens changes it after construction.
	 */
	private int tokensUsedToday;

	/**
	 * nextPlan must be non-null because isEmpty is called on it, and nextPlanColor must be
	 * non-null because the comparison unboxes it.
	 */
	public UserInfo(String plan, long planColor, long planStartedAt, long planDuration, String nextPlan, Long nextPlanColor, int dailyTokens, int tokensUsedToday) {
		this.plan = plan;
		this.planColor = planColor;
		this.planStartedAt = planStartedAt;
		// Any value up to and including 0 becomes null, not only -1. For example, a decoded
		// plan_duration of 0 reads back as null and encodes again as -1.
		this.planDuration = planDuration > 0 ? planDuration : null;
		this.nextPlan = nextPlan.isEmpty() ? null : nextPlan;
		// A colour of 0 becomes null as well, so it encodes as -1, the same as an absent field.
		this.nextPlanColor = nextPlanColor > 0 ? nextPlanColor : null;
		this.dailyTokens = dailyTokens;
		this.tokensUsedToday = tokensUsedToday;
	}

	public String getPlan() {
		return plan;
	}

	public long getPlanColor() {
		return planColor;
	}

	public long getPlanStartedAt() {
		return planStartedAt;
	}

	public @Nullable Long getPlanDuration() {
		return planDuration;
	}

	public @Nullable String getNextPlan() {
		return nextPlan;
	}

	public @Nullable Long getNextPlanColor() {
		return nextPlanColor;
	}

	public int getDailyTokens() {
		return dailyTokens;
	}

	public int getTokensUsedToday() {
		return tokensUsedToday;
	}

	/**
	 * Adds without comparing against dailyTokens, and a negative argument lowers the count.
	 */
	public void addTokens(int tokens) {
		this.tokensUsedToday += tokens;
	}
}
