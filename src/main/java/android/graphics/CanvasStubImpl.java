/*
 * Holds per-canvas state. init records the canvas and obtains an auto UI canvas for it only when
 * auto UI is enabled at that moment. In every other case getAutoUICanvas returns null, because
 * nothing else assigns the field.
 */
package android.graphics;

import miui.thirdappadaptation.autoui.IAutoUICanvas;
import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;

public class CanvasStubImpl implements CanvasStub {

    public static class MutableCanvasStubImpl implements CanvasStub.MutableCanvasStub {
        Canvas canvas;
        private IAutoUICanvas mAutoUICanvas;

        public void init(Canvas canvas) {
            this.canvas = canvas;
            if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
                this.mAutoUICanvas = MIUIAutoUIManagerStub.getInstance().obtainAutoUICanvas(canvas);
            }
        }

        @Override
        public IAutoUICanvas getAutoUICanvas() {
            return this.mAutoUICanvas;
        }
    }
}
