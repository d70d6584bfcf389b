/*
 * Wraps a GLSurfaceView for its width and height and holds a GL10 handle, which getGl returns as
 * null until setGl runs.
 */
package com.blogspot.lanverio.tictactoe;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class GlContext {
	GL10 gl;
	GLSurfaceView view;
	
	 GlContext(GLSurfaceView view){
		this.view = view;
	}

	public GL10 getGl() {
		return gl;
	}

	void setGl(GL10 gl) {
		this.gl = gl;
	}
	
	public int getHeight(){
		return view.getHeight();
	}
	
	public int getWidth(){
		return view.getWidth();
	}
}
