/*
 * Shows the remote screen on an OpenGL ES surface whose drawing is done by NativeCompress, with
 * the remote mouse cursor shown as a separate ImageView. Frames are drawn only on request, so
 * observer updates, image changes, zoom changes and invalidations all call requestRender. Each
 * frame reads the view size and the session's requested resolution, recomputes viewport when
 * either changed, derives from zoomState the visible image rectangle and the screen offset, and
 * passes scale and offset to the native step. drawRect is then reused to place the cursor bitmap,
 * whose view is updated on the main thread.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnevan.corelib.logging.Logging;
import com.ixnevan.teamviewerlib.NativeCompress;

import java.util.Observable;
import java.util.Observer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class SessionContentViewGL extends GLSurfaceView implements Observer,ImageViewCallback {
    /**
     * Cursor view; its matrix is fixed at scale 1, so the bitmap shows at its own pixel size.
     * resetView sets it to null.
     */
    ImageView imageView;
    /**
     * Position and size of the cursor view, filled in by updateMouseCursor; it starts at zero
     * size.
     */
    RelativeLayout.LayoutParams imageLayoutParams;

    public SessionContentViewGL(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // GLSurfaceView requires the context factory and config chooser before setRenderer; the
        // chooser asks for 8-bit red, green and blue with no alpha, depth or stencil.
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser(8, 8, 8, 0, 0, 0));
        setRenderer(new SessionRenderer());
        // onDrawFrame runs only after requestRender, so each state change in this class ends in a
        // requestRender call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        imageView = new ImageView(context);
        Matrix matrix = imageView.getImageMatrix();
        matrix.setScale(1.0f, 1.0f, 0.0f, 0.0f);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(matrix);
        imageLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        imageLayoutParams.width = 0;
        imageLayoutParams.height = 0;

        requestRender();
    }

    /**
     * GLSurfaceView runs these callbacks on its own rendering thread, not the UI thread.
     */
    class SessionRenderer implements GLSurfaceView.Renderer {
        private SessionRenderer() {
        }

        public void onDrawFrame(GL10 gl) {
            Rect visibleRecttmp = new Rect();
            getDrawingRect(visibleRecttmp);
            // View size and requested resolution are refreshed every frame; the scale is
            // recomputed and observers told only when either of them changed.
            viewSize.setDimensions(visibleRecttmp.width(), visibleRecttmp.height());

            final Session session = SessionManager.getCurrentSession();
            if (session != null)
            {
                final RemoteSettings remoteSettings = session.getRemoteControl();
                if (remoteSettings != null)
                {
                    DisplayMode resolution = remoteSettings.getRequestedResolution();
                    imageSize.setDimensions(resolution.width, resolution.height);
                }
            }


            if (viewSize.hasChanged() || imageSize.hasChanged()) {
                viewport.updateScale(viewSize.getWidth(), viewSize.getHeight(), imageSize.getWidth(), imageSize.getHeight());
                viewSize.notifyObservers();
                imageSize.notifyObservers();
                viewport.notifyObservers();
            }

            // Without a zoom state nothing is drawn, which is the case after resetView until
            // setZoomState is called again.
            if (zoomState != null) {
                float normalized =  viewport.getScale();
                float zoom = zoomState.getZoom();
                float panY = zoomState.getRotation();

                // scaleX and scaleY convert image pixels to view pixels, using per-axis factors
                // that zoomInLimit and zoomOutLimit derive from the normalized viewport scale.
                float scaleX = zoomState.zoomInLimit(normalized) * viewSize.getWidth() / imageSize.getWidth();
                float scaleY = zoomState.zoomOutLimit(normalized) * viewSize.getHeight() / imageSize.getHeight();
                // The getZoom value acts as the horizontal centre as a fraction of the image width
                // and the getRotation value as the vertical one; the rectangle reaches half the
                // view, in image pixels, to each side. Example: image 2000 wide, view 1000, scaleX
                // 0.5, zoom 0.5 give left 1000 - 1000 = 0 and right 0 + 2000 = 2000.
                visibleRect.left = (int) ((imageSize.getWidth() * zoom) - (viewSize.getWidth() / (2f * scaleX)));
                visibleRect.top = (int) ((imageSize.getHeight() * panY) - (viewSize.getHeight() / (2f * scaleY)));
                visibleRect.right = (int) (visibleRect.left + viewSize.getWidth() / scaleX);
                visibleRect.bottom = (int) (visibleRect.top + viewSize.getHeight() / scaleY);
                // drawRect is the visible rectangle negated and scaled to view pixels, so its
                // top-left is where the image origin lands on screen; visible left 100 with scaleX
                // 2 puts the image at x = -200.
                drawRect.left = (int) ((visibleRect.left * (scaleX) * (-1)));
                drawRect.top = (int) ((visibleRect.top * (scaleY) * (-1)));
                drawRect.right = (int) ((visibleRect.right  * (scaleX) * (-1)));
                drawRect.bottom = (int) ((visibleRect.bottom  * (scaleY) * (-1)));

                // The cursor is drawn only when the session has a mouse controller reporting the
                // cursor visible.
                boolean drawMouse = false;
                final MeetingSession session1 = (MeetingSession) SessionManager.getCurrentSession();
                if (session1 != null) {
                    final MouseController mouseController = session1.getMouseController();
                    if(mouseController != null) {
                        mousePosition = mouseController.getPosition();
                        if (mouseController.isCursorVisible()) {
                            drawMouse = true;
                        }
                    }
                } else {
                    Logging.error("SessionContentViewOpenGL", "onDraw: TeamViewerSession is null");
                }


                // Clamping to the image happens after drawRect was derived, so the native step
                // gets the unclamped offset while updateMouseCursor sees the clamped rectangle.
                if (visibleRect.left < 0) {
                    visibleRect.left = 0;
                    mousePosition.x = (int) (mousePosition.x + (visibleRect.left * (scaleX)));
                }
                if (visibleRect.right > imageSize.getWidth()) {
                    visibleRect.right = imageSize.getWidth();
                }
                if (visibleRect.top < 0) {
                    visibleRect.top = 0;
                    mousePosition.y = (int) (mousePosition.y + (visibleRect.top * (scaleY)));
                }
                if (visibleRect.bottom > imageSize.getHeight()) {
                    visibleRect.bottom = imageSize.getHeight();
                }

                // Both axes use one scale, so the image keeps its aspect ratio; the smaller is
                // taken, e.g. scaleX 0.5 and scaleY 0.4 give 0.4.
                final float viewportZoom = Math.min(scaleX, scaleY);

                NativeCompress.OpenGLStep(viewportZoom, viewportZoom, drawRect.left, drawRect.top);

                // updateMouseCursor overwrites drawRect, so it runs only after the native step has
                // been given the offset.
                if (drawMouse) {
                    updateMouseCursor(viewportZoom);
                }
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            NativeCompress.OpenGLSurfaceChanged(width, height);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            final int[] max_size = new int[1];
            // The device's GL_MAX_TEXTURE_SIZE is stored in LocalConstraints, and a warning is
            // shown when the current remote resolution is not accepted by it.
            gl.glGetIntegerv(gl.GL_MAX_TEXTURE_SIZE, max_size, 0);
            final LocalConstraints localConstraints = LocalConstraints.getInstance();
            localConstraints.setMaxTextureSize(max_size[0]);
            if (!localConstraints.isTextureSizeSupported(imageSize.getWidth(), imageSize.getHeight())) {
                final MeetingSession session = (MeetingSession) SessionManager.getCurrentSession();
                if (session != null) {
                    session.showMaxTextureSizeWarning();
                } else {
                    Logging.error("SessionContentViewOpenGL", "onSurfaceCreated: SessionMeeting is null");
                }
            }

            NativeCompress.OpenGLSurfaceCreated();
        }
    }

    /**
     * The mouse position is made relative to the visible rectangle's corner and scaled by the
     * viewport zoom; in every branch a positive drawRect offset gets that scaled position added,
     * otherwise the scaled position alone is used. Example: mouse x 600, visible left 200, zoom
     * 0.5 give 200; drawRect.left 50 yields 250, -100 yields 200.
     */
    private void updateMouseCursor(float value) {
        int mouseX = mousePosition.x - Math.abs(visibleRect.left);
        int mouseY = mousePosition.y - Math.abs(visibleRect.top);

        if ((imageSize.getWidth() * value) < viewSize.getWidth() && drawRect.left > 0) {
            drawRect.left = drawRect.left + (int) (mouseX * value);
        } else if ((imageSize.getWidth() * value) < viewSize.getWidth()) {
            drawRect.left = (int) (mouseX * value);
        } else {
            if (drawRect.left > 0) {
                drawRect.left = drawRect.left + (int) (mouseX * value);
            } else {
                drawRect.left = (int) (mouseX * value);
            }
        }

        if ((imageSize.getHeight() * value) < viewSize.getHeight() && drawRect.top > 0) {
            drawRect.top = drawRect.top + (int) (mouseY * value);
        } else if ((imageSize.getHeight() * value) < viewSize.getHeight()) {
            drawRect.top = (int) (mouseY * value);
        } else {
            if (drawRect.top > 0) {
                drawRect.top = drawRect.top + (int) (mouseY * value);
            } else {
                drawRect.top = (int) (mouseY * value);
            }
        }

        final MeetingSession session = (MeetingSession) SessionManager.getCurrentSession();
        if (session != null) {
            final MouseController mouseController = session.getMouseController();
            if (mouseController != null) {
                Bitmap bitmap = mouseController.getBitmap();
                if (bitmap != null) {
                    // Subtracting the hotspot puts the bitmap's hotspot pixel, not its corner, on
                    // the mouse position; right and bottom then follow from the bitmap size.
                    Point hotspot = mouseController.getHotspot();
                    drawRect.left = drawRect.left - hotspot.x;
                    drawRect.top = drawRect.top - hotspot.y;

                    drawRect.right = drawRect.left + bitmap.getWidth();
                    drawRect.bottom = drawRect.top + bitmap.getHeight();

                    imageLayoutParams.leftMargin = drawRect.left;
                    imageLayoutParams.topMargin = drawRect.top;
                    imageLayoutParams.width = bitmap.getWidth();
                    imageLayoutParams.height = bitmap.getHeight();

                    // Android views may only be changed on the main thread, so the cursor update
                    // is dispatched there as an ImageUpdateTask instead of touching imageView from
                    // the GL thread.
                    final ImageUpdateTask task = new ImageUpdateTask(this, bitmap);
                    DispatchTarget.MAIN.dispatch(task);
                } else {
                    Logging.error("SessionContentViewOpenGL", "onDraw: no mouse bitmap found");
                }
            } else {
                Logging.error("SessionContentViewOpenGL", "onDraw: mouse is null");
            }
        }
    }

    /**
     * Builds the context from an attribute list pairing contextClientVersion with 2 and ending
     * with EGL_NONE, checking EGL errors before and after creation.
     */
    static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int contextClientVersion = 0x3098;

        private ContextFactory() {
        }

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            Logging.debug("SessionContentViewOpenGL", "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = {contextClientVersion, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Logs every code eglGetError returns until it gives EGL_SUCCESS, prefixed with the step it
     * follows.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Logging.error("SessionContentViewOpenGL", String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    /**
     * The attribute list asks for at least 4 bits per colour channel and EGL_OPENGL_ES2_BIT
     * rendering; among the matches, the first with exactly the constructor's colour and alpha
     * sizes and at least its depth and stencil sizes wins.
     */
    static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        static private int EGL_OPENGL_ES2_BIT = 4;
        static private int[] s_configAttribs2 =
                {
                        EGL10.EGL_RED_SIZE, 4,
                        EGL10.EGL_GREEN_SIZE, 4,
                        EGL10.EGL_BLUE_SIZE, 4,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_NONE
                };

        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
        }

        /**
         * eglChooseConfig runs twice: first without an array to count the matches, then with an
         * array of that size to fetch them; no match throws IllegalArgumentException.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, s_configAttribs2, null, 0,
                    num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException(
                        "No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs,
                    num_config);
            return chooseBestConfig(egl, display, configs);
        }

        public EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display,
                                          EGLConfig[] configs) {
            // Without an exact match the first config EGL returned is used; with sizes 8, 8, 8, 0
            // a config that has 8-bit alpha is skipped.
            EGLConfig result = configs[0];
            for (EGLConfig config : configs) {
                int d = getConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= mDepthSize) && (s >= mStencilSize)) {
                    int r = getConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == mRedSize) && (g == mGreenSize)
                            && (b == mBlueSize) && (a == mAlphaSize)) {
                        return config;
                    }
                }
            }
            return result;
        }

        private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                                    EGLConfig config, int attribute, int defaultValue) {

            // A failed query returns defaultValue, which is 0 at every call here, so it still
            // meets the zero depth and stencil minimums.
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }

        private int[] mValue = new int[1];
        // Subclasses can adjust these values:
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
    }

    private ZoomState zoomState;
    /**
     * Part of the image shown, in image pixels, recomputed each frame.
     */
    private final Rect visibleRect = new Rect();
    /**
     * Image origin offset in view pixels during a frame, then the cursor bitmap's rectangle after
     * updateMouseCursor.
     */
    private final Rect drawRect = new Rect();
    private final ScaleModel viewport = new ScaleModel();
    private final ScaleAdapter viewSize = new ScaleAdapter();
    private final BaseDialogStub imageSize = new BaseDialogStub();
    private Point mousePosition = new Point(0, 0);

    @Override
    public void update(Observable observable, Object data) {
        requestRender();
    }

    @Override
    public void setImage(Bitmap bitmap) {
        requestRender();
    }

    /**
     * After this getImageView returns null and frames draw nothing until a new zoom state is set.
     */
    @Override
    public void resetView() {
        if (zoomState != null) {
            zoomState.deleteObserver(this);
        }
        zoomState = null;
        imageView = null;
    }

    /**
     * Moves observation from the old zoom state to the new one; the argument must not be null,
     * since addObserver is called on it.
     */
    @Override
    public void setZoomState(ZoomState zoomState) {
        if (this.zoomState != null) {
            this.zoomState.deleteObserver(this);
        }
        this.zoomState = zoomState;
        this.zoomState.addObserver(this);
        requestRender();
    }

    @Override
    public ScaleModel getViewport() {
        return viewport;
    }

    @Override
    public ScaleAdapter getViewSize() {
        return viewSize;
    }

    @Override
    public BaseDialogStub getImageSize() {
        return imageSize;
    }

    /**
     * The rectangle is ignored; the whole frame is redrawn.
     */
    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        requestRender();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int viewWidth = right - left;
        int viewHeight = bottom - top;

        final Session session = SessionManager.getCurrentSession();
        if (session != null) {
            final RemoteSettings remoteSettings = session.getRemoteControl();
            if (remoteSettings != null) {
                DisplayMode resolution = remoteSettings.getRequestedResolution();
                imageSize.setDimensions(resolution.width, resolution.height);
            }
        }

        viewSize.setDimensions(viewWidth, viewHeight);
        // Runs on the UI thread; viewSize and viewport observers are notified here, imageSize
        // observers only from onDrawFrame.
        viewport.updateScale(viewWidth, viewHeight, imageSize.getWidth(), imageSize.getHeight());
        viewSize.notifyObservers();
        viewport.notifyObservers();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public RelativeLayout.LayoutParams getImageLayoutParams() {
        return imageLayoutParams;
    }
}
