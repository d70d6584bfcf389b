/*
 * Plays four-in-a-row on a square board for a computer side and checks the moves of both sides.
 * Callers place a mark with makeMove, then call checkWinner. checkWinner finds a run of four or
 * more, records its cells, and passes the turn when there is none. computeMove opens in the centre
 * and may pick a random neighbouring cell. Otherwise it scores every empty cell by counting open
 * and closed runs of lengths two to six on a copied board, and two later passes can override that
 * pick.
 */
package com.blogspot.lanverio.tictactoe;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Cells are stored row-major as x*size + y, so x is the row and y the column. Each cell holds ' '
 * for empty, 'x' or 'o'.
 */
public class FourInRowGame implements TicTacToeGame {
    /**
     * True means 'x' is placed by the next makeMove.
     */
    public boolean xTurn = true;
    private boolean startsWithX = true;
    /**
     * This is static, so the most recently constructed game sets the size for every instance.
     */
    static int size;
    private char[] cells;
    /**
     * Appended by checkWinner on a win and cleared by reset; getWinCells returns this same vector.
     */
    private Vector<Integer> winCells = new Vector<Integer>();
    Random random = new Random();

    FourInRowGame(int size) {
        FourInRowGame.size = size;
        cells = new char[size*size];
        reset();
    }

    /**
     * Off-board reads return '*', which never equals a cell value. That ends every run-counting
     * loop at the edge and makes an edge end count as closed.
     */
    private char cellAt(final char[] board, final int x, final int y) {
        if (x >= 0 && x < size && y >= 0 && y < size) {
            // Example for size 7: (2, 3) reads board[17], while (7, 0) returns '*'.
            return board[x*size + y];
        } else {
            // for initial calculations to avoid index checks
            return '*';
        }
    }

