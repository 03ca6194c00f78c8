// Stand-in for the cloud SDK's SaveCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
