package com.dalnelor.maingame.bean;

public class Description {
}
