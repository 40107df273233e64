/*
 * Stand-in for the app's OpenGL ES YUV renderer (it needs a GL context, which the host has not):
 * it keeps the view state the player's gestures change and the last frame, and once the
 * GLSurfaceView is attached to a window it reports the surface as created by calling
 * Fun_RealPlayerOpenGL.instance.glViewCreated(textureId) on the main thread, which starts the player.
 */
package com.views.opengl.yuv;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.views.opengl.Fun_RealPlayerOpenGL;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
	private static int textures = 0;

	public float scaleBase = 0.13f, xAngle = 0, yAngle = 0, scaleX = 1f, scaleY = 1f, scaleInitX = 1f, scaleInitY = 1f,
			mAngleX = 0, mAngleY = 0;
	// 1: the 180° picture is shown whole (unwrapped), 0: a zoomable part of it
	public int _is180Open = 0;

	private final GLSurfaceView view;
	private boolean created = false;
	// the last frame
	private ByteBuffer y, u, v;
	private int width, height;

	public GLFrameRenderer(GLSurfaceView view) {
		this.view = view;
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				surfaceCreated();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
	}

	/** Tells the player once that the surface exists, with a texture id of its own. */
	private void surfaceCreated() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Fun_RealPlayerOpenGL p = Fun_RealPlayerOpenGL.instance;
				if (!created && p != null && p.renderer == GLFrameRenderer.this) {
					created = true;
					p.glViewCreated(++textures);
				}
			}
		});
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// nothing to draw into without GL; the frame is kept by updateFrame
	}

	public synchronized void updateFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int w, int h) {
		this.y = y;
		this.u = u;
		this.v = v;
		width = w;
		height = h;
		view.requestRender();
	}

	/** A new projection (whole 180° picture or a part of it) starts centred. */
	public void changeMatrix() {
		mAngleX = 0;
		mAngleY = 0;
	}

	public void wheelEvent(float delta) {
		// the zoom itself is kept in scaleX/scaleY by the player; without GL there is no field of view to change
	}

	public synchronized void clear() {
		y = u = v = null;
		width = height = 0;
	}
}
