/*
 * Base for scenes that need the host activity and its GL context, both fixed when the screen is
 * built.
 */
package com.blogspot.lanverio.tictactoe;

public abstract class Screen extends Scene{
	protected final GlContext context;
	protected final BaseGameActivity game;
	public Screen(SceneHost host){
		super(host);
		// The host must be a BaseGameActivity, or this cast throws ClassCastException.
		this.game = (BaseGameActivity) host;
		this.context = this.game.getGlContext();
	}
}
