/*
 * Tic-tac-toe engine contract covering moves, computed moves, result checks, winning cells and
 * resetting.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.Vector;

interface TicTacToeGame {
	 public int computeMove(int chance);
	 public GameResult checkWinner(boolean forceUndo);
	 public void reset();
	 Vector<Integer> getWinCells();
	 public void makeMove(int pos);
	 public void setStartingPlayer(boolean who);
	 
 enum GameResult {WIN, DRAW, UNFINISHED};

}
