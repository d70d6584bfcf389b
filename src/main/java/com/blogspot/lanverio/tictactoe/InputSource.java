package com.blogspot.lanverio.tictactoe;

import java.util.List;

//--------------------------------------------------------------------------------------------------

public interface InputSource {
    class Touch{ // нажатие или перенос
        public int type; // тип события, нажатие впервые или нет
        /**
         * Screen coordinates, converted by the camera before use.
         */
        public int x; // координаты
        public int y;
        public int id; // id-пальца
        public float pressure;
        public float time;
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
