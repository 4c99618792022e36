/*
 * Models a text watermark that can hold several lines and draws them either as horizontal rows or
 * as vertical columns. setContent splits the text at newlines, and commit measures that split text
 * into mWidth and mHeight so the caller can place the mark. onDraw sets up the shared mPaint
 * (color, shadow, typeface from TypefaceManager, alpha, size) and then draws each character on its
 * own. Each character's layout point is mapped through mMatrix, and the canvas is scaled and
 * rotated around that point. setContent must run before commit or onDraw, because only setContent
 * fills splitContent.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public class TextMark extends Mark {
	static final String TAG = "TextMark";
	protected int mTextColor;
	protected float mFontSize;
	protected String mFontName;
	protected String mContent;
	/**
	 * The lines of mContent split at '\n'. Only setContent rebuilds this array, and both measuring
	 * and drawing read it.
	 */
	private String[] splitContent;
	/**
	 * Extra pixels between neighbouring characters: horizontal gaps within a row, or vertical gaps
	 * within a column when the text is vertical.
	 */
	protected int mColumnSpace;

	/**
	 * Extra pixels between rows, or between columns when the text is vertical.
	 */
	protected int mLineSpace;

	/**
	 * 0 lays the text out horizontally; any other value lays it out vertically.
	 */
	protected int mDirection;

	public TextMark() {
		mType = "Text";
		mFontSize = 40;
		// With center alignment, the x passed to drawText is the glyph's center. Both draw methods
		// rely on this when they subtract half a character's width.
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		TextMark copy = (TextMark) super.clone();
		copy.mFontName = mFontName == null ? null : new String(mFontName);
		copy.mContent = new String(mContent);
		return copy;
	}

	/**
	 * Must be called again after changing content, font, size, spacing or direction, because the
	 * stored size is not updated otherwise.
	 */
	public void commit() {
		calculateBoundRect();
	}

	public int getColumnSpace() {
		return mColumnSpace;
	}

	public String getContent() {
		return mContent;
	}

	public int getDirection() {
		return mDirection;
	}

	public String getFontName() {
		return mFontName;
	}

	public float getFontSize() {
		return mFontSize;
	}

	public int getLineSpace() {
		return mLineSpace;
	}

	public int getTextColor() {
		return mTextColor;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		mPaint.setColor(mTextColor);
		// The gray shadow is offset 5 pixels along the reading direction: to the right for rows,
		// downward for columns.
		if (mShadow) {
			if (mDirection == 0) {
				mPaint.setShadowLayer(3, 5, 0, Color.GRAY);
			} else {
				mPaint.setShadowLayer(3, 0, 5, Color.GRAY);
			}
		} else {
			mPaint.setShadowLayer(0, 0, 0, 0);
		}
		// If the font name is not found, the paint keeps whatever typeface it already had.
		if (mFontName != null) {
			TypefaceManager tfm = TypefaceManager.getsInstance();
			Typeface tf = tfm.findByName(mFontName);
			if (tf != null) {
				mPaint.setTypeface(tf);
			}
		}
		// Scales mAlpha by 255, so 0.5 becomes 127.
		mPaint.setAlpha((int) (mAlpha * 255));
		mPaint.setTextSize(mFontSize);
		if (mDirection == 0) {
			drawHorizonText(canvas);
		} else {
			drawVerticalText(canvas);
		}
	}

	public void setColumnSpace(int columnSpace) {
		mColumnSpace = columnSpace;
	}

	public void setContent(String content) {
		if (content == null) {
			SdkLog.e("content = null in setContent");
			return;
		}
		// Equal content skips re-splitting. String.split drops trailing empty strings, so "a\n\n"
		// gives one line.
		if (!content.equals(this.mContent)) {
			this.mContent = content;
			splitContent = mContent.split("\n");
		}
	}

	public void setDirection(int direction) {
		mDirection = direction;
	}

	public void setFontName(String fontName) {
		mFontName = fontName;
	}

	public void setFontSize(float fontSize) {
		mFontSize = fontSize;
	}

	public void setLineSpace(int lineSpace) {
		mLineSpace = lineSpace;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

	private void calculateBoundRect() {
		// On null content the error is logged and the previously computed size stays in place.
		if (mContent == null) {
			SdkLog.e("have no content in TextWaterMark");
			return;
		}
		mPaint.setTextSize(mFontSize);
		if (mFontName != null) {
			TypefaceManager tfm = TypefaceManager.getsInstance();
			Typeface tf = tfm.findByName(mFontName);
			if (tf != null) {
				mPaint.setTypeface(tf);
			}
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float textHeight = fm.bottom - fm.top;
		if (mDirection == 0) {
			float width = 0;
			for (int i = 0; i < splitContent.length; i++) {
				// Example: a line whose measured width is 60 with a column space of 4 and 3
				// characters gives 60 + 4 * 2 = 68. The widest line sets mWidth.
				float tempWidth = mPaint.measureText(splitContent[i]) + mColumnSpace
						* (splitContent[i].length() - 1);
				if (width < tempWidth) {
					width = tempWidth;
				}
			}
			mWidth = width;
			// Example: 2 lines, a text height of 50 and a line space of 10 give 2 * 50 + 10 = 110.
			mHeight = splitContent.length * textHeight + mLineSpace * (splitContent.length - 1);
		} else {
			int maxLengthContent = 0;
			for (int i = 0; i < splitContent.length; i++) {
				if (maxLengthContent < splitContent[i].length()) {
					maxLengthContent = splitContent[i].length();
				}
			}
			// Example: a longest line of 3 characters, a text height of 50 and a column space of 4
			// give 150 + 8 = 158. mWidth is each column's widest glyph summed, plus the gaps
			// between columns.
			mHeight = maxLengthContent * textHeight + mColumnSpace * (maxLengthContent - 1);
			mWidth = calculateVerticalTextWidth(splitContent.length - 1) + (splitContent.length - 1) * mLineSpace;
		}
	}

	private float calculateVerticalTextWidth(int lineIndex) {
		float x = 0;
		for (int i = 0; i <= lineIndex; i++) {
			if (splitContent[i].length() > 0) {
				x += getItemMaxWidth(splitContent[i]);
			}
		}
		return x;
	}

	// Sums the widest character of the last (count + 1) lines, starting from the last line.
	private float calculateVerticalX(int count) {
		int lineIndex = splitContent.length - 1;
		float x = 0;
		while (count >= 0) {
			if (splitContent[lineIndex].length() > 0) {
				x += getItemMaxWidth(splitContent[lineIndex]);
			}
			lineIndex--;
			count--;
		}
		return x;
	}

	private void drawHorizonText(final Canvas canvas) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();

		float drawY = 0;
		float itemY = 0;
		float itemHeight = fm.bottom - fm.top;
		for (int i = 0; i < splitContent.length; i++) {
			for (int j = 0; j < splitContent[i].length(); j++) {
				// Top of row i; every row is one font height plus mLineSpace below the one before
				// it.
				itemY = i * (itemHeight + mLineSpace);
				drawY = itemY;
				float[] drawPoint = new float[2];
				// Right edge of character j: the width of the first j+1 characters plus j column
				// gaps.
				drawPoint[0] = mPaint.measureText(splitContent[i], 0, j + 1) + j * mColumnSpace;
				drawPoint[1] = drawY;
				mMatrix.mapPoints(drawPoint);
				canvas.save();
				canvas.scale(mZoomFactor, mZoomFactor, drawPoint[0], drawPoint[1]);
				canvas.rotate(mAngle, drawPoint[0], drawPoint[1]);
				// Subtracting half the glyph width from its right edge places the center-aligned
				// glyph exactly in its slot. Subtracting fm.top, which is negative, moves the
				// baseline below the row top.
				float textOffset = mPaint.measureText(splitContent[i], j, j + 1) / 2;
				canvas.drawText(splitContent[i], j, j + 1, drawPoint[0] - textOffset, drawPoint[1] - fm.top, mPaint);
				canvas.restore();
			}
		}
	}

	private void drawVerticalText(Canvas canvas) {
		// Lines are laid out right to left: the first line is furthest right
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float drawX = 0;
		float itemX = 0;
		float itemHeight = fm.bottom - fm.top;

		for (int i = 0; i < splitContent.length; i++) {
			if (splitContent[i] == null || splitContent[i].length() < 1) {
				continue;
			}
			int reverseIndex = splitContent.length - 1 - i;
			itemX = calculateVerticalX(reverseIndex) + reverseIndex * mLineSpace;
			drawX = itemX;
			for (int j = 0; j < splitContent[i].length(); j++) {
				// Each character sits one font height plus mColumnSpace below the previous one.
				float drawY = j * (itemHeight + mColumnSpace);
				float[] drawPoint = new float[2];
				drawPoint[0] = drawX;
				drawPoint[1] = drawY;
				mMatrix.mapPoints(drawPoint);

				canvas.save();
				canvas.scale(mZoomFactor, mZoomFactor, drawPoint[0], drawPoint[1]);
				canvas.rotate(mAngle, drawPoint[0], drawPoint[1]);
				float textOffset = mPaint.measureText(splitContent[i], j, j + 1) / 2;
				canvas.drawText(splitContent[i], j, j + 1, drawPoint[0] - textOffset, drawPoint[1] - fm.top, mPaint);
				canvas.restore();
			}
		}
	}

	/**
	 * Returns the width of the widest single character, or 0 for an empty string. This width is
	 * used as a vertical column's width.
	 */
	private float getItemMaxWidth(String text) {
		float itemMaxWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			float itemWidth = mPaint.measureText(text, i, i + 1);
			if (itemWidth > itemMaxWidth) {
				itemMaxWidth = itemWidth;
			}
		}
		return itemMaxWidth;
	}
}
