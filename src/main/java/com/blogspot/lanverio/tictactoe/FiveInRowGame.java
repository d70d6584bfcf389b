/*
 * Holds one five-in-a-row board and picks moves for the computer side. A turn calls makeMove to
 * place the mark of the side xTurn names, then checkWinner, which scans for a line and passes the
 * turn only when none is found. computeMove scores each empty cell by counting open and closed
 * runs of lengths two to six on a copied board, for the foe and for the side to move. Two later
 * passes can then override that pick: first a cell that builds fours or open threes, then a cell
 * that completes a five.
 */
package com.blogspot.lanverio.tictactoe;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Gomoku-style board: five or more equal marks in a row win. cells is row-major (index =
 * row*boardSize + col), with ' ' for empty and 'x'/'o' for marks.
 */
public class FiveInRowGame implements TicTacToeGame {
	/**
	 * Length boardSize*boardSize, fixed at construction.
	 */
	private char[] cells;
	
	/**
	 * True means 'x' is placed by the next makeMove and is the side computeMove plays for.
	 */
	public boolean xTurn = true;
	
	/**
	 * Static, so all instances share one size and the last constructed board sets it.
	 */
	static int boardSize;
	private boolean startsWithX=true;
	/**
	 * Filled by checkWinner with the indexes of the winning run; getWinCells hands out this same
	 * vector.
	 */
	private Vector<Integer> winCells = new Vector<Integer>();

	Random random = new Random();
	
	
	/**
	 * The static size is set before the array is sized, so from here on every instance reads n.
	 */
	FiveInRowGame(int n){
		boardSize=n;
		cells = new char[n*n];
		// reset fills the board with ' ' and sets xTurn from startsWithX, which is true until
		// setStartingPlayer is called.
		reset();
	}
	
	// cells outside the board read as '*'
	private char cellAt(char[] c, int i, int j){
		// Example for boardSize 15: cellAt(c, 0, 15) returns '*', while cellAt(c, 1, 0) reads
		// c[15].
		if ((i < 0) || (i >= boardSize) ||
		    (j < 0) || (j >= boardSize))
			return '*';
		else return c[i*boardSize+j];
	}

	/**
	 * A cell touching several marks is added once per neighbour, so it is proportionally more
	 * likely. Returns -1 when no such cell exists. symbol is not read.
	 */
	private int randomAdjacentMove(char symbol) {
		// Only the four orthogonal neighbours count. Example: a lone mark at index 112 of a 15
		// board gives candidates 111, 113, 97 and 127.
		Vector<Integer> possibleMoves = new Vector<Integer>();
		for (int i=0; i<boardSize; i++)
			for (int j=0; j<boardSize; j++)
				if (cellAt(cells, i, j) != ' ') {
					if ((j>0) && (cellAt(cells, i, j-1) == ' '))
						possibleMoves.add(boardSize*i+j-1);
					if ((j+1<boardSize) && (cellAt(cells, i, j+1) == ' '))
						possibleMoves.add(boardSize*i+j+1);
					if ((i>0) && (cellAt(cells, i-1, j) == ' '))
						possibleMoves.add(boardSize*(i-1)+j);
					if ((i+1<boardSize) && (cellAt(cells, i+1, j) == ' '))
						possibleMoves.add(boardSize*(i+1)+j);
				}
		// -1 tells computeMove to fall through to full scoring.
		return possibleMoves.size()>0?possibleMoves.get(random.nextInt(possibleMoves.size())):-1;
	}
	
	/**
	 * A wrapper, so that compareMoves can return null for a tie.
	 */
	private class MoveComparison {
		boolean better;
		MoveComparison(boolean better){
			this.better = better;
		}
	}
	
	// null when both evaluations are equal
	private MoveComparison compareMoves(
			HashMap<String, Integer> m, HashMap<String, Integer> best) {
		
		// Priority: fives (open and closed together), then open 4, 3, 2, then closed 4, 3, 2.
		// better is true only when m is strictly greater at the first differing key.
		int m5 = m.get("5o")+m.get("5c");
		// Example: m has 5o+5c = 0 and 4o = 1, while best has 0 fives and 4o = 0; the fives tie,
		// 4o differs, and better is true.
		int b5 = best.get("5o")+best.get("5c");
		if (m5!=b5)
			return new MoveComparison(!(m5<=b5));

		else if (m.get("4o") != best.get("4o"))
			return new MoveComparison(!(m.get("4o") <= best.get("4o")));
		
		else if (m.get("3o") != best.get("3o"))
			return new MoveComparison(!(m.get("3o") <= best.get("3o")));
		
		else if (m.get("2o") != best.get("2o"))
			return new MoveComparison(!(m.get("2o") <= best.get("2o")));
		
		else if (m.get("4c") != best.get("4c"))
			return new MoveComparison(!(m.get("4c") <= best.get("4c")));
		
		else if (m.get("3c") != best.get("3c"))
			return new MoveComparison(!(m.get("3c") <= best.get("3c")));
		
		else if (m.get("2c") != best.get("2c"))
			return new MoveComparison(!(m.get("2c") <= best.get("2c")));
		
		else 
			return null;
	}
	
