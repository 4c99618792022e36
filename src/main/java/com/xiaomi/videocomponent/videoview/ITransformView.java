/*
 * Describes a view that exposes a base rectangle and a display rectangle and takes a matrix
 * through updateSuppMatrix. One listener is given those rectangles, the view rectangle and the
 * matrix.
 */
package com.xiaomi.videocomponent.videoview;

import android.graphics.Matrix;
import android.graphics.RectF;

public interface ITransformView {

	RectF getBaseRect();

	RectF getDisplayRect();

	void updateSuppMatrix(Matrix matrix);

	void setOnUpdateListener(OnUpdateListener listener);

	interface OnUpdateListener {

		void onUpdate(RectF baseRect, RectF displayRect, RectF viewRect, Matrix suppMatrix);
	}
}
