package com.blogspot.lanverio.tictactoe;

import java.util.List;

//--------------------------------------------------------------------------------------------------

public interface InputSource {
    class Touch{ // нажатие или перенос
        public int pointer; // id-пальца
        /**
         * Screen coordinates, converted by the camera before use.
         */
        public int x; // координаты
        public int y;
        public int type; // тип события, нажатие впервые или нет
        public float velocityX;
        public float velocityY;
    }

    class KeyEvent2{ // событие с нажатием кнопки
        /**
         * KeyQueue stores KeyEvent.ACTION_DOWN or ACTION_UP here.
         */
        public int type; // тип события: нажатие или отпускание
        public int keyCode; // код кнопки
        public char unicodeChar; // символ кнопки
    }
    public List<Touch> getTouches(); // возвращает события прикосновения

}

//--------------------------------------------------------------------------------------------------
