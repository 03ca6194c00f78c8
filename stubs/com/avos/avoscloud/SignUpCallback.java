// Stand-in for the cloud SDK's SignUpCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
