// Stand-in for the cloud SDK's LogInCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
