package com.dalnelor.maingame.bean;

public class GameItem {
}
