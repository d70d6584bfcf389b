/*
 * Lets scenes switch the active scene and read touch input.
 */
package com.blogspot.lanverio.tictactoe;

public interface SceneHost {
	void setScene(Scene scene);
	Scene getStartScene();
	InputSource getInput();
}
