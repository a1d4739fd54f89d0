package com.dalnelor.maingame.bean;

public class ImageInfo {
}
