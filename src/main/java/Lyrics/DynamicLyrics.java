/*
 * Holds the timing and animation state for one span of lyric text and drives it from the playback
 * position. Init creates whatever animators and evaluators the chosen modes need.
 * CalculateDynamicLyricsAnimation then gives each animator a duration and a delay relative to a
 * playing time, and seeks the ones whose start has already passed. RunLyricsAnimation advances
 * them once per frame and reports whether any are still running. With UsePreciseTime, progress
 * comes from one animator per sub-segment instead of a single animator, and with ShouldEmphasize
 * each of Length characters gets its own scale and bounce animation. Spans marked IsSpaces skip
 * all of this work.
 */
package Lyrics;

import Animation.Animator;
import Animation.FloatEvaluator;
import Animation.SpringAnimation;

public class DynamicLyrics {

	/**
	 * Uses the same units as the playing time passed to CalculateDynamicLyricsAnimation, which
	 * computes the delay as StartTime minus that time.
	 */
	public int StartTime;

	public boolean IsSpaces;

	public boolean UsePreciseTime;

	public Animator LyricsProgressAnimator;

	public Animator[] subLyricsProgressAnimators;

	public FloatEvaluator BounceDistance;

	public Animator BounceDistanceAnimator;

	public boolean ShouldEmphasize;

	public int StartPosition;

	public int EndPosition;

	/**
	 * Number of per-character animation slots that Init allocates when ShouldEmphasize is set;
	 * IsAnimationRunning loops over this count.
	 */
	public int Length;

	/**
	 * Character counts of the sub-segments, parallel by index to subStartTime, subDuration and
	 * subLyricsProgressAnimators.
	 */
	public int[] subLength;

	public int[] subStartTime;

	public int[] subDuration;

	public int Duration;

	public FloatEvaluator[] SubLyricsScale;

	public Animator[] SubLyricsAnimatorForEnter;

	public Animator[] SubLyricsAnimatorForExit;

	public FloatEvaluator[] subBounceDistances;

	public Animator[] subBounceDistanceAnimators;

	/**
	 * Creates only the objects that are still null, so calling it again keeps the existing
	 * animators and their progress. The emphasis arrays are sized from Length on the first call
	 * and are not resized if Length changes later. Precise mode needs subLength set before this
	 * call.
	 */
	public void Init() {
		if (IsSpaces) {
			return;
		}

		if (!UsePreciseTime && LyricsProgressAnimator == null) {
			LyricsProgressAnimator = new Animator();
		} else if (UsePreciseTime && subLyricsProgressAnimators == null) {
			int _Length = subLength.length;
			Animator[] AnimatorArray = new Animator[_Length];
			for (int index = 0; index < _Length; index++) {
				Animator animator = new Animator();
				AnimatorArray[index] = animator;
			}
			subLyricsProgressAnimators = AnimatorArray;
		}

		if (BounceDistance == null) {
			BounceDistance = new FloatEvaluator();
		}
		if (BounceDistanceAnimator == null) {
			BounceDistanceAnimator = new Animator();
		}

		if (ShouldEmphasize) {
			int _Length = this.Length;
			if (SubLyricsScale == null) {
				SubLyricsScale = new FloatEvaluator[_Length];
				for (int I = 0; I < _Length; I++) {
					SubLyricsScale[I] = new FloatEvaluator();
				}
			}

			if (SubLyricsAnimatorForEnter == null) {
				SubLyricsAnimatorForEnter = new Animator[_Length];
				for (int I = 0; I < _Length; I++) {
					SubLyricsAnimatorForEnter[I] = new Animator();
				}
			}
			if (SubLyricsAnimatorForExit == null) {
				SubLyricsAnimatorForExit = new Animator[_Length];
				for (int I = 0; I < _Length; I++) {
					SubLyricsAnimatorForExit[I] = new Animator();
				}
			}

			if (subBounceDistances == null) {
				subBounceDistances = new FloatEvaluator[_Length];
				for (int I = 0; I < _Length; I++) {
					subBounceDistances[I] = new FloatEvaluator();
				}
			}
			if (subBounceDistanceAnimators == null) {
				subBounceDistanceAnimators = new Animator[_Length];
				for (int I = 0; I < _Length; I++) {
					subBounceDistanceAnimators[I] = new Animator();
				}
			}
		}
	}

