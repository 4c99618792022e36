package com.miui.gallery.editor.photo;

/**
 *
 * <code>GLFragment</code> is a gl-relative fragment, attached to a
 * {@link GLContext}.
 *
 */
public abstract class GLFragment extends EditorFragment {
    private GLContext mGLContext;

    protected GLFragment(String name) {
        super(name);
    }

    public void attach(GLContext glContext) {
        // Stored before onAttach so subclasses can already use getGLContext() inside it.
        mGLContext = glContext;
        onAttach(glContext);
    }

    protected void onAttach(GLContext glContext) {

    }

    protected GLContext getGLContext() {
        return mGLContext;
    }
}
