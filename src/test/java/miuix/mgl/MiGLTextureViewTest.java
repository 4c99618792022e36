/*
 * Checks the GL texture view framework under Robolectric in three ways. The view builds its
 * renderer from its generic type argument, a renderer collects its annotated shader fields, and a
 * vertex item works out byte offsets for interleaved attributes. The nested classes are the
 * smallest subclasses these tests need, and their GL callbacks do nothing.
 */
package miuix.mgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import miuix.mgl.frame.MiGLTextureView;
import miuix.mgl.frame.annotation.AnnoShader;
import miuix.mgl.frame.annotation.AnnoShaderConfig;
import miuix.mgl.frame.data.DataAttrib;
import miuix.mgl.frame.data.VertexDataItem;
import miuix.mgl.frame.mirender.AbsDefaultMiRender;
import miuix.mgl.frame.mishader.AbsDefaultMiShaderProgram;

import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiGLTextureViewTest {

    @AnnoShaderConfig(vertexShader = 1, fragmentShader = 2)
    public static class Pass extends AbsDefaultMiShaderProgram<SceneRenderer> {
        @Override
        public void onPrepareDraw() {
        }
    }

    public static class SceneRenderer extends AbsDefaultMiRender {
        @AnnoShader
        public final Pass first = new Pass();
        /**
         * Left null so that the registration test checks this field is skipped while first and
         * second keep their order.
         */
        @AnnoShader
        public final Pass missing = null;
        @AnnoShader
        public final Pass second = new Pass();

        @Override
        public void onSurfaceCreated(EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
        }

        @Override
        public boolean onDrawFrame() {
            return false;
        }
    }

    /**
     * Passes a null attribute set. The view takes SceneRenderer as its renderer type from this
     * subclass's type argument.
     */
    public static class SceneView extends MiGLTextureView<SceneRenderer> {
        public SceneView() {
            super(RuntimeEnvironment.getApplication(), null);
        }
    }

    @Test
    public void textureViewMakesItsRendererFromTheTypeArgumentAndRendersOnDemand() {
        SceneView view = new SceneView();
        SceneRenderer renderer = view.getMiRenderer();
        assertTrue(renderer instanceof SceneRenderer);
        // The view draws only when asked and requests an OpenGL ES 3 context.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        assertEquals(3, view.getEGLContextClientVersion());

        // A second renderer is ignored: the first one stays.
        view.setMiRenderer(new SceneRenderer());
        assertSame(renderer, view.getMiRenderer());
    }

    @Test
    public void annotatedShadersAreRegisteredInOrderSkippingNullFields() {
        SceneRenderer renderer = new SceneRenderer();
        // Registration is called directly here. Of three annotated fields, two are non-null, so
        // the container holds 2 in field order, and each registered shader points back to this
        // renderer.
        renderer.addShaderWhenSurfaceCreated();
        assertEquals(2, renderer.getShaderProgramContainer().size());
        assertSame(renderer.first, renderer.getShaderProgramContainer().getShader(0));
        assertSame(renderer.second, renderer.getShaderProgramContainer().getShader(1));
        assertSame(renderer, renderer.second.getRenderer());
    }

    @Test
    public void interleavedAttributesGetTheirByteOffsetsAndTheSharedStride() {
        VertexDataItem<float[]> item = new VertexDataItem<>(AbsDefaultMiShaderProgram.FULL_SCREEN_QUAD.clone(), null);
        // position takes 3 floats at component offset 0, and uv takes 2 floats at component offset
        // 3.
        DataAttrib<float[]> position = new DataAttrib<>("vec3", "aPosition", new float[3], 3, 0);
        DataAttrib<float[]> uv = new DataAttrib<>("vec2", "aUV", new float[2], 2, 3);
        item.putAttribute(position);
        item.putAttribute(uv);
        item.initDataBuffer();
        // The stride is (3 + 2) floats × 4 bytes = 20, and uv's byte offset is 3 × 4 = 12. The
        // quad gives 4 vertices, and both attributes share the item's single buffer.
        assertEquals(20, position.getStride());
        assertEquals(0, position.getComponentOffsetByte());
        assertEquals(12, uv.getComponentOffsetByte());
        assertEquals(4, item.getCount());
        assertSame(item.getVertexDataBufferWrapper().getDataBuffer(), uv.getDataBuffer());
    }
}