	/**
	 * Returns the caller's IsRunning value, not true, as soon as any progress, bounce or
	 * per-character animator is running, and returns false otherwise, so passing false always
	 * gives false.
	 */
	public boolean IsAnimationRunning(boolean IsRunning) {
		if (IsSpaces) {
			return false;
		}

		if (!UsePreciseTime) {
			Animator _LyricsProgressAnimator = LyricsProgressAnimator;
			if (_LyricsProgressAnimator != null && _LyricsProgressAnimator.IsRunning) {
				return IsRunning;
			}
		} else {
			Animator[] _SubLyricsProgressAnimator = subLyricsProgressAnimators;
			if (_SubLyricsProgressAnimator != null) {
				for (int I = 0; I < _SubLyricsProgressAnimator.length; I++) {
					Animator _Animator = _SubLyricsProgressAnimator[I];
					// Elements are read without a null check, relying on Init having filled every
					// slot.
					if (_Animator.IsRunning) {
						return IsRunning;
					}
				}
			}
		}

		Animator _BounceDistanceAnimator = BounceDistanceAnimator;
		if (_BounceDistanceAnimator != null && _BounceDistanceAnimator.IsRunning) {
			return IsRunning;
		}

		if (ShouldEmphasize) {
			// A null SubLyricsScale marks that the emphasis arrays were never created. The loop
			// below indexes the enter, exit and bounce arrays up to Length, so they must be at
			// least that long.
			if (SubLyricsScale == null) {
				return false;
			}

			int Length = this.Length;
			int _Size = Length + 0;
			if (_Size <= 0) {
				return false;
			}

			for (int index = 0; index < Length; index++) {
				Animator _SubLyricsAnimatorForEnter = SubLyricsAnimatorForEnter[index];
				if (_SubLyricsAnimatorForEnter != null && _SubLyricsAnimatorForEnter.IsRunning) {
					return IsRunning;
				}

				Animator _SubLyricsAnimatorForExit = SubLyricsAnimatorForExit[index];
				if (_SubLyricsAnimatorForExit != null && _SubLyricsAnimatorForExit.IsRunning) {
					return IsRunning;
				}

				Animator _SubBounceDistanceAnimator = subBounceDistanceAnimators[index];
				if (_SubBounceDistanceAnimator != null && _SubBounceDistanceAnimator.IsRunning) {
					return IsRunning;
				}
			}
		}
		return false;
	}

