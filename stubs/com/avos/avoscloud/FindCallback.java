// Stand-in for the cloud SDK's FindCallback, called by the in-process store (CloudStore).
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
