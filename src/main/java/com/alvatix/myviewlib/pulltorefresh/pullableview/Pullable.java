package com.alvatix.myviewlib.pulltorefresh.pullableview;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
