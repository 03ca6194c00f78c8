// Stand-in for the cloud SDK's GetDataCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

public abstract class GetDataCallback {
    public abstract void done(byte[] data, AVException e);
}