	/**
	 * Cell k of the line is at (row + rowStep*k, col + colStep*k).
	 */
	private class WinLine{
		/**
		 * The parameters list the column step before the row step, while the fields list the row
		 * first.
		 */
		WinLine(int i, int j, int length, int colStep, int rowStep){
			this.row = i;
			this.col = j;
			this.length = length;
			this.colStep = colStep;
			this.rowStep = rowStep;
		}
		public int row;
		public int col;
		public int length;
		int colStep;
		int rowStep;
	}

	/**
	 * Scans row-major and returns the first run of five or more. Runs extend right, down,
	 * down-left and down-right. Each run stops at the edge because cellAt returns '*', which never
	 * equals a mark.
	 */
	private WinLine findWinLine(char[] c) {
		int linecount;
		for (int i=0; i<boardSize; i++)
		    for (int j=0; j<boardSize; j++) {
		    	if (cellAt(c, i, j) != ' ') {
		    		// A start with fewer than five cells to its right cannot begin a horizontal
		    		// five.
		    		if (j <= boardSize-5){
		    			// The loop needs no bound. Example: five x from (3,2) to (3,6) give
		    			// linecount 5, since (3,7) differs or reads '*'.
		    			for (linecount=1; cellAt(c, i, j)==cellAt(c, i, j+linecount); linecount++);
		    			if (linecount >= 5) return new WinLine(i, j, linecount, 1, 0); 
		    			
		    		}
		    		if (i <= boardSize-5){
		    			for (linecount=1; cellAt(c, i, j)==cellAt(c, i+linecount, j); linecount++);
		    			if (linecount >= 5) return new WinLine(i, j, linecount, 0, 1); 
		    			
		    			// A down-left run of five needs four columns to the left, so j must be at
		    			// least 4.
		    			if (j >= 4){
		    				for (linecount=1; cellAt(c, i, j)==cellAt(c, i+linecount, j-linecount); linecount++);
		    				if (linecount >= 5) return new WinLine(i, j, linecount, -1, 1); 
		    			}
		    			
		    			if (j <= boardSize-5){
		    				for (linecount=1; cellAt(c, i, j)==cellAt(c, i+linecount, j+linecount); linecount++);
		    				if (linecount >= 5) return new WinLine(i, j, linecount, 1, 1); 
		    			}
		    		    
		    		}
		    	}
		    }
		return null;
	}

	/**
	 * Maps "2o".."6o" and "2c".."6c" to the open and closed run counts of that length for symbol.
	 */
	private HashMap<String, Integer> evaluatePatterns(char[] c, char symbol) {
		// Example key: "3o" holds the number of open runs of exactly three.
		HashMap<String, Integer> results=new HashMap<String, Integer>();
		for (int i=2; i<=6; i++){
			HashMap<String, Integer> count = countRuns(c, i, symbol);
			results.put(new String((i)+"o"), count.get("opened"));
			results.put(new String((i)+"c"), count.get("closed"));
		}
		return results;
	}

