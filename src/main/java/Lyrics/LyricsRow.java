/*
 * Represents one timed lyric line whose spans are animated together. RunLyricsAnimation advances
 * every non-space span and returns true if any span reports it is still running.
 */
package Lyrics;

import Animation.Animator;
import Animation.SpringAnimation;

public class LyricsRow {

	public int StartTime;

	public int EndTime;

	public int Height;

	public String LyricsText;

	public DynamicLyrics[] DynamicLyrics;

	/**
	 * Reads the span's single BounceDistance, so it fits spans without per-character emphasis.
	 * Spaces always return 0.
	 */
	public float CalculationDynamicLyricsBounceDistance(final int Index, final float BounceHeight) {
		DynamicLyrics _DynamicLyrics = DynamicLyrics[Index];
		if (_DynamicLyrics.IsSpaces)
			return 0f;
		else
			return (1f - _DynamicLyrics.BounceDistance.NormalizationRestrictions()) * BounceHeight;
	}

	public boolean RunLyricsAnimation(boolean IsShowing, SpringAnimation SpringAnimation, Animator AnimatorForExit) {
		boolean IsRunning = false;
		if (DynamicLyrics == null) {
			return IsRunning;
		}
		for (DynamicLyrics _DynamicLyrics : DynamicLyrics) {
			if (!_DynamicLyrics.IsSpaces)
				IsRunning |= _DynamicLyrics.RunLyricsAnimation(IsShowing, SpringAnimation, AnimatorForExit);
		}
		return IsRunning;
	}
}
