/*
 * Callbacks that give a screen its game id, opponent, parameters, mark and reset.
 */
package com.blogspot.lanverio.tictactoe;

public interface GameListener {
    void setGameId(String gameId);
    void setWifiWith(String opponentId, String opponentName);
    void setGameParameters(int board, int line);
    void setMe(String me);
    void reset();
}