	// counts runs of the given length, "opened" when empty on both ends, "closed" otherwise
	private HashMap<String, Integer> countRuns(char[] c, int linelength, char symbol) {
		int linecount;
		int opened=0;
		int closed=0;
		// Runs are tested from every cell, so the tail of a longer run also counts. For length 2,
		// the row "xxx " counts from its second cell as a closed two, because the cell before it
		// is a mark.
		for (int i=0; i<boardSize; i++)
		    for (int j=0; j<boardSize; j++)
		    	if (cellAt(c, i, j) == symbol) {
		    		// The start must leave room for linelength cells before the right edge.
		    		if (j <= (boardSize-linelength)){
		    			// The loop also stops one past linelength, so a longer run reaching past
		    			// this length ends with linecount = linelength+1 and is not counted. A run
		    			// is closed when either end is the edge ('*') or a mark.
		    			for (linecount=1; (cellAt(c, i, j)==cellAt(c, i, j+linecount) && (linecount<=linelength)); linecount++);
		    			if (linecount == linelength)
		    				if ((cellAt(c, i, j+linecount) == ' ') && (cellAt(c, i, j-1) == ' '))
		    					opened++;
		    				else 
		    					closed++;
		    		}
		    		if (i <= boardSize-linelength){
		    			for (linecount=1; (cellAt(c, i, j)==cellAt(c, i+linecount, j)) && (linecount<=linelength); linecount++);
		    			if (linecount == linelength)
		    				if ((cellAt(c, i+linecount, j) == ' ') && (cellAt(c, i-1, j) == ' '))
		    					opened++;
		    				else 
		    					closed++;
		    			
		    			// Down-left diagonal: the cell before the start is up-right at (i-1, j+1).
		    			if (j >= linelength-1){
		    				for (linecount=1; (cellAt(c, i, j)==cellAt(c, i+linecount, j-linecount) && (linecount<=linelength)); linecount++);
		    				if (linecount == linelength)
			    				if ((cellAt(c, i+linecount, j-linecount) == ' ') && (cellAt(c, i-1, j+1) == ' '))
			    					opened++;
			    				else 
			    					closed++;
		    			}
		    			
		    			// Down-right diagonal; the cell before the start is (i-1, j-1).
		    			if (j <= boardSize-linelength){
		    				for (linecount=1; (cellAt(c, i, j)==cellAt(c, i+linecount, j+linecount) && (linecount<=linelength)); linecount++);
		    				if (linecount == linelength)
			    				if ((cellAt(c, i+linecount, j+linecount) == ' ') && (cellAt(c, i-1, j-1) == ' '))
			    					opened++;
			    				else 
			    					closed++;
		    			}
		    		    
		    		}
		    	}
		HashMap<String, Integer> results=new HashMap<String, Integer>();
		results.put("opened", opened);
		results.put("closed", closed);
		return results;
	}
	
	/**
	 * Returns a copy, so candidate moves are scored without changing c.
	 */
	private char[] placeMove(char[] c, int i, char symbol){
		// The copy is sized from the static boardSize.
		char[] newBoard = new char[boardSize*boardSize];
		for (int k=0; k<(boardSize*boardSize); k++)
			newBoard[k]=c[k];
		newBoard[i]=symbol;
		return newBoard;
	}

	private boolean isBoardEmpty() {
		for (int i=0; i<boardSize; i++)
		    for (int j=0; j<boardSize; j++) {
		    	if (cellAt(cells, i, j) != ' ') 
		    		return false;
		    }
		return true;
	}

	private boolean isFull() {
		for (int i=0; i<boardSize; i++)
		    for (int j=0; j<boardSize; j++) {
		    	if (cellAt(cells, i, j) == ' ') return false;
		    }		
		return true;
	}

