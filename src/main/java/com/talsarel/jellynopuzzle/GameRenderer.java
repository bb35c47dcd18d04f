/*
 * Draws each frame on the GL thread, the background board first and then the session's jellies on
 * top, under an orthographic projection sized to the surface in pixels. Textures for both are
 * loaded when the surface is created, and the clear color comes from the session's jelly color.
 */
package com.talsarel.jellynopuzzle;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GameRenderer implements GLSurfaceView.Renderer {		
		GameSession level;
	   	private Context context;
	   	BoardRenderer background;
	   	int frameCount = 0;
	   	
		// Constructor. Save the context.
		public GameRenderer(Context context, GameSession level) {
			this.context = context;
			this.level = level;
			background = new BoardRenderer(level);
		}
		
		@Override
		public void onDrawFrame (GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity(); // Reset the model-view matrix
			// Places drawing at depth 1, inside the 1 to 10 range that glOrthof sets in
			// onSurfaceChanged.
			gl.glTranslatef(0, 0, -1); // Translate into the screen
			
			background.draw(gl);
			if(level != null)level.drawJellies(gl);
		}

		@Override
		public void onSurfaceChanged (GL10 gl, int w, int h) {
			gl.glViewport(0, 0, w, h);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			// The projection set next maps x from 0 to w and y from h to 0. This puts the origin
			// at the top-left corner, with y growing downward at one unit per pixel.
			gl.glLoadIdentity();
			
			// Utilize the whole screen
			gl.glOrthof(0,w,h,0,1,10);

			background.setSize(w, h);
		}

		@Override
		public void onSurfaceCreated (GL10 gl, EGLConfig config) {
			try
			{
				background.loadTexture(gl, context, GameView.bitmaps);
			} catch(Exception e) {
				// A failed background load only sets needsRebuild, and the level textures below
				// still load.
				background.needsRebuild = true;
			}
			level.loadTextures(gl,context,GameView.bitmaps);

			// Dithering turned off
			gl.glDisable(GL10.GL_DITHER);

			// Fastest perspective correction
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

			// GL takes color channels as floats from 0 to 1, so each 0–255 channel is divided by
			// 255.
			gl.glClearColor(Color.red(level.jellyColor)/ 255f, Color.green(level.jellyColor)/ 255f, Color.blue(level.jellyColor)/ 255f, Color.alpha(level.jellyColor)/255f);

			// Smooth shading
			gl.glShadeModel(GL10.GL_SMOOTH);
		}
	}
