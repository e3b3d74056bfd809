package com.umeng.update;

/**
 * Stand-in for Umeng's update callback. Status 0 = update, 1 = none, 2 = no wifi, 3 = service
 * unreachable (the only one the stand-in agent gives).
 */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
