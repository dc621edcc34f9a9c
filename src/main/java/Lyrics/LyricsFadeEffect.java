/*
 * Tracks a horizontal fade band for drawing lyric text, whose width is half the text size. A base
 * matrix scales x by that width, and offsetX moves from just left of a start offset toward an end
 * position as progress grows. Call setFadeWidth, then prepareMatrixBase or prepareSubMatrixBase to
 * choose main or sub text, then setupOffset, calculateProgress and postMatrixTranslate.
 */
package Lyrics;

import android.graphics.Matrix;

public class LyricsFadeEffect {

	public static final float LyricsTextFadeWidthPercent = 0.5f;

	public float _lyricsTextFadeWidth;
	public float _subLyricsTextFadeWidth;
	public float lyricsTextFadeWidth;
	public Matrix matrix_Base = new Matrix();
	public Matrix subMatrix_Base = new Matrix();
	public Matrix matrix_Use;

	public Matrix matrix_Draw = new Matrix();

	public float offsetX;

	public LyricsFadeEffect() {
	}

	public void setFadeWidth(float textSize,float subTextSize) {
		_lyricsTextFadeWidth = textSize * LyricsTextFadeWidthPercent;
		_subLyricsTextFadeWidth = subTextSize * LyricsTextFadeWidthPercent;
	}

	public void prepareMatrixBase() {
		lyricsTextFadeWidth = _lyricsTextFadeWidth;
		matrix_Base.setScale(_lyricsTextFadeWidth, 1);
		matrix_Use=matrix_Base;
	}

	public void prepareSubMatrixBase() {
		lyricsTextFadeWidth = _subLyricsTextFadeWidth;
		subMatrix_Base.setScale(_subLyricsTextFadeWidth, 1);
		matrix_Use=subMatrix_Base;
	}

	public void setupOffset(float offset) {
		offsetX = -lyricsTextFadeWidth + offset;
	}

	/**
	 * Moves offsetX by a progress fraction of the remaining distance: offset -10, end 90 and
	 * progress 0.5 give 40. Repeated calls compound.
	 */
	public void calculateProgress(float endPosition, float progress) {
		float difference = endPosition - offsetX;
		offsetX += difference * progress;
	}

	public void postMatrixTranslate(float translateX) {
		matrix_Draw.set(matrix_Use);
		matrix_Draw.postTranslate(translateX, 0);
	}

	public float getLyricsFadeEffectLeft() {
		return offsetX;
	}

	public float getLyricsFadeEffectRight() {
		return offsetX + lyricsTextFadeWidth;
	}
}
