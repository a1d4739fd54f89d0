package com.dalnelor.maingame.activity.home;

/**
 * 新游：最热门的游戏（按热度排序，不限分类）
 */
public class NewGameHotFragment extends HotGameFragment {
}
