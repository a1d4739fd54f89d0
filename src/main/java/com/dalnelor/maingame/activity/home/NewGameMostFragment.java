package com.dalnelor.maingame.activity.home;

/**
 * 新游：最新上线的游戏（按发布时间排序，不限分类）
 */
public class NewGameMostFragment extends NewGameFragment {
}
