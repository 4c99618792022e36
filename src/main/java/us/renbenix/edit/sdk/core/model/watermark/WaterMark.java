/*
 * Describes a watermark template: a key, a title, an icon name and an ordered list of text, image
 * and shape marks. fromJson reads the top-level fields and passes the "waterControls" array to
 * extractMarkItems. extractMarkItems turns each entry's proportional "Rate" values into pixel
 * sizes and positions by multiplying them by the item's width or height. toJson does the reverse,
 * dividing by the item size and folding each mark's zoom factor into the saved rates. clone copies
 * every mark, so the copy can be edited without touching the original.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import java.util.LinkedList;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public class WaterMark implements Cloneable {
	static final String TAG = "WaterMark";
	/**
	 * Pixel caps applied only while loading from JSON, to line spacing and to character spacing
	 * respectively.
	 */
	public static final int MAX_LINE_SPACE = 20;
	public static final int MAX_WORD_SPACE = 14;
	private String key = "key_default";
	private String title = "title_default";
	private String iconName = "icon_null";
	private LinkedList markList = new LinkedList();

	/**
	 * Parses a JSON array of mark descriptions into marks placed within an item of the given pixel
	 * size. The first exception stops parsing, and the marks built so far are returned.
	 */
	public static LinkedList extractMarkItems(int itemWidth, int itemHeight, String jsonString) {
		LinkedList waterMarkItemList = new LinkedList();
		try {
			JSONArray jArray = new JSONArray(jsonString);
			for (int i = 0; i < jArray.length(); ++i) {
				JSONObject object = jArray.getJSONObject(i);
				Mark mark = null;
				String type = object.getString("type");
				float imageHeightWidthRate = (float) object.getDouble("imageHeightWidthRate");
				if (type.equalsIgnoreCase("text")) {
					TextMark textMark = new TextMark();
					mark = textMark;
					textMark.setType(type);
					textMark.setFontName(object.getString("fontName"));
					textMark.setFontSize(itemWidth * (float) object.getDouble("fontSizeRate")); // 计算公式fontSizeRate=fontSize/item_width
					// Color 0 means black, and any other value means white.
					int textColor = object.getInt("textColor") == 0 ? Color.BLACK : Color.WHITE;
					textMark.setTextColor(textColor);
					textMark.setContent(object.getString("content"));
					textMark.setShadow(object.getInt("shadow") == 1);
					textMark.setAlpha((float) object.getDouble("alpha"));
					textMark.setDirection(object.getInt("direct"));
					float centerXTranslate = itemWidth * (float) object.getDouble(("centerRateX"));
					// Text and shape marks derive y from the width and the stored height-to-width
					// ratio. Example: a ratio of 1.5, a centerRateY of 0.4 and a width of 720 give
					// 432, the same as 0.4 times a height of 1080.
					float centerYTranslate = imageHeightWidthRate * ((float) object.getDouble("centerRateY") * itemWidth);

					// Example: a rate of 0.05 with a width of 720 gives 36, which is capped to 20.
					int mLineSpace = (int) (itemWidth * object.getDouble("linespaceRate"));
					if (mLineSpace > MAX_LINE_SPACE) {
						mLineSpace = MAX_LINE_SPACE;
					}
					textMark.setLineSpace(mLineSpace);
					int mColumnSpace = (int) (itemWidth * object.getDouble("characterSpacingRate"));
					if (mColumnSpace > MAX_WORD_SPACE) {
						mColumnSpace = MAX_WORD_SPACE;
					}
					textMark.setColumnSpace(mColumnSpace);
					// commit has to follow all the setters and come before translateXY, because
					// the translation reads the measured width and height.
					textMark.commit();
					float angle = (float) object.getDouble("angle");
					textMark.postAngle(angle);
					// Shifts by half the size so the mark's center lands on the center point.
					textMark.translateXY(centerXTranslate - textMark.getWidth() / 2, centerYTranslate
							- textMark.getHeight() / 2);

				} else if (type.equalsIgnoreCase("image")) {
					ImageMark imageMark = new ImageMark();
					mark = imageMark;
					imageMark.setType(type);
					imageMark.setKey(object.getString("key"));
					imageMark.setShadow(object.getInt("shadow") == 1);

					float centerXTranslate = itemWidth * (float) object.getDouble("centerRateX");
					// Image marks take y straight from the item height instead of the ratio.
					float centerYTranslate = itemHeight * (float) object.getDouble("centerRateY");

					// Read as a double, so a fractional angle is kept.
					float angle = (float) object.getDouble("angle");
					float scale = (float) object.getDouble("scale");
					imageMark.translateXY(centerXTranslate - imageMark.getWidth() / 2, centerYTranslate
							- imageMark.getHeight() / 2);
					imageMark.postAngle(angle);
					imageMark.postZoomFactor(scale);
				} else if (type.equalsIgnoreCase("shape")) {
					ShapeMark shapeMark = new ShapeMark();
					mark = shapeMark;
					shapeMark.setType(type);
					shapeMark.setKey(object.getString("key"));
					int imageColor = object.getInt("imageColor") == 0 ? Color.BLACK : Color.WHITE;
					shapeMark.setColor(imageColor);
					shapeMark.setAlpha((float) object.getDouble("alpha"));
					shapeMark.setShadow(object.getInt("shadow") == 1);
					float centerXTranslate = itemWidth * (float) object.getDouble("centerRateX");
					float centerYTranslate = imageHeightWidthRate
							* ((float) object.getDouble("centerRateY") * itemWidth);
					float scale = (float) object.getDouble("scale");

					// A failed SVG load is only logged, and construction continues.
					if (!shapeMark.loadSVG()) {
						SdkLog.e("Failed construct ShapeMark from json:prepareSVG() return false");
					}

					// init size
					float sizeRate = shapeMark.getDrawable().getIntrinsicHeight()
							/ (float) shapeMark.getDrawable().getIntrinsicWidth();
					// Example: a scale of 0.25 with a width of 720 gives 180. An intrinsic size of
					// 100 by 50 then gives a height of 90.
					shapeMark.mWidth = scale * itemWidth;
					shapeMark.mHeight = shapeMark.mWidth * sizeRate;

					shapeMark.postZoomFactor(1);
					float angle = (float) object.getDouble("angle");
					shapeMark.postAngle(angle);
					shapeMark.translateXY(centerXTranslate - shapeMark.mWidth / 2, centerYTranslate
							- shapeMark.mHeight / 2);
				}
				waterMarkItemList.add(mark);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.e("Failed extractMarkItems()");
		}
		return waterMarkItemList;
	}

	/**
	 * Any exception is printed, and the result keeps the defaults or whatever was set before the
	 * failure.
	 */
	public static WaterMark fromJson(String jsonString, int width, int height) {
		WaterMark waterMark = new WaterMark();
		try {
			JSONObject jObject = new JSONObject(jsonString);
			waterMark.setKey(jObject.getString("key"));
			waterMark.setIconName(jObject.getString("icon"));
			waterMark.setTitle(jObject.getString("title"));
			JSONArray jArray = jObject.getJSONArray("waterControls");
			waterMark.setMarkList(extractMarkItems(width, height, jArray.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return waterMark;
	}

	/**
	 * Most values are written as strings. Android's org.json getDouble and getInt convert numeric
	 * strings, so extractMarkItems can read them back. Returns null on any exception.
	 */
	public static String toJson(WaterMark waterMark, int itemWidth, int itemHeight) {

		try {
			JSONObject jObject = new JSONObject();
			jObject.put("title", waterMark.getTitle());
			jObject.put("key", waterMark.getKey());
			jObject.put("icon", waterMark.getIconName());
			JSONArray jArray = new JSONArray();
			for (int j = 0; j < waterMark.getMarkList().size(); j++) {
				JSONObject markObject = new JSONObject();
				Mark mark = (Mark) waterMark.getMarkList().get(j);
				String type = mark.getType();
				markObject.put("type", type);
				// Cast before dividing so the ratio is not truncated. For example, 1080 and 720
				// give 1.5.
				markObject.put("imageHeightWidthRate", (float) itemHeight / itemWidth);

				if (type.equalsIgnoreCase("text")) {
					TextMark textMark = (TextMark) mark;
					markObject.put("fontName", textMark.getFontName());
					// The zoom factor is folded into the saved font size. Example: size 36, zoom
					// 2, width 720 give 0.1.
					markObject.put("fontSizeRate", textMark.getFontSize() * textMark.getZoomFactor() / itemWidth + "");
					// Drops the alpha byte. Opaque black becomes 0 and reloads as black, while any
					// other color reloads as white.
					markObject.put("textColor", (textMark.getTextColor() & 0x00FFFFFF) + "");
					markObject.put("content", textMark.getContent());
					markObject.put("shadow", textMark.isShadow() ? Integer.valueOf(1) : "0");
					markObject.put("alpha", textMark.getAlpha() + "");
					markObject.put("direct", textMark.getDirection() + "");
					markObject.put("centerRateX", textMark.getCenterXTranslate() / itemWidth + "");
					// Dividing by the height matches the loader's ratio times rate times width
					// when the item size is unchanged.
					markObject.put("centerRateY", textMark.getCenterYTranslate() / itemHeight + "");

					markObject.put("angle", textMark.getAngle() + "");

					float linespaceRate = textMark.getLineSpace() * textMark.getZoomFactor() / itemWidth;
					float characterSpacingRate = textMark.getColumnSpace();
					markObject.put("characterSpacingRate", (textMark.getZoomFactor() * characterSpacingRate / itemWidth)
							+ "");
					markObject.put("linespaceRate", linespaceRate + "");
				} else if (type.equalsIgnoreCase("image")) {
					ImageMark imageMark = (ImageMark) mark;
					markObject.put("key", imageMark.getImagePath());
					markObject.put("shadow", imageMark.isShadow() ? Integer.valueOf(1) : "0");
					markObject.put("centerRateX", imageMark.getCenterXTranslate() / itemWidth + "");
					markObject.put("centerRateY", imageMark.getCenterYTranslate() / itemHeight + "");
					markObject.put("angle", imageMark.getAngle() + "");
					markObject.put("scale", imageMark.getZoomFactor() + "");
				} else if (type.equalsIgnoreCase("shape")) {
					ShapeMark shapeMark = (ShapeMark) mark;
					markObject.put("key", shapeMark.getKey());
					markObject.put("shadow", shapeMark.isShadow() ? Integer.valueOf(1) : "0");
					markObject.put("centerRateX", shapeMark.getCenterXTranslate() / itemWidth + "");
					markObject.put("centerRateY", shapeMark.getCenterYTranslate() / itemHeight + "");
					markObject.put("angle", shapeMark.getAngle() + "");
					// Saves the zoomed width as a fraction of the item width, matching how the
					// loader sizes shapes.
					markObject.put("scale", shapeMark.getZoomFactor() * shapeMark.getWidth() / itemWidth + "");
					markObject.put("imageColor", (shapeMark.getColor() & 0x00FFFFFF) + "");
					markObject.put("alpha", shapeMark.getAlpha() + "");
				}
				jArray.put(j, markObject);
			}
			jObject.put("waterControls", jArray);
			return jObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.e("Error toJson:" + e.getMessage());
			return null;
		}
	}

	@Override
	public WaterMark clone() throws CloneNotSupportedException {
		WaterMark copy = null;
		copy = (WaterMark) super.clone();
		// A new list is needed because super.clone copies only the reference to the original list.
		copy.markList = new LinkedList();
		try {
			for (int i = 0; i < markList.size(); i++) {
				Mark mark = (Mark) markList.get(i);
				Mark newMark = null;
				if (mark.getType().equalsIgnoreCase("text")) {
					newMark = (Mark) ((TextMark) mark).clone();
				} else {
					newMark = (Mark) mark.clone();
				}
				copy.markList.add(newMark);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.e(e.getMessage());
			copy = null;
		}
		return copy;
	}

	public String getIconName() {
		return iconName;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Returns the live list; changes made through it affect this watermark.
	 */
	public LinkedList getMarkList() {
		return markList;
	}

	public String getTitle() {
		return title;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setMarkList(LinkedList marklist) {
		this.markList = marklist;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
