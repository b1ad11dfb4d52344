/*
 * Part of the stand-in for Google Play Games services (not served): a list of achievements.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.games.internal.ListBuffer;

import java.util.List;

public class AchievementBuffer extends ListBuffer<Achievement> {
    public AchievementBuffer(List<Achievement> achievements) { super(achievements); }
}
