/*
 * Draws a tree of GLView panes with OpenGL ES 2, acting both as the GLSurfaceView and as its own
 * renderer, and only draws a frame after requestRender. Callers change the pane, ask for layout
 * and dispatch touches while holding RenderLock, the same lock onDrawFrame holds while drawing.
 * Each frame lays out if flagged and stamps start times on newly launched animations. It then
 * either renders the transparent top states through StateManager, or draws the outgoing snapshot
 * and incoming pane under their animations, asking for more frames while either runs. Idle
 * listeners run one per queued event on the GL thread, only when no frame is pending.
 */
package com.miui.gallery.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miui.gallery.R;
import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.app.Gallery;
import com.miui.gallery.app.StateManager;
import com.miui.gallery.common.Log;
import com.miui.gallery.common.Utils;
import com.miui.gallery.util.GalleryUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLRootView extends GLSurfaceView implements
        GLSurfaceView.Renderer, GLRoot {
    private static final String TAG = "GLRootView";

    private int mFrameCount = 0;
    private long mFrameCountingStart = 0;

    private int mInvalidateColor = 0;

    private GLView mContentView;
    private CanvasAnimation mAnimationIn;
    private CanvasAnimation mAnimationOut;
    /**
     * Snapshot of the screen taken on the first frame after an outgoing animation is set. It is
     * drawn by drawAnimationOut and recycled when that animation ends or the pane is set again.
     */
    private BasicTexture mLastTexture;
    private long mLastDrawFinishTime;
    /**
     * When true, the outgoing pane is drawn first so the incoming pane lands on top of it; when
     * false, the order is reversed.
     */
    private boolean mRenderNewPaneTop = true;

    /**
     * Starts with FLAG_NEED_LAYOUT so the first frame lays out the panes. Until that frame clears
     * the bit, requestLayoutContentPane returns early.
     */
    private int mFlags = FLAG_NEED_LAYOUT;
    private static final int FLAG_INITIALIZED = 1;
    private static final int FLAG_NEED_LAYOUT = 2;

    /**
     * Coalesces render requests across threads: it is set by requestRender and cleared at the
     * start of each frame's drawing.
     */
    private volatile boolean mRenderRequested = false;

    private GLCanvasImpl mCanvas;

    private Rect mClipRect = new Rect();
    /**
     * Number of upcoming frames that still reapply the full-surface scissor rectangle after a size
     * change.
     */
    private int mClipRetryCount = 0;

    private GL11 mGL;
    private GLShader mShader;

    private final GalleryEGLConfigChooser mEglConfigChooser = new GalleryEGLConfigChooser();
    private StateManager mStateManager;
    private final ArrayList<CanvasAnimation> mAnimations =
            new ArrayList<CanvasAnimation>();

    /**
     * This list is also the monitor that guards IdleRunner.mActive, so list contents and the
     * queued state change together.
     */
    private final LinkedList<OnGLIdleListener> mIdleListeners =
            new LinkedList<OnGLIdleListener>();
    private final IdleRunner mIdleRunner = new IdleRunner();
    private StateManager.ViewAction mRenderAction;
    /**
     * Written in onSurfaceCreated; it reads 0 until a surface has been created.
     */
    private static int mMaxTextureSize = 0;

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // requestLayoutContentPane does nothing until this bit is set.
        mFlags |= FLAG_INITIALIZED;

        // An ES 2 context is required because GLShader calls GLES20 directly.
        setEGLContextClientVersion(2);

        setEGLConfigChooser(mEglConfigChooser);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Without a Gallery host there is no StateManager, and foreachState falls back to the
        // single content view.
        if (context instanceof Gallery) {
            mStateManager = ((Gallery) context).getStateManager();
        } else {
            mStateManager = null;
        }

        // Reused for every frame that renders the transparent top states, so no action object is
        // allocated per frame.
        mRenderAction = new StateManager.ViewAction() {
            @Override
            public boolean view(GLView view, boolean isRoot) {
                view.render(mCanvas);
                return true;
            }
        };
    }

    @Override
    public void registerLaunchedAnimation(CanvasAnimation animation) {
        // Register the newly launched animation so that its start time is
        // set when the next frame is drawn.
        mAnimations.add(animation);

    }

    @Override
    public void addOnGLIdleListener(OnGLIdleListener listener) {
        // Calling enable inside this lock keeps its mActive check consistent with the list that
        // IdleRunner drains.
        synchronized (mIdleListeners) {
            mIdleListeners.addLast(listener);
            mIdleRunner.enable();
        }
    }

    @Override
    public void setContentPane(final GLView content,
            final CanvasAnimation animIn, final CanvasAnimation animOut,
            final boolean isRenderTop) {
        // The render lock is held across the whole swap so a frame never sees new animations
        // paired with the old pane.
        lockRenderThread();
        mAnimationIn = animIn;
        mAnimationOut = animOut;
        mRenderNewPaneTop = isRenderTop;

        // The old snapshot is dropped even when the same pane is set again, so the next frame with
        // an outgoing animation copies a fresh one.
        if (mLastTexture != null) {
            mLastTexture.recycle();
            mLastTexture = null;
        }

        // Same pane: only the animations and the draw order change, and no detach or attach
        // happens.
        if (mContentView == content) {
            unlockRenderThread();
            return;
        }
        if (mContentView != null) {
            // The cancel goes out before detaching, so the old pane still receives ACTION_CANCEL
            // for a press it accepted.
            cancelTouchEvent();
            mContentView.detachFromRoot();
        }

        mContentView = content;
        if (content != null) {
            if (content.getGLRoot() == null) {
                content.attachToRoot(this);
            } else {
                // A pane that is already attached must belong to this root.
                Utils.assertTrue(content.getGLRoot() == this);
            }
            // The new pane tree gets the orientation callback before it is first drawn.
            onOrientationChangedAllChildren(content);
        }
        unlockRenderThread();
    }

    /**
     * Sends a synthetic ACTION_CANCEL at the current time and position 0,0, but only while a
     * handled ACTION_DOWN is still open.
     */
    public void cancelTouchEvent() {
        if (mInDownState) {
            long now = SystemClock.uptimeMillis();
            MotionEvent cancelEvent = MotionEvent.obtain(now, now,
                    MotionEvent.ACTION_CANCEL, 0, 0, 0);
            mContentView.dispatchTouchEvent(cancelEvent);
            cancelEvent.recycle();
            mInDownState = false;
        }
    }

    @Override
    public void requestRender() {
        // Only the first call between two frames reaches GLSurfaceView; the flag is reset in
        // onDrawFrameLocked.
        if (!mRenderRequested) {
            mRenderRequested = true;
            super.requestRender();
        }
    }

    @Override
    public void requestLayoutContentPane() {
        RenderLock.lock();
        try {
            // A layout is already pending, so the frame that will perform it is already requested.
            if ((mFlags & FLAG_NEED_LAYOUT) != 0)
                return;
            if ((mFlags & FLAG_INITIALIZED) == 0)
                return;
            mFlags |= FLAG_NEED_LAYOUT;
            requestRender();
        } finally {
            RenderLock.unlock();
        }
    }

    private void layoutContentPane() {
        // The flag is cleared even when the size is zero, so a zero-sized view skips layout until
        // a later request sets the flag again.
        mFlags &= ~FLAG_NEED_LAYOUT;
        final float width = getWidth();
        final float height = getHeight();
        Log.i("GLRootView", "layout content pane " + width + "x" + height);
        if (width != 0 && height != 0) {
            // The panes of every state are laid out at the full view size, or only mContentView
            // when there is no StateManager.
            foreachState(false, new StateManager.ViewAction() {

                @Override
                public boolean view(GLView view, boolean isRoot) {
                    view.layout(0, 0, width, height);
                    return true;
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Content is relaid out only when the view's bounds actually changed.
        if (changed)
            requestLayoutContentPane();
    }

    /**
     * Runs on the GL thread each time a surface or context is created. It rebuilds the shader and
     * canvas from scratch and logs whether the GL object differs from the previous one.
     */
    @Override
    public void onSurfaceCreated(GL10 gl1, EGLConfig config) {
        GL11 gl = (GL11) gl1;
        if (mGL != null) {
            Log.i(TAG, "GLObject has changed from " + mGL + " to " + gl);
        }
        mGL = gl;
        mShader = new GLShader(getString(R.raw.basic_vertex_shader),
                getString(R.raw.basic_fragment_shader));

        mCanvas = new GLCanvasImpl(gl);

        mCanvas.enableMultiSample(false);

        int []maxTextureSize = new int[1];
        gl.glGetIntegerv(GL11.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // glGetIntegerv fills the one-element array with the driver's limit.
        mMaxTextureSize = maxTextureSize[0];

        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Reads a whole raw resource into a String in 4096-byte chunks, decoded with the platform
     * default charset. A read failure becomes a RuntimeException, and a failure while closing is
     * ignored.
     */
    private String getString(int id) {
        InputStream is = getResources().openRawResource(id);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try {
                while (true) {
                    int cnt = is.read(buf);
                    if (cnt < 0)
                        break;
                    bos.write(buf, 0, cnt);
                }
            } catch (IOException e) {
                throw new RuntimeException("read shader failed!", e);
            }
            return bos.toString();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl1, int width, int height) {
        Log.i(TAG, "onSurfaceChanged: " + width + "x" + height + ", gl10: "
                + gl1.toString());

        // The render thread runs at display priority for steady frame pacing.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

        GalleryUtils.setRenderThread();
        GL11 gl = (GL11) gl1;
        // The GL object must be the one captured in onSurfaceCreated, since mCanvas and mShader
        // were built on it.
        Utils.assertTrue(mGL == gl);

        mCanvas.setSize(width, height);
        mClipRect.set(0, 0, width, height);
        // The scissor is reapplied for the next two frames.
        mClipRetryCount = 2;
    }

    /**
     * Draws under RenderLock, then caps the frame rate at about one frame per 16 ms. For example,
     * if the last frame finished at 1000 and now is 1010, gap is 6 and the thread sleeps 6 ms. The
     * sleep happens after unlocking, so other threads can take the lock meanwhile.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        RenderLock.lock();
        try {
            onDrawFrameLocked(gl);
        } finally {
            RenderLock.unlock();
        }
        long t = SystemClock.uptimeMillis();
        if (mLastDrawFinishTime != 0) {
            long gap = (mLastDrawFinishTime + 16) - t;
            if (gap > 0)
                SystemClock.sleep(gap);
        }
        mLastDrawFinishTime = SystemClock.uptimeMillis();
    }

    /**
     * Draws the snapshot under the outgoing animation. It returns 0 with no animation,
     * FLAG_CONTENT_MORE while it runs and FLAG_ANIM_DONE on its last frame. It relies on
     * onDrawFrameLocked having set mLastTexture whenever mAnimationOut is non-null.
     */
    private int drawAnimationOut(long current) {

        int requestRender = 0;
        if (mAnimationOut != null) {
            if (!mAnimationOut.isActive()) {
                mAnimationOut.start();
            }
            mCanvas.save(mAnimationOut.getCanvasSaveFlags() | 4);
            boolean more = mAnimationOut.calculate(current);
            mAnimationOut.apply(mCanvas);
            // Translating by the texture height and then scaling y by -1 flips the snapshot
            // vertically, so its row 0 is drawn at the bottom edge.
            mCanvas.translate(0, mLastTexture.getHeight(), 0);
            mCanvas.scale(1, -1, 1);
            mLastTexture.draw(mCanvas, 0, 0);
            mCanvas.restore();

            // The snapshot is freed on the animation's last frame.
            if (!more) {
                mAnimationOut = null;
                mLastTexture.recycle();
                mLastTexture = null;
            }

            requestRender = more ? FLAG_CONTENT_MORE : FLAG_ANIM_DONE;

        }

        return requestRender;
    }

    /**
     * Renders the content pane every frame, wrapped in the incoming animation's transform while
     * one is active. Return codes match drawAnimationOut.
     */
    private int drawAnimtionIn(long current) {
        int requestRender = 0;
        if (mAnimationIn != null) {
            if (!mAnimationIn.isActive()) {
                mAnimationIn.start();
            }
            mCanvas.save(mAnimationIn.getCanvasSaveFlags());
            boolean more = mAnimationIn.calculate(current);
            mAnimationIn.apply(mCanvas);

            if (mContentView != null) {
                mContentView.render(mCanvas);
            }

            mCanvas.restore();

            if (!more) {
                mAnimationIn = null;
                requestRender = FLAG_ANIM_DONE;
            } else {
                requestRender = requestRender | FLAG_CONTENT_MORE;
            }
        } else {
            if (mContentView != null) {
                mContentView.render(mCanvas);
            }
        }

        return requestRender;
    }

    // Draw status: the animation is still running, or it has just finished.
    private static final int FLAG_CONTENT_MORE = 1;
    /**
     * The two drawing results are combined with OR. FLAG_ANIM_DONE still causes one more frame, so
     * the finished state is drawn without any animation transform.
     */
    private static final int FLAG_ANIM_DONE = 2;

    private void onDrawFrameLocked(GL10 gl) {
        // Capture the current screen content for the outgoing animation.
        if (mContentView != null && mAnimationOut != null) {
            if (mLastTexture == null) {
                // The copy is taken before clearBuffer, while the framebuffer still holds the
                // previously drawn pixels.
                mLastTexture = mCanvas.copyTexture(0, 0, getWidth(), getHeight());
            } else if (!mLastTexture.isBindTo(mCanvas)) {
                // the texture is bind to another gl canvas
                mLastTexture.recycle();
                mLastTexture = null;
                // The outgoing animation is dropped instead of drawing a texture that belongs to
                // another canvas.
                mAnimationOut = null;
            }
        }
        mCanvas.clearBuffer();
        mCanvas.use(mShader);

        mCanvas.deleteRecycledResources();
        // Resets the per-frame texture upload budget; the check below asks for another frame if
        // this frame used it up.
        UploadedTexture.resetUploadLimit();
        // Cleared before drawing, so any requestRender made during this frame schedules the next
        // one.
        mRenderRequested = false;

        if ((mFlags & FLAG_NEED_LAYOUT) != 0)
            layoutContentPane();

        if (mClipRetryCount > 0) {
            // we need a double buffer to work properly
            mClipRetryCount--;
            // Limits drawing to the full surface rectangle set in onSurfaceChanged.
            Rect clipRect = mClipRect;
            gl.glScissor(clipRect.left, clipRect.top,
                    clipRect.width(), clipRect.height());
        }

        long currentTime = SystemClock.uptimeMillis();
        mCanvas.setCurrentAnimationTimeMillis(currentTime);

        // Animations registered since the last frame all share this frame's time as their start,
        // so they begin from the first frame that draws them.
        if (!mAnimations.isEmpty()) {
            for (CanvasAnimation a : mAnimations) {
                a.setStartTime(currentTime);
            }
            mAnimations.clear();
        }

        // When the top state is transparent, the states are rendered through mRenderAction and the
        // pane animations are neither advanced nor drawn.
        if (mStateManager != null && mStateManager.isTopTransparent()) {
            // we don't need anim
            mStateManager.foreachTopState(false, mRenderAction);
        } else {

            // Draw the outgoing and incoming panes in the requested order.
            int requestRender = 0;
            // Drawing the outgoing snapshot first puts the incoming pane on top.
            if (mRenderNewPaneTop) {
                requestRender = drawAnimationOut(currentTime);
                requestRender = requestRender | drawAnimtionIn(currentTime);
            } else {
                requestRender = drawAnimtionIn(currentTime);
                requestRender = requestRender | drawAnimationOut(currentTime);
            }

            if (requestRender != 0 || UploadedTexture.uploadLimitReached()) {
                // 正在动画，或者纹理的上传量超过每帧限制
                requestRender();
            }
        }

        // Idle work is scheduled only when no further frame is pending.
        synchronized (mIdleListeners) {
            if (!mRenderRequested && !mIdleListeners.isEmpty()) {
                mIdleRunner.enable();
            }
        }
    }

    /**
     * True from a handled ACTION_DOWN until the next ACTION_UP or ACTION_CANCEL.
     */
    private boolean mInDownState = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_UP and ACTION_CANCEL end the gesture but are still delivered. Other events
        // without an accepted down are rejected without touching the lock.
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            mInDownState = false;
        } else if (!mInDownState && action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        RenderLock.lock();
        boolean handled = false;
        try {
            if (mContentView != null
                    && mContentView.dispatchTouchEvent(event)) {
                handled = true;
            }

            if (action == MotionEvent.ACTION_DOWN && handled) {
                // Later events are only delivered once a down event was handled.
                mInDownState = true;
            }
        } finally {
            RenderLock.unlock();
        }

        return handled;
    }

    @Override
    public void lockRenderThread() {
        RenderLock.lock();
    }

    @Override
    public void unlockRenderThread() {
        RenderLock.unlock();
    }

    @Override
    public void onPause() {
        // Cleared so the next onResume reaches GLSurfaceView again.
        mAlreadyResumed = false;
        super.onPause();
    }

    private boolean mAlreadyResumed = false;

    @Override
    public void onResume() {
        // Repeated resumes, including the one from changeConfiguration, call
        // GLSurfaceView.onResume only once per pause.
        if (!mAlreadyResumed) {
            mAlreadyResumed = true;
            super.onResume();
        }
    }

    /**
     * Runs on the GL thread through queueEvent and serves one listener per run, so a long list
     * does not block frames between listeners.
     */
    private class IdleRunner implements Runnable {
        // true if the idle runner is in the queue
        private boolean mActive = false;

        @Override
        public void run() {
            OnGLIdleListener listener;
            synchronized (mIdleListeners) {
                // Cleared first so that enable can queue the runner again.
                mActive = false;
                // A frame is pending, so the runner stops here; onDrawFrameLocked enables it again
                // after that frame if listeners remain.
                if (mRenderRequested) {
                    return;
                }
                if (mIdleListeners.isEmpty()) {
                    return;
                }
                listener = mIdleListeners.removeFirst();
            }
            // The listener runs outside the list lock but under RenderLock, so other threads can
            // add listeners while it works.
            RenderLock.lock();

            boolean keepInQueue;
            try {
                keepInQueue = listener.onGLIdle(GLRootView.this, mCanvas);
            } finally {
                RenderLock.unlock();
            }
            // A listener that returns true goes to the tail of the list, so several listeners take
            // turns.
            if (keepInQueue) {
                addOnGLIdleListener(listener);
            } else {
                synchronized (mIdleListeners) {
                    if (!mIdleListeners.isEmpty()) {
                        enable();
                    }
                }
            }
        }

        /**
         * Callers hold the mIdleListeners lock, and mActive keeps at most one copy of the runner
         * queued.
         */
        public void enable() {
            // Who gets the flag can add it to the queue
            if (!mActive) {
                mActive = true;
                queueEvent(this);
            }
        }
    }

    /**
     * Sends the orientation callback to every pane of every state, in reverse state order, under
     * the render lock, then resumes the surface.
     */
    public void changeConfiguration(Configuration config) {
        RenderLock.lock();
        try {
            foreachState(true, new StateManager.ViewAction() {

                public boolean view(GLView view, boolean isRoot) {
                    onOrientationChangedAllChildren(view);
                    return true;
                }
            });
        } finally {
            RenderLock.unlock();
        }
        onResume();
    }

    /**
     * Depth-first walk that notifies each parent before its children; a null root is ignored.
     */
    public void onOrientationChangedAllChildren(GLView root) {
        if (root != null) {
            root.onOrientationChanged();
            for (GLView child : root) {
                onOrientationChangedAllChildren(child);
            }
        }
    }

    public static int getMaxTextureSize() {
        return mMaxTextureSize;
    }

    private void foreachState(boolean reversed, StateManager.ViewAction action) {
        if (mStateManager != null) {
            mStateManager.foreachState(reversed, action);
        } else {
            // Without a StateManager the action sees only the current content view.
            action.view(mContentView, false);
        }
    }
}