    /**
     * Collects every empty cell next to an occupied one, without diagonals, and picks one at
     * random. Returns -1 when there is none. A cell with several occupied neighbours is added once
     * per neighbour, so it is more likely to be picked.
     */
    private int findAdjacentMove(char marker) {
        int res;
        Vector<Integer> vRes = new Vector<Integer>();

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (cellAt(cells, x, y) != ' ') {
                    // Example on a size 5 board: a lone mark at index 0 adds 1 and 5; the checks
                    // for the row above and the column to the left fail at the edge.
                    if (y > 0 && cellAt(cells, x, y - 1) == ' ') vRes.add(x*size+y-1);
                    if (y + 1 < size && cellAt(cells, x, y + 1) == ' ') vRes.add(x*size+y+1);
                    if (x > 0 && cellAt(cells, x - 1, y) == ' ') vRes.add((x-1)*size+y);
                    if (x + 1 < size && cellAt(cells, x + 1, y) == ' ') vRes.add((x+1)*size+y);
                }
            }
        }

        if (vRes.size() > 0)
            res = vRes.get(random.nextInt(vRes.size()));
        else
            res = -1;

        return res;
    }

    /**
     * A wrapper, so that compareScores can return null when every key ties.
     */
    private class Comparison {
        Comparison(boolean improved) {
            this.improved = improved;
        }
        boolean improved;
    }

    /**
     * Ranks scores by open fours, then closed fours, which also win, then open threes, then open
     * twos, then closed threes and twos. The first key that differs decides. Returns null when all
     * six keys tie.
     */
    private Comparison compareScores(HashMap<String, Integer> score, HashMap<String, Integer> leaderScore) {
        // Example: 4o ties at 0, score has 4c = 1 and the leader 0, so improved is true at the
        // second key.
        if (score.get("4o") == leaderScore.get("4o")) {
            if (score.get("4c") == leaderScore.get("4c")) {
                if (score.get("3o") == leaderScore.get("3o")) {
                    if (score.get("2o") == leaderScore.get("2o")) {
                        if (score.get("3c") == leaderScore.get("3c")) {
                            if (score.get("2c") == leaderScore.get("2c")) {
                                return null;
                            } else
                                return new Comparison(score.get("2c") > leaderScore.get("2c"));
                        } else
                            return new Comparison(score.get("3c") > leaderScore.get("3c"));
                    } else
                        return new Comparison(score.get("2o") > leaderScore.get("2o"));
                } else
                    return new Comparison(score.get("3o") > leaderScore.get("3o"));
            } else
                return new Comparison(score.get("4c") > leaderScore.get("4c"));
        } else
            return new Comparison(score.get("4o") > leaderScore.get("4o"));
    }

    /**
     * dx steps the column and dy steps the row. For example, dx=-1, dy=1 walks down-left.
     */
    private class WinLine {
        /**
         * x and y are the row and column of the run's first cell, and len is its length.
         */
        int x, y, len;
        int dx, dy;

        WinLine(int x, int y, int len, int dx, int dy) {
            this.x = x;
            this.y = y;
            this.len = len;
            this.dx = dx;
            this.dy = dy;
        }
    }

    /**
     * Returns the first run of four or more equal marks, scanning row by row. The guards skip
     * start cells with fewer than four cells of room in that direction.
     */
    private WinLine findLine(char[] board) {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // skip empty cells
                if (cellAt(board, x, y) == ' ')
                    continue;

                // horizontal lines
                if (y <= size - 4) {
                    int cnt = 1;
                    while (cellAt(board, x, y) == cellAt(board, x, y+cnt)) cnt++;
                    if (cnt >= 4) return new WinLine(x, y, cnt, 1, 0);
                }

                // Vertical and both diagonal runs go downward, so rows without four rows below
                // them are skipped.
                if (x > size - 4) continue;

                // vertical lines
                int cnt = 1;
                while (cellAt(board, x, y) == cellAt(board, x+cnt, y)) cnt++;
                if (cnt >= 4) return new WinLine(x, y, cnt, 0, 1);

                // anti-diagonal lines
                if (y >= 3) {
                    cnt = 1;
                    while (cellAt(board, x, y) == cellAt(board, x + cnt, y - cnt)) cnt++;
                    if (cnt >= 4) return new WinLine(x, y, cnt, -1, 1);
                }

                // diagonal lines
                if (y > size - 4) continue;

                // The continue above skips only the down-right check; the other three directions
                // are already done for this cell.
                cnt = 1;
                while (cellAt(board, x, y) == cellAt(board, x + cnt, y + cnt)) cnt++;
                if (cnt >= 4) return new WinLine(x, y, cnt, 1, 1);
            }
        }
        return null;
    }


    /**
     * Counts runs of exactly `length` marks of `me`. The loop stops at length+1, so longer runs
     * are not counted. A run is "opened" only when the cells past both ends are empty; a board
     * edge makes it closed.
     */
    private HashMap<String, Integer> countLinesOfLength(char[] board, int length, char me) {
        HashMap<String, Integer> res;
        int opened = 0;
        int closed = 0;

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Only cells holding me's mark can start a run.
                if (cellAt(board, x, y) != me)
                    continue;

                // horizontal lines
                if (y <= size - length) {
                    int cnt = 1;
                    while (cellAt(board, x, y) == cellAt(board, x,y+cnt) && cnt <= length) cnt++;
                    if (cnt == length) {
                        if (cellAt(board, x, y+cnt) == ' ' && cellAt(board, x, y-1) == ' ')
                            opened++;
                        else
                            closed++;
                    }
                }

                // The vertical and both diagonal runs go downward, so they need length rows from
                // x.
                if (x > size - length) continue;

                // vertical lines
                int cnt = 1;
                while (cellAt(board, x, y) == cellAt(board, x+cnt, y) && cnt <= length) cnt++;
                if (cnt == length) {
                    if (cellAt(board, x+cnt, y) == ' ' && cellAt(board, x-1, y) == ' ')
                        opened++;
                    else
                        closed++;
                }

                if (y >= length - 1) {
                    // anti-diagonal lines
                    cnt = 1;
                    while (cellAt(board, x, y) == cellAt(board, x + cnt, y - cnt) && cnt <= length) cnt++;
                    if (cnt == length) {
                        // The cell before the start of a down-left run is up-right, at (x-1, y+1).
                        if (cellAt(board, x + cnt, y-cnt) == ' ' && cellAt(board, x - 1, y+1) == ' ')
                            opened++;
                        else
                            closed++;
                    }
                }

                // Only the down-right diagonal is left, and it needs length columns from y.
                if (y > size - length) continue;

                // diagonal lines
                cnt = 1;
                while (cellAt(board, x, y) == cellAt(board, x+cnt, y+cnt) && cnt <= length) cnt++;
                if (cnt == length) {
                    if (cellAt(board, x+cnt, y+cnt) == ' ' && cellAt(board, x-1, y-1) == ' ')
                        opened++;
                    else
                        closed++;
                }
            }
        }

        res = new HashMap<String, Integer>();
        res.put("opened", opened);
        res.put("closed", closed);

        return res;
    }

    /**
     * Keys are "2o".."6o" and "2c".."6c" for opened and closed runs of each length.
     */
    private HashMap<String, Integer> countLines(char[] board, char me) {
        HashMap<String, Integer> res = new HashMap<String, Integer>();
        for (int length = 2; length <= 6; length++) {
            HashMap<String, Integer> score = countLinesOfLength(board, length, me);
            res.put(length + "o", score.get("opened"));
            res.put(length + "c", score.get("closed"));
        }
        return res;
    }

    /**
     * Works on a copy so that trying candidate moves never changes cells.
     */
    private char[] withMove(char[] board, int offset, char move) {
        // The copy is sized from the static size.
        char[] res = new char[size*size];

        for (int i = 0; i < size*size; i++)
            res[i] = board[i];

        res[offset] = move;

        return res;
    }

    private boolean isEmpty() {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (cellAt(cells, x, y) != ' ')
                    return false;
            }
        }
        return true;
    }

    private boolean isFull() {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (cellAt(cells, x, y) == ' ')
                    return false;
            }
        }

        return true;
    }

    @Override
    public int computeMove(int adjacentMoveChance) {
        int mycolor, opponent;
        if (xTurn) {
            // mycolor is 'o' while xTurn is true, so opponent holds the mark the next makeMove
            // would place.
            mycolor = 'o';
            opponent = 'x';
        } else {
            mycolor = 'x';
            opponent = 'o';
        }
        // Stays 0 only when no cell is empty; a full board then returns 0 and the log below fires.
        int maxPos = 0;
        HashMap<String, Integer> score = null;
        HashMap<String, Integer> opp_score = null;

        // An empty board opens in the middle cell. For size 9, 81/2 = 40, which is row 4, column
        // 4.
        if (isEmpty()) return size*size/2;

        // sometimes play a random cell next to an occupied one
        if (adjacentMoveChance > 0 && random.nextInt(100)+1 <= adjacentMoveChance) {
            // -1 means no occupied cell has an empty orthogonal neighbour, and scoring follows.
            int move = findAdjacentMove((char) opponent);
            if (move >= 0) return move;
        }

        for (int i = 0; i < size*size; i++) {
            if (cells[i] != ' ') continue;
            // Every empty cell is scored on its own copy, so the candidates never affect one
            // another.
            HashMap<String, Integer> newScore = countLines(withMove(cells, i, (char) mycolor), (char) mycolor);
            // The first empty cell seeds both the best own score and its opponent score.
            if (score == null) {
                score = newScore;
                maxPos = i;

                opp_score = countLines(withMove(cells, i, (char) opponent), (char) opponent);
            } else {
                Comparison comparison = compareScores(newScore, score);
                // When own scores tie, prefer the cell that would give the opponent more if the
                // opponent took it, so the move also blocks.
                if (comparison == null) {
                    HashMap<String, Integer> newOppScore = countLines(withMove(cells, i, (char) opponent), (char) opponent);
                    Comparison oppComparison = compareScores(newOppScore, opp_score);
                    if (oppComparison != null && oppComparison.improved) {
                        maxPos = i;
                        opp_score = newOppScore;
                    }
                } else {
                    if (comparison.improved) {
                        score = newScore;
                        maxPos = i;
                        opp_score = countLines(withMove(cells, i, (char) opponent), (char) opponent);
                    }
                }
            }
        }

        // Without a four of its own, look for cells that would grow the opponent's threes or open
        // twos. A cell giving the opponent an open three wins outright and stops the search.
        if (score != null && score.get("4o") + score.get("4c") == 0) {
            // Baselines on the current board; each candidate counts only the increase over them.
            HashMap<String, Integer> oppTwos = countLinesOfLength(cells, 2, (char) opponent);
            HashMap<String, Integer> oppThrees = countLinesOfLength(cells, 3, (char) opponent);

            int bestPos = maxPos;
            for (int i = 0; i < size*size; i++) {
                if (cells[i] != ' ') continue;

                char[] newField = withMove(cells, i, (char) opponent);
                // score holds the chosen cell's own counts, so these two checks run only when that
                // cell gives no open three. Each later qualifying cell overwrites bestPos.
                if (score.get("3o") == 0 && (countLinesOfLength(newField, 3, (char) opponent).get("closed") - oppThrees.get("closed")) > 0) {
                    bestPos = i;
                }
                if (score.get("3o") == 0 && (countLinesOfLength(newField, 2, (char) opponent).get("opened") - oppTwos.get("opened")) > 0) {
                    bestPos = i;
                }

                // Example: a cell that turns the opponent's open " oo " into " ooo " gives an open
                // three, which ends the scan.
                if ((countLinesOfLength(newField, 3, (char) opponent)).get("opened") > 0) {
                    // take the cell where the opponent would get an open three
                    bestPos = i;
                    break;
                }
            }
            maxPos = bestPos;
        }

        // This runs last, so blocking a cell where the opponent would make a four overrides every
        // earlier choice.
        int move = maxPos;
        // The break keeps the lowest such index.
        for (int i = 0; i < size*size; i++) {
            if (cells[i] != ' ') continue;

            HashMap<String, Integer> oppLines = countLinesOfLength(withMove(cells, i, (char) opponent), 4, (char) opponent);
            if (oppLines.get("opened") + oppLines.get("closed") > 0) {
                move = i;
                break;
            }
        }

        // This only logs; the occupied index is still returned.
        if (cells[move] != ' ') {
            Log.d("GoogleApiClient", "superposition! = " + move + " = " + cells[move]);
        }

        return move;
    }

    @Override
    public GameResult checkWinner(boolean computer_move)
    {
        // Stays UNFINISHED unless a line or a full board is found.
        GameResult ended = GameResult.UNFINISHED;
        Log.d("GoogleApiClient", "checkWinner() last_move=" + (xTurn ? 'x' : 'o'));
        WinLine line = findLine(cells);
        if (line == null) {
            // When computer_move is true, xTurn keeps its value.
            if (!computer_move) {
                xTurn = !xTurn;
            }
            if (isFull())
                ended = GameResult.DRAW;
        }
        else {
            for (int i = 0; i < line.len; i++) {
                // Example: WinLine(1, 5, 4, -1, 1) on a size 7 board gives indexes 12, 18, 24 and
                // 30.
                int index = size*(line.x+i*line.dy)+(line.y+i*line.dx);
                // winCells is not cleared here, so a second call on the same won board appends the
                // line again.
                winCells.add(index);
            }
            ended = GameResult.WIN;
        }

        return ended;
    }

    @Override
    public void reset() {
        for (int i = 0; i < size*size; i++)
            cells[i] = ' ';
        // Restores the side chosen by setStartingPlayer.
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
        Log.d("GoogleApiClient", "pos="+pos+" last_move=" + xTurn);
        // A move on an occupied cell is ignored, and the turn is not changed.
        if (cells[pos] != ' ')
            return;

        {
            String res = "";
            for (Map.Entry e : countLines(withMove(cells, pos, xTurn ? 'x' :'o'), xTurn ? 'x' : 'o').entrySet()) {
                res += e.getKey() + ":" + e.getValue() + ", ";
            }
        }

        // The turn is not changed here; checkWinner changes it.
        cells[pos] = xTurn ? 'x' : 'o';
    }

    @Override
    public void setStartingPlayer(boolean myTurn) {
        xTurn = myTurn;
        // Kept so that reset() starts later games with the same side.
        startsWithX = myTurn;
    }


}
