// Stand-in for the cloud SDK's RequestMobileCodeCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
