/*
 * Animates a game piece that launch sends toward a point and that update moves once per frame.
 * update advances the center by velocity and keeps bounds centered on it. When the piece is near
 * the target, it clears velocity, sets arrived and turns FLY back into IDLE. draw chooses among
 * three animations for each of the four kinds.
 */
package com.blogspot.lanverio.tictactoe;

import java.util.Random;

/**
 * Moves at its velocity toward the target set by launch, then stops. Its state
 * picks the animation drawn.
 */
public class Piece extends DualPointSprite {
    private boolean arrived = false;
    private Vector2 target = new Vector2();
    private float animTime = 0.0f;
    PieceState state = PieceState.IDLE;
    private final PieceKind kind;
    boolean visible = true;
    boolean counted = false;

    public Piece(float x,float y,float w,float h,PieceKind kind){
        super(x,y,w,h);
        new Random();
        this.kind = kind;
    }

    final PieceKind getKind(){
        return kind;
    }

    void update(float deltaTime){
        // Steps longer than 1/60 s are cut to 0.016666. At 290 units per second one step then
        // covers at most about 4.83 units, less than the 20-unit span of the arrival window.
        if(deltaTime > 0.016666f) deltaTime = 0.016666f;

        position.add(velocity.x * deltaTime,velocity.y * deltaTime);

        // position is the center, so leftBottom becomes position minus half the width and height.
        // For example, center (100, 200) with size 64 by 64 gives (68, 168).
        bounds.leftBottom.set(position);
        bounds.leftBottom.subtract(bounds.width / 2,bounds.height / 2);

        animTime += deltaTime;

        // Arrival compares the absolute values of each coordinate and accepts a difference of up
        // to 10 on both axes. arrived then stays true until the next launch.
        if(Math.abs(Math.abs(target.x) - Math.abs(position.x)) <= 10
                && Math.abs(Math.abs(target.y) - Math.abs(position.y)) <= 10){
            velocity.set(0, 0);
            arrived = true;
            if(state == PieceState.FLY)
                state = PieceState.IDLE;
        }
    }

    /**
     * Each kind has three animations: the first is used for IDLE, replaced by the second for FLY
     * and by the third for DEATH. The DEATH frame is fetched with 1 instead of 0 as the second
     * argument, and every frame is drawn at position with the bounds size.
     */
    void draw(SpriteBatch batch){
        if(kind == PieceKind.T0){
            CellRect cell = Assets.characterOneIdle.getFrame(animTime,0);
            if(state == PieceState.FLY)
                cell = Assets.characterOneWalk.getFrame(animTime,0);
            if(state == PieceState.DEATH)
                cell = Assets.characterOneJump.getFrame(animTime,1);
            batch.addRect(position.x,position.y,bounds.width,bounds.height,cell);
        }
        if(kind == PieceKind.T1){
            CellRect cell = Assets.characterOneAttack.getFrame(animTime,0);
            if(state == PieceState.FLY)
                cell = Assets.characterOneDeath.getFrame(animTime,0);
            if(state == PieceState.DEATH)
                cell = Assets.characterOneHurt.getFrame(animTime,1);
            batch.addRect(position.x,position.y,bounds.width,bounds.height,cell);
        }
        if(kind == PieceKind.T2){
            CellRect cell = Assets.characterTwoIdle.getFrame(animTime,0);
            if(state == PieceState.FLY)
                cell = Assets.characterTwoWalk.getFrame(animTime,0);
            if(state == PieceState.DEATH)
                cell = Assets.characterTwoJump.getFrame(animTime,1);
            batch.addRect(position.x,position.y,bounds.width,bounds.height,cell);
        }
        if(kind == PieceKind.T3){
            CellRect cell = Assets.characterTwoAttack.getFrame(animTime,0);
            if(state == PieceState.FLY)
                cell = Assets.characterTwoDeath.getFrame(animTime,0);
            if(state == PieceState.DEATH)
                cell = Assets.characterTwoHurt.getFrame(animTime,1);
            batch.addRect(position.x,position.y,bounds.width,bounds.height,cell);
        }
    }

    /**
     * Velocity is the unit direction from position to destination, times 290 units per second.
     */
    void launch(Vector2 destination){
        // arrived is set again only by update, so isArrived reads false right after launch.
        arrived = false;
        target.set(destination);
        Vector2 direction = new Vector2();
        direction.set(destination);
        direction.subtract(position);
        // From (0, 0) to (300, 400) the unit direction is (0.6, 0.8), so velocity becomes (174,
        // 232).
        direction.normalize();
        velocity.set(direction);
        velocity.scale(290);
        // launch leaves animTime running; only setState restarts it.
        state = PieceState.FLY;
    }

    void setState(PieceState state){
        this.state = state;
        animTime = 0.0f;
    }

    boolean isArrived(){
        return arrived;
    }

    enum PieceKind {
        T0, T1,T2,T3
    }

    enum PieceState {
        IDLE,
        FLY, DEATH
    }
}