	@Override
	public int computeMove(int adjacentMoveChance) {
		char myMove;
		char foeMove;
		
		// myMove is the mark of the side xTurn names, the one about to move.
		if (xTurn){
			myMove = 'x';
			foeMove = 'o';
		} else {
			myMove = 'o';
			foeMove = 'x';
		}
		// For odd sizes this is the centre; 15 gives 112, which is row 7, column 7.
		if (isBoardEmpty())
			return boardSize*boardSize/2;
		// nextInt(100)+1 is 1..100, so a chance of 30 takes this branch about 30% of the time.
		if (adjacentMoveChance>0 && random.nextInt(100)+1 <= adjacentMoveChance){
			int move = randomAdjacentMove(myMove);
			if (move>=0)
				return move;
		}
		// Stays 0 only when there is no empty cell; a full board then returns 0 and the log below
		// fires.
		int move=0;
		HashMap<String, Integer> bestBlock = null, bestAtk = null;
		// Each empty cell is scored by the foe's patterns if the foe took it. The cell worth most
		// to the foe is kept. Ties fall back to our own attack score there.
		for (int i=0; i<boardSize*boardSize; i++){
			if (cells[i]==' '){
				HashMap<String, Integer> blockResult = evaluatePatterns(placeMove(cells, i, foeMove), foeMove);
				if (bestBlock == null){
					// The seed's attack score is kept, because a later tie on block scores is
					// settled against it.
					bestAtk = evaluatePatterns(placeMove(cells, i, myMove), myMove);
					bestBlock = blockResult;
					move = i;
				} else { 
					MoveComparison comparison = compareMoves(blockResult, bestBlock);
					
					
					if (comparison == null){
						HashMap<String, Integer> attackResult = evaluatePatterns(placeMove(cells, i, myMove), myMove);
						// When both block and attack scores tie, the earlier, lower index is kept.
						comparison = compareMoves(attackResult, bestAtk);
						if ((comparison!=null) && (comparison.better)){
							move = i;
							bestAtk = attackResult;
						}
					} else 
					if (comparison.better){
						move = i;
						bestBlock = blockResult;
						bestAtk = evaluatePatterns(placeMove(cells, i, myMove), myMove);
					}
				}
			}
		}
		
		//double the fours trick
		if ((bestBlock!=null) && (bestBlock.get("5o")+bestBlock.get("5c")==0)){
			// Runs only when no foe placement makes a five. Later matching cells overwrite move. A
			// new open four takes the cell at once.
			HashMap<String, Integer> threes = countRuns(cells, 3, myMove);
			// Baselines on the current board; each candidate counts only the increase over them.
			HashMap<String, Integer> fours = countRuns(cells, 4, myMove);
			for (int i=0; i<(boardSize*boardSize); i++)
				if (cells[i]==' '){//empty cell
					char[] newPos = placeMove(cells, i, myMove);
					// Example: if placing at i turns our closed fours from 0 into 1, move becomes
					// i unless a later cell also qualifies.
					if (bestBlock.get("4o")==0){//foe has no opened lines 4 length
						if ((countRuns(newPos, 4, myMove).get("closed")-fours.get("closed"))>0) move=i; //some closed fours obtained
						if ((countRuns(newPos, 3, myMove).get("opened")-threes.get("opened"))>0) move=i; //some opened threes obtained
					}
					// The count is redone on the same copy; an open four of ours ends the scan at
					// this cell.
					if  (countRuns(newPos, 4, myMove).get("opened")>0){//the position maybe unstoppable
						move=i;
						break;
					}
						
				}						
		}
		//five extension
		for (int i=0; i<boardSize*boardSize; i++)
			if (cells[i]==' '){
				// A cell that completes our own five overrides every earlier choice.
				HashMap<String, Integer> fives = countRuns(placeMove(cells, i, myMove), 5, myMove);
				if (fives.get("opened")+fives.get("closed")>0){
					move=i;
					break;
				}
			}
		
		// This only logs; the index is still returned.
		if (cells[move]!=' ') Log.d("GoogleApiClient", "superposition! = "+move+" = "+cells[move]);
		
		return move;
	}

	@Override
	public GameResult checkWinner(boolean forceUndo) {
		
		// Logs the mark whose move is being checked.
		Log.d("GoogleApiClient", "checkWinner() last_move="+(xTurn?'x':'o'));
        WinLine line = findWinLine(cells);
        // The turn passes only when there is no win and forceUndo is false, so after a win xTurn
        // still names the winner.
        if (line==null){
	    	if (!forceUndo) xTurn=!xTurn;
	    	
        	if (!isFull())
        		return GameResult.UNFINISHED;
        	else 
        		return GameResult.DRAW;
        } else {
        	// winCells is emptied only by reset, so each call that finds a win appends the line
        	// again.
        	for (int i=0; i<line.length; i++){
        		// Example: WinLine(2, 3, 5, 1, 0) on a 15 board adds indexes 33 to 37.
        		winCells.add(boardSize*(line.row+line.rowStep*i)+line.col+line.colStep*i);
        		}
        	return GameResult.WIN;
        }
	}



	@Override
	public void reset() {
		for (int i=0; i<boardSize*boardSize; i++)
			cells[i] = ' ';
		// Restores the side chosen by setStartingPlayer, or 'x' if it was never called.
		xTurn = startsWithX;
		winCells.clear();
	}

	

	@Override
	public Vector<Integer> getWinCells() {
		return winCells;
	}

	@Override
	public void makeMove(int pos) {
		Log.d("GoogleApiClient", "setBoard(int pos)");
		Log.d("GoogleApiClient", "pos="+pos+" last_move="+xTurn);
		// An occupied pos is ignored. The turn is not switched here; checkWinner switches it.
		if (cells[pos] == ' '){
			HashMap<String, Integer> map = evaluatePatterns(placeMove(cells, pos, xTurn?'x':'o'), xTurn?'x':'o');
			String st = "";
			for (Map.Entry<String, Integer> entry : map.entrySet()) {
				st+=entry.getKey()+":"+entry.getValue()+", ";
			}
			
			// The mark comes from xTurn, so two makeMove calls with no checkWinner between them
			// place the same mark twice.
			cells[pos] = xTurn?'x':'o';
		}
	}
	


	@Override
	public void setStartingPlayer(boolean who) {
		xTurn = who;
		// This also becomes the side to move after each reset.
		startsWithX = who;
	}
	
	
}
