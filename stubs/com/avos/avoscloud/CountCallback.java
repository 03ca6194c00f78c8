// Stand-in for the cloud SDK's CountCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
