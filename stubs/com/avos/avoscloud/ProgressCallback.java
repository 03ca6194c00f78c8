// Stand-in for the cloud SDK's ProgressCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

public abstract class ProgressCallback {
    public abstract void done(Integer percentDone);
}
