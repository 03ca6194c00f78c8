// Stand-in for the update SDK's listener: status 0 is an update (with its UpdateResponse), 1 none.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