	/**
	 * Must run after Init, because the animators are dereferenced without null checks. delay is
	 * positive while the span still lies ahead of playingTime. seekProgress is its negation: it
	 * becomes positive once playback has passed the start and jumps the animator forward. For
	 * example, StartTime 5000 and playingTime 5300 give delay -300 and seekProgress 300.
	 */
	public void CalculateDynamicLyricsAnimation(final int playingTime) {
		if (IsSpaces) {
			return;
		}

		int duration = Duration;
		int delay = StartTime - playingTime;
		int seekProgress = -delay;

		if (UsePreciseTime) {
			int _length = subLength.length;
			Animator[] subLyricsProgressAnimator = subLyricsProgressAnimators;
			for (int i = 0; i < _length; i++) {
				Animator _animator = subLyricsProgressAnimator[i];
				int _duration = subDuration[i];
				int _delay = subStartTime[i] - playingTime;
				int _seekProgress = -_delay;
				// Each sub-segment gets its own duration and delay from the parallel arrays, and
				// is seeked the same way as the whole span.
				_animator.SetFrameCountAnimator(_duration);
				_animator.SetDelayIfNot(_delay);
				if (_seekProgress > 0)
					_animator.SeekProgress(_seekProgress);
			}
		} else {
			Animator _lyricsProgressAnimator = LyricsProgressAnimator;
			_lyricsProgressAnimator.SetFrameCountAnimator(duration);
			_lyricsProgressAnimator.SetDelayIfNot(delay);

			if (seekProgress > 0)
				_lyricsProgressAnimator.SeekProgress(seekProgress);
		}

		if (ShouldEmphasize) {
			//逐字
			if (SubLyricsScale == null) {
				return;
			}

			int endPosition = Length - 1;
			int length = Length;
			int size = length + 0;
			if (size <= 0) {
				return;
			}

			// Integer division, so any remainder is dropped. For example, duration 1000 over 4
			// characters gives 250.
			int averageDuration = duration / size;

			// Enter and exit each last 60% of the span's duration, with a floor of 200. Duration
			// 1000 gives 600, and duration 250 gives 200.
			int duration_SubLyricsAnimatorForEnter = Math.max(200, (int) ((float) duration * 0.6f));
			int duration_SubLyricsAnimatorForExit = Math.max(200, (int) ((float) duration * 0.6f));

			for (int index = 0; index <= endPosition; index++) {
				// Characters are staggered by 30% of the average per-character time. With average
				// 250, index 2 starts (int)(2*250*0.3f) = 150 after the span. The exit phase
				// starts as soon as the enter duration has elapsed.
				int delay_DynamicLyricsAnimatorForEnter = delay + (int) (index * averageDuration * 0.3f);
				int delay_DynamicLyricsAnimatorForExit = delay_DynamicLyricsAnimatorForEnter + duration_SubLyricsAnimatorForEnter;
				SubLyricsScale[index].Of(0f, 1f);

				Animator _subLyricsAnimatorForEnter = SubLyricsAnimatorForEnter[index];
				Animator _subLyricsAnimatorForExit = SubLyricsAnimatorForExit[index];
				_subLyricsAnimatorForEnter.SetFrameCountAnimator(duration_SubLyricsAnimatorForEnter);
				_subLyricsAnimatorForEnter.SetDelayIfNot(delay_DynamicLyricsAnimatorForEnter);
				_subLyricsAnimatorForExit.SetFrameCountAnimator(duration_SubLyricsAnimatorForExit);
				_subLyricsAnimatorForExit.SetDelayIfNot(delay_DynamicLyricsAnimatorForExit);

				FloatEvaluator _subBounceDistance = subBounceDistances[index];
				Animator _subBounceDistanceAnimator = subBounceDistanceAnimators[index];
				_subBounceDistance.Of(1f);
				_subBounceDistanceAnimator.SetFrameCountAnimator(1000);
				_subBounceDistanceAnimator.SetDelayIfNot(delay_DynamicLyricsAnimatorForEnter);

				// A negative delay means that phase should already have begun, so the animator is
				// seeked forward by the elapsed amount. Exit is checked on its own because it
				// starts later and may not have been reached yet.
				if (delay_DynamicLyricsAnimatorForEnter < 0) {
					_subLyricsAnimatorForEnter.SeekProgress(-delay_DynamicLyricsAnimatorForEnter);
					_subBounceDistanceAnimator.SeekProgress(-delay_DynamicLyricsAnimatorForEnter);
				}
				if (delay_DynamicLyricsAnimatorForExit < 0) {
					_subLyricsAnimatorForExit.SeekProgress(-delay_DynamicLyricsAnimatorForExit);
				}
			}
		} else {
			// Without emphasis, one bounce animator covers the whole span and uses the same delay
			// and seek as the progress animator.
			FloatEvaluator _bounceDistance = BounceDistance;
			Animator _bounceDistanceAnimator = BounceDistanceAnimator;
			_bounceDistance.Of(1f);
			_bounceDistanceAnimator.SetFrameCountAnimator(1000);
			_bounceDistanceAnimator.SetDelayIfNot(delay);

			if (seekProgress > 0) {
				_bounceDistanceAnimator.SeekProgress(seekProgress);
			}
		}
	}

