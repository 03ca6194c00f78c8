// Stand-in for the cloud SDK's AVObject: a row of a class, saved to and read from the in-process
// store (CloudStore). Two objects are equal when their className and objectId are.
package com.avos.avoscloud;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVObject {
    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> data = new HashMap<String, Object>();
    final Set<String> dirty = new HashSet<String>();

    public AVObject() {
    }

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        data.put(key, value);
        dirty.add(key);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Number getNumber(String key) {
        Object value = data.get(key);
        return value instanceof Number ? (Number) value : null;
    }

    public AVFile getAVFile(String key) {
        Object value = data.get(key);
        return value instanceof AVFile ? (AVFile) value : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * The row is written during this call and only the callback is deferred, so objectId is set
     * before the callback runs. The SDK instead saves off the calling thread.
     */
    public void saveInBackground(final SaveCallback callback) {
        final AVException error = CloudStore.save(this);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(error);
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AVObject) || objectId == null) {
            return false;
        }
        AVObject other = (AVObject) o;
        return objectId.equals(other.objectId)
                && (className == null ? other.className == null : className.equals(other.className));
    }

    @Override
    public int hashCode() {
        return objectId == null ? System.identityHashCode(this) : objectId.hashCode();
    }

    @Override
    public String toString() {
        return className + "(" + objectId + ")" + data;
    }
}
