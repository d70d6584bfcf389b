/*
 * Keeps a square board as a row-major char array of 'x', 'o' and ' ' and plays tic-tac-toe on it.
 * makeMove places the current side's marker and checkWinner should follow: it finds any run of
 * three or more equal markers across, down or on either diagonal, records those cells, or else
 * hands the turn over. computeMove tries each empty cell, scores the lines each side would then
 * hold, and layers a few preferences on that ranking. boardSize is static, so all instances share
 * the size set by the latest constructor.
 */
package com.blogspot.lanverio.tictactoe;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class TicTacToeBoard implements TicTacToeGame {
    /**
     * Read by every method for bounds and indexing; a board of another size built later changes it
     * for this one too.
     */
    static int boardSize;

    /**
     * Side whose marker makeMove places next; checkWinner flips it unless the move won or the game
     * is resumed.
     */
    public boolean xTurn = true;
    private boolean startsWithX = true;
    private char[] cells;
    /**
     * Indices of the winning run, appended by checkWinner and emptied only by reset.
     */
    private Vector<Integer> winCells = new Vector<>();

    Random random = new Random();

    TicTacToeBoard(int size) {
        boardSize = size;
        cells = new char[boardSize * boardSize];
        reset();
    }

    /**
     * Off-board coordinates give '*', which never equals a marker or ' ', so run scans stop at the
     * edge and a run touching the edge counts as closed.
     */
    private char cellAt(char[] cells, int row, int col) {
        if (row >= 0 && row < boardSize) {
            if (col >= 0 && col < boardSize) {
                return cells[row * boardSize + col];
            }
        }

        return '*'; // overflow
    }

    /**
     * Collects each empty cell directly left, right, above or below an occupied one; a cell next
     * to several markers is added once per neighbour, so it is proportionally more likely to be
     * drawn. Returns -1 when no such cell exists.
     */
    private int pickAdjacentMove(char marker) {
        Vector<Integer> moves = new Vector<>();
        for (int row = 0; row < boardSize; ++row) {
            for (int col = 0; col < boardSize; ++col) {
                if (cellAt(cells, row, col) == ' ')
                    continue;
                if (col > 0 && cellAt(cells, row, col - 1) == ' ')
                    moves.add(row * boardSize + col - 1);
                if (col + 1 < boardSize && cellAt(cells, row, col + 1) == ' ')
                    moves.add(row * boardSize + col + 1);
                if (row > 0 && cellAt(cells, row - 1, col) == ' ')
                    moves.add((row - 1) * boardSize + col);
                if (row + 1 < boardSize && cellAt(cells, row + 1, col) == ' ')
                    moves.add((row + 1) * boardSize + col);
            }
        }

        if (moves.size() > 0)
            return moves.get(random.nextInt(moves.size()));

        return -1;
    }

    /**
     * Lets compareScores return null for a tie, which a plain boolean could not express.
     */
    private class ScoreComparison {
        boolean better;

        ScoreComparison(boolean better) {
            this.better = better;
        }
    }

    /**
     * Ranks by opponent open threes, then closed fours and threes, which also win, then open and
     * closed twos. Returns null when all five counts match, and callers treat that as a tie.
     */
    private ScoreComparison compareScores(HashMap<String, Integer> thisScore, HashMap<String, Integer> bestScore) {
        if (thisScore.get("3o") != bestScore.get("3o")) {
            return new ScoreComparison(thisScore.get("3o") > bestScore.get("3o"));
        } else if (thisScore.get("4c") != bestScore.get("4c")) {
            return new ScoreComparison(thisScore.get("4c") > bestScore.get("4c"));
        } else if (thisScore.get("3c") != bestScore.get("3c")) {
            return new ScoreComparison(thisScore.get("3c") > bestScore.get("3c"));
        } else if (thisScore.get("2o") != bestScore.get("2o")) {
            return new ScoreComparison(thisScore.get("2o") > bestScore.get("2o"));
        } else if (thisScore.get("2c") != bestScore.get("2c")) {
            return new ScoreComparison(thisScore.get("2c") > bestScore.get("2c"));
        }

        return null;
    }

    /**
     * A run found by findWinLine: its first cell, how many equal markers it holds, and the column
     * and row change from one cell to the next.
     */
    private class WinLine {
        int row;
        int col;
        int length;
        int colStep;
        int rowStep;

        WinLine(int r, int c, int l, int cs, int rs) {
            row = r;
            col = c;
            length = l;
            colStep = cs;
            rowStep = rs;
        }
    }

    /**
     * Scans row-major and, from each occupied cell, counts equal markers rightward, downward,
     * down-left and down-right until a different char or the edge; the first count of three or
     * more is returned with its full length, e.g. x in columns 1 to 4 of a 5-wide row gives length
     * 4 from column 1. Null means no run of three.
     */
    private WinLine findWinLine(char[] cells) {
        for (int row = 0; row < boardSize; ++row) {
            for (int col = 0; col < boardSize; ++col) {
                if (cellAt(cells, row, col) == ' ') {
                    continue;
                }

                // Starts too near the edge to fit three cells are skipped; the down-left check
                // needs col >= 2 for the same reason.
                if (col <= boardSize - 3) {
                    int length = 1;
                    while (cellAt(cells, row, col) == cellAt(cells, row, col + length)) {
                        ++length;
                    }
                    if (length >= 3) {
                        return new WinLine(row, col, length, 1, 0);
                    }
                }

                if (row <= boardSize - 3) {
                    int length = 1;
                    while (cellAt(cells, row, col) == cellAt(cells, row + length, col)) {
                        ++length;
                    }
                    if (length >= 3) {
                        return new WinLine(row, col, length, 0, 1);
                    }

                    if (col >= 2) {
                        length = 1;
                        while (cellAt(cells, row, col) == cellAt(cells, row + length, col - length)) {
                            ++length;
                        }
                        if (length >= 3) {
                            return new WinLine(row, col, length, -1, 1);
                        }
                    }

                    if (col <= boardSize - 3) {
                        length = 1;
                        while (cellAt(cells, row, col) == cellAt(cells, row + length, col + length)) {
                            ++length;
                        }
                        if (length >= 3) {
                            return new WinLine(row, col, length, 1, 1);
                        }
                    }
                } // boardSize
            } // col
        } // row

        return null;
    }

    /**
     * Produces keys "2o", "2c" up to "6o", "6c", each the open or closed count countLines reports
     * for that exact length.
     */
    private HashMap<String, Integer> countLinesByLength(char[] cells, char playersMarker) {
        HashMap<String, Integer> scoreTable = new HashMap<>();
        for (int len = 2; len <= 6; ++len) {
            HashMap<String, Integer> lineStats = countLines(cells, len, playersMarker);
            scoreTable.put(len + "o", lineStats.get("opened"));
            scoreTable.put(len + "c", lineStats.get("closed"));
        }

        return scoreTable;
    }

    /**
     * Measures each run of the marker forward in four directions; the loop stops at a different
     * char or once len passes length, and only a run of exactly length from that start is counted.
     * It is open when the cells just before the start and just after the end are both empty,
     * closed otherwise, including at the edge. E.g. on a 3-wide board with row 1 "xx " and length
     * 2, the run from column 0 ends at an empty cell but starts at the edge, so it is closed.
     */
    private HashMap<String, Integer> countLines(char[] cells, int length, char playersMarker) {
        int numClosed = 0;
        int numOpen = 0;

        for (int row = 0; row < boardSize; ++row) {
            for (int col = 0; col < boardSize; ++col) {
                if (cellAt(cells, row, col) != playersMarker) {
                    continue;
                }

                if (col <= boardSize - length) {
                    int len = 1;
                    // From a cell inside a longer run the forward count can still equal length, so
                    // that tail is counted too, always as closed because the cell before it holds
                    // the same marker.
                    while (cellAt(cells, row, col) == cellAt(cells, row, col + len) && len <= length) {
                        ++len;
                    }
                    if (len == length) {
                        if (cellAt(cells, row, col + len) == ' ' && cellAt(cells, row, col - 1) == ' ')
                            ++numOpen;
                        else
                            ++numClosed;
                    }
                } // col

                if (row <= boardSize - length) {
                    int len = 1;
                    while (cellAt(cells, row, col) == cellAt(cells, row + len, col) && len <= length) {
                        ++len;
                    }
                    if (len == length) {
                        if (cellAt(cells, row + len, col) == ' ' && cellAt(cells, row - 1, col) == ' ')
                            ++numOpen;
                        else
                            ++numClosed;
                    }

                    // Down-left needs length - 1 columns to its left; its open test looks one step
                    // up-right of the start.
                    if (col >= length - 1) {
                        len = 1;
                        while (cellAt(cells, row, col) == cellAt(cells, row + len, col - len) && len <= length) {
                            ++len;
                        }
                        if (len == length) {
                            if (cellAt(cells, row + len, col - len) == ' ' && cellAt(cells, row - 1, col + 1) == ' ')
                                ++numOpen;
                            else
                                ++numClosed;
                        }
                    }

                    if (col <= boardSize - length) {
                        len = 1;
                        while (cellAt(cells, row, col) == cellAt(cells, row + len, col + len) && len <= length) {
                            ++len;
                        }
                        if (len == length) {
                            if (cellAt(cells, row + len, col + len) == ' ' && cellAt(cells, row - 1, col - 1) == ' ')
                                ++numOpen;
                            else
                                ++numClosed;
                        }
                    }
                } // row
            } // col
        } // row

        HashMap<String, Integer> result = new HashMap<>();
        result.put("opened", numOpen);
        result.put("closed", numClosed);
        return result;
    }

    /**
     * Works on a copy so candidate moves can be scored without touching the live board.
     */
    private char[] withMove(char[] initialCells, int pos, char marker) {
        char[] cells = new char[boardSize * boardSize];
        for (int i = 0; i < boardSize * boardSize; ++i) {
            cells[i] = initialCells[i];
        }
        cells[pos] = marker;
        return cells;
    }

    private boolean isEmpty() {
        for (int row = 0; row < boardSize; ++row) {
            for (int col = 0; col < boardSize; ++col) {
                if (cellAt(cells, row, col) != ' ')
                    return false;
            }
        }

        return true;
    }

    private boolean isFull() {
        for (int row = 0; row < boardSize; ++row) {
            for (int col = 0; col < boardSize; ++col) {
                if (cellAt(cells, row, col) == ' ')
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns the index for the side in xTurn. Later stages can override earlier ones: the
     * defensive ranking, then a line-building pass, then any cell that leaves a three of its own.
     */
    @Override
    public int computeMove(int computerSenseBias) {
        int me = xTurn ? 'x' : 'o';
        int opponent = xTurn ? 'o' : 'x';

        // Middle index: 4, the center, on a 3x3 board, and 8, row 2 column 0, on a 4x4 board.
        if (isEmpty()) {
            return boardSize * boardSize / 2;
        }

        // computerSenseBias is a percentage: nextInt(100) + 1 is 1 to 100, so a bias of 30 takes a
        // random adjacent cell about 30% of the time and 100 or more always does, unless
        // pickAdjacentMove finds none.
        if (computerSenseBias > 0 && random.nextInt(100) + 1 <= computerSenseBias) {
            // randomly pick adjacent move
            int randomMove = pickAdjacentMove((char) me);
            if (randomMove >= 0)
                return randomMove;
        }

        HashMap<String, Integer> bestStats = null;
        HashMap<String, Integer> myBestStats = null;
        int bestPos = 0;
        // Keeps the cell where the opponent's lines would be strongest if the opponent played
        // there, so the move takes the square most useful to the opponent. Only strictly better
        // scores replace the choice, so on a full tie the lowest index stays.
        for (int i = 0; i < boardSize * boardSize; ++i) {
            if (cells[i] != ' ')
                continue;

            HashMap<String, Integer> stats = countLinesByLength(withMove(cells, i, (char) opponent), (char) opponent);
            if (bestStats == null) {
                bestPos = i;
                bestStats = stats;
                myBestStats = countLinesByLength(withMove(cells, i, (char) me), (char) me);
            } else {
                ScoreComparison cmp = compareScores(stats, bestStats);
                // Equal opponent scores fall back to ranking this side's own lines at the same
                // cell, which is why myBestStats always belongs to bestPos.
                if (cmp == null) {
                    // tie breaker
                    HashMap<String, Integer> myStats = countLinesByLength(withMove(cells, i, (char) me), (char) me);
                    cmp = compareScores(myStats, myBestStats);
                    if (cmp != null && cmp.better) {
                        bestPos = i;
                        myBestStats = myStats;
                    }
                } else if (cmp.better) {
                    bestStats = stats;
                    bestPos = i;
                    myBestStats = countLinesByLength(withMove(cells, i, (char) me), (char) me);
                }
            }
        }

        if (bestStats != null && (bestStats.get("3o") + bestStats.get("3c")) == 0) {
            // the opponent cannot build a line of three: look for a move extending own lines
            HashMap<String, Integer> currOnes = countLines(cells, 1, (char) me);
            HashMap<String, Integer> currTwos = countLines(cells, 2, (char) me);
            for (int i = 0; i < boardSize * boardSize; ++i) {
                if (cells[i] != ' ')
                    continue;

                char[] newBoard = withMove(cells, i, (char) me);
                // When the opponent's best cell leaves no open two either, a cell that adds own
                // closed twos or open singles becomes the choice, a later one replacing an earlier
                // one.
                if (bestStats.get("2o") == 0) {
                    if (countLines(newBoard, 2, (char) me).get("closed") - currTwos.get("closed") > 0) {
                        bestPos = i;
                    }

                    if (countLines(newBoard, 1, (char) me).get("opened") - currOnes.get("opened") > 0)
                        bestPos = i;
                }

                // A cell after which this side holds any open two ends the search at once.
                HashMap<String, Integer> score2 = countLines(newBoard, 2, (char) me);
                if (score2.get("opened") > 0) {
                    bestPos = i;
                    break;
                }
            }
        }

        // The first empty cell after which this side has any run of exactly three overrides every
        // choice above; on a 3x3 board that run is a win.
        int result = bestPos;
        for (int i = 0; i < boardSize * boardSize; ++i) {
            if (cells[i] != ' ')
                continue;

            HashMap<String, Integer> score3 = countLines(withMove(cells, i, (char) me), 3, (char) me);
            if (score3.get("opened") + score3.get("closed") > 0) {
                result = i;
                break;
            }
        }
        // bestPos starts at 0, so with no empty cell the result can point at an occupied one; this
        // only logs it.
        if (cells[result] != ' ')
            Log.d("GoogleApiClient", "superposition! = " + result + " = " + cells[result]);
        return result;
    }

    /**
     * A win is checked before a full board, so a last move that completes a line reports WIN, not
     * DRAW, and on WIN xTurn still names the side that made it.
     */
    @Override
    public GameResult checkWinner(boolean isResumeMode) {
        Log.d("GoogleApiClient", "checkWinner() last_move=" + (xTurn ? 'x' : 'o'));
        WinLine winLine = findWinLine(cells);
        if (winLine != null) {
            // Walks the run from its first cell, e.g. WinLine(0, 2, 3, -1, 1) on 3x3 adds indices
            // 2, 4 and 6.
            for (int i = 0; i < winLine.length; ++i) {
                int row = winLine.row + winLine.rowStep * i;
                int col = winLine.col + winLine.colStep * i;
                winCells.add(row * boardSize + col);
            }

            return GameResult.WIN;
        } else {
            if (!isResumeMode)
                xTurn = !xTurn;
            if (isFull())
                return GameResult.DRAW;
            return GameResult.UNFINISHED;
        }
    }

    @Override
    public void reset() {
        for (int i = 0; i < boardSize * boardSize; ++i) {
            cells[i] = ' ';
        }
        xTurn = startsWithX;
        winCells.clear();
    }

    /**
     * Returns the field itself, so callers see later additions and the clear done by reset.
     */
    @Override
    public Vector<Integer> getWinCells() {
        return winCells;
    }

    /**
     * An occupied cell is ignored. The turn is not changed here; checkWinner switches it.
     */
    @Override
    public void makeMove(int pos) {
        Log.d("GoogleApiClient", "setBoard(int pos)");
        Log.d("GoogleApiClient", "pos=" + pos + " last_move=" + xTurn);
        // pos must lie in 0 to boardSize * boardSize - 1, since it indexes the array directly.
        if (cells[pos] != ' ') return;
        String s = "";
        for (Map.Entry<String, Integer> entry : countLinesByLength(withMove(cells, pos, xTurn ? 'x' : 'o'), xTurn ? 'x' : 'o').entrySet()) {
            s += entry.getKey() + ":" + entry.getValue() + ", ";
        }
        cells[pos] = xTurn ? 'x' : 'o';
    }

    @Override
    public void setStartingPlayer(boolean xGoesFirst) {
        xTurn = xGoesFirst;
        startsWithX = xGoesFirst;
    }
}