	/**
	 * For each character, the enter animator drives the scale while it runs. Once enter completes,
	 * the scale is reset with Of(0f) and the exit animator's progress drives it instead. Exit
	 * advances whenever it is running, but it only writes the scale after enter is complete, so
	 * the two phases never both write it. Returns true if any enter or exit animator was running
	 * when the frame began.
	 */
	public boolean RunSubDynamicLyricsAnimation(SpringAnimation SpringAnimation) {
		if (IsSpaces) {
			return false;
		}

		boolean IsRunning = false;
		if (SubLyricsScale == null) {
			return IsRunning;
		}

		int Length = SubLyricsScale.length;
		for (int index = 0; index < Length; index++) {
			FloatEvaluator _SubLyricsScale = SubLyricsScale[index];
			Animator _SubLyricsAnimatorForEnter = SubLyricsAnimatorForEnter[index];
			Animator _SubLyricsAnimatorForExit = SubLyricsAnimatorForExit[index];

			if (_SubLyricsAnimatorForEnter.IsRunning) {
				_SubLyricsAnimatorForEnter.Run();
				if (_SubLyricsAnimatorForEnter.IsComplete) {
					_SubLyricsScale.Of(0f);
				} else {
					if (SpringAnimation != null)
						_SubLyricsAnimatorForEnter.OverlayAnimationProgressFromSpringAnimation(SpringAnimation);
					_SubLyricsScale.Evaluate(_SubLyricsAnimatorForEnter.AnimationProgress);
				}

				IsRunning |= true;
			} else {
				IsRunning |= false;
			}

			if (_SubLyricsAnimatorForExit.IsRunning) {
				_SubLyricsAnimatorForExit.Run();

				if (_SubLyricsAnimatorForEnter.IsComplete) {
					if (SpringAnimation != null)
						_SubLyricsAnimatorForExit.OverlayAnimationProgressFromSpringAnimation(SpringAnimation);
					_SubLyricsScale.Evaluate(_SubLyricsAnimatorForExit.AnimationProgress);
				}

				IsRunning |= true;
			} else {
				IsRunning |= false;
			}
		}

		return IsRunning;
	}

	/**
	 * Advances each running per-character bounce animator and applies the optional spring overlay
	 * before evaluating. Returns true if any was running when the frame began.
	 */
	public boolean RunSubBounceDistanceAnimation(SpringAnimation springAnimation) {
		if (IsSpaces) {
			return false;
		}

		boolean isRunning = false;
		if (subBounceDistances == null) {
			return isRunning;
		}

		int length = subBounceDistances.length;
		for (int index = 0; index < length; index++) {
			FloatEvaluator subBounceDistance = subBounceDistances[index];
			Animator subBounceDistanceAnimator = subBounceDistanceAnimators[index];
			if (subBounceDistanceAnimator.IsRunning) {
				subBounceDistanceAnimator.Run();
				if (springAnimation != null)
					subBounceDistanceAnimator.OverlayAnimationProgressFromSpringAnimation(springAnimation);
				subBounceDistance.Evaluate(subBounceDistanceAnimator.AnimationProgress);
				isRunning |= true;
			} else {
				isRunning |= false;
			}
		}
		return isRunning;
	}

	/**
	 * Sets every character's bounce from one externally supplied progress value.
	 * RunLyricsAnimation uses this for the exit animation of a line that is not showing. Unlike
	 * the other methods, it does not check IsSpaces.
	 */
	public void RunSubBounceDistanceAnimation(float animationProgress) {
		if (subBounceDistances == null) {
			return;
		}

		int length = subBounceDistances.length;
		for (int index = 0; index < length; index++) {
			FloatEvaluator subBounceDistance = subBounceDistances[index];
			subBounceDistance.Evaluate(animationProgress);
		}
	}

	/**
	 * Only affects emphasized spans, since the non-emphasis BounceDistance is left untouched.
	 */
	public void CalculateFadeOutAnimation() {
		if (subBounceDistances == null) {
			return;
		}

		int length = subBounceDistances.length;
		for (int index = 0; index < length; index++) {
			subBounceDistances[index].Of(0f);
		}
	}

