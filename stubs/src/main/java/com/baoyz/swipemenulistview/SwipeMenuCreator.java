package com.baoyz.swipemenulistview;

/**
 * Stand-in for the swipe-menu list library's menu creator (not the real library): fills the
 * menu of a row; SwipeMenuListView calls it when a row view takes a new view type.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
