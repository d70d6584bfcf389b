/*
 * Data object for a published game that is written to and read back from the Firebase Realtime
 * Database. Firebase fills objects through the no-argument constructor and its public accessors,
 * and the getter names set the stored keys, so the game name is stored as name and the timestamp
 * as date. Every setter also refreshes the timestamp to the current time. An empty opponent id
 * marks a game that is still open to join.
 */
package com.blogspot.lanverio.tictactoe.gamemodel;

public class Game {
    /**
     * Starts empty. The lobby lists only games whose opponent id is empty and treats a non-empty
     * value as a join.
     */
    private String opponentId = "";
    private String opponentName = "";

    private String creatorId;
    private String creatorName;
    private String nameOfGame;
    private int boardSize;
    private int lineSize;
    private int creatorStars;
    /**
     * Set when the object is created and refreshed by each setter. No setter exists for it.
     */
    private long timestamp = System.currentTimeMillis();
    private int version;

    public Game() {
    }

    /**
     * Leaves the opponent empty and the version at 0. The lobby sets the version afterwards.
     */
    public Game(String nameOfGame, int boardSize, int lineSize, String creatorId, String creatorName, int creatorStars) {
        this.nameOfGame = nameOfGame;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
        this.boardSize = boardSize;
        this.lineSize = lineSize;
        this.creatorStars = creatorStars;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public String getCreatorId() {
        return creatorId;
    }


    public String getCreatorName() {
        return creatorName;
    }

    public int getCreatorStars() {
        return creatorStars;
    }

    public long getDate() {
        return timestamp;
    }

    public int getLineSize() {
        return lineSize;
    }

    public String getName() {
        return nameOfGame;
    }

    public String getOpponentId() {
        return opponentId;
    }

    public String getOpponentName() {
        return opponentName;
    }

    /**
     * Like the other setters, this one records the time of the change in timestamp.
     */
    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
        timestamp = System.currentTimeMillis();
    }

    public void setName(String nameOfGame) {
        this.nameOfGame = nameOfGame;
        timestamp = System.currentTimeMillis();
    }

    public void setOpponentId(String opponentId) {
        this.opponentId = opponentId;
        timestamp = System.currentTimeMillis();
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
        timestamp = System.currentTimeMillis();
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
        timestamp = System.currentTimeMillis();
    }
}
