package com.blogspot.lanverio.tictactoe;

/**
 * A screen with per-frame update and draw, plus resume, pause and dispose hooks.
 */
public abstract class Scene {
	protected final SceneHost host;
	
	public Scene(SceneHost host){
		this.host = host;
	}
	
	public abstract void update(float deltaTime);
	public abstract void draw(float deltaTime);
	public abstract void dispose();
	public abstract void pause();
	public abstract void resume();
}
