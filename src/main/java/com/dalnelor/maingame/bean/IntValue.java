package com.dalnelor.maingame.bean;

public class IntValue {
}
