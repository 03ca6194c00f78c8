// Stand-in for the cloud SDK's AVMobilePhoneVerifyCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