	/**
	 * Scales bounceHeight by one minus the evaluator's normalized value, so 0.25 with height 20
	 * gives 15. Needs the emphasis arrays to exist and index to be within them.
	 */
	public float CalculateDynamicLyricsBounceDistance(final int index, final float bounceHeight) {
		return (1f - subBounceDistances[index].NormalizationRestrictions()) * bounceHeight;
	}

	/**
	 * Valid only in non-precise mode after Init has created the single animator.
	 */
	public float CalculateLyricsProgress() {
		return LyricsProgressAnimator.AnimationProgress;
	}

	/**
	 * Finds the segment holding a character position by summing segment lengths, then turns that
	 * segment's progress into this character's share. With subLength {2,4} and position 3, the
	 * segment is 1 and newindex is 1, so the range is 0.25 to 0.5. A segment progress of 0.4 then
	 * gives 0.6. The result is clamped to 0..1, and a position beyond all segments returns 0.
	 */
	public float calculateSubLyricsProgress(int position) {
		int n = subLength.length;
		int totalLength = 0;
		int originalindex = position;
		for (int i = 0; i < n; i++) {
			int _subLength = subLength[i];

			if (originalindex >= totalLength && originalindex < (totalLength + _subLength)) {
				float lyricsAnimationProgress = subLyricsProgressAnimators[i].AnimationProgress;

				final int newindex = originalindex - totalLength;
				float endProgress = (float) (newindex + 1) / _subLength;
				float startProgress = 0;

				if (newindex > 0)
					startProgress = (float) (newindex) / _subLength;

				float progress = (Math.min(endProgress, lyricsAnimationProgress) - startProgress) / (endProgress - startProgress);

				return Math.max(0, (Math.min(1, progress)));
			}

			totalLength += _subLength;
		}

		return 0;
	}

	/**
	 * Advances the progress animators first and counts them only if they are still running after
	 * Run. When showing, the bounce uses the span's own animators. When hidden, it follows
	 * AnimatorForExit's progress, and the caller must advance that animator. In the non-emphasis
	 * path the bounce animator's state is not added to the result.
	 */
	public boolean RunLyricsAnimation(boolean IsShowing, SpringAnimation SpringAnimation, Animator AnimatorForExit) {
		boolean IsRunning = false;
		if (IsSpaces) {
			return IsRunning;
		}

		if (!UsePreciseTime && LyricsProgressAnimator != null) {
			Animator _Animator = LyricsProgressAnimator;
			if (_Animator.IsRunning) {
				_Animator.Run();
				IsRunning |= _Animator.IsRunning;
			}
		} else if (UsePreciseTime && subLyricsProgressAnimators != null) {
			for (int index = 0; index < subLyricsProgressAnimators.length; index++) {
				Animator _Animator = subLyricsProgressAnimators[index];
				if (_Animator.IsRunning) {
					_Animator.Run();
					IsRunning |= _Animator.IsRunning;
				}
			}
		}

		if (!ShouldEmphasize) {
			FloatEvaluator _BounceDistance = BounceDistance;
			if (IsShowing) {
				Animator _BounceDistanceAnimator = BounceDistanceAnimator;
				if (_BounceDistanceAnimator.IsRunning) {
					_BounceDistanceAnimator.Run();

					if (SpringAnimation != null)
						_BounceDistanceAnimator.OverlayAnimationProgressFromSpringAnimation(SpringAnimation);
					_BounceDistance.Evaluate(_BounceDistanceAnimator.AnimationProgress);
				}
			} else if (AnimatorForExit != null) {
				_BounceDistance.Evaluate(AnimatorForExit.AnimationProgress);
			}
		} else {
			IsRunning |= RunSubDynamicLyricsAnimation(SpringAnimation);

			if (IsShowing) {
				IsRunning |= RunSubBounceDistanceAnimation(SpringAnimation);
			} else if (AnimatorForExit != null) {
				RunSubBounceDistanceAnimation(AnimatorForExit.AnimationProgress);
			}
		}
		return IsRunning;
	}
}
