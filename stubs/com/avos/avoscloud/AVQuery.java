// Stand-in for the cloud SDK's AVQuery: filters, orders and limits the rows of a class in the
// in-process store (CloudStore) and answers with fresh objects built from them. The classes named in
// the system property "cloud.down" (comma-separated) answer every query with an error, as when the
// network is down.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;

public class AVQuery<T extends AVObject> {
    static class Condition {
        final String op;
        final String key;
        final Object value;
        final String keyInQuery;
        final AVQuery<?> query;

        Condition(String op, String key, Object value, String keyInQuery, AVQuery<?> query) {
            this.op = op;
            this.key = key;
            this.value = value;
            this.keyInQuery = keyInQuery;
            this.query = query;
        }
    }

    final String className;
    final List<Condition> conditions = new ArrayList<Condition>();
    String descendingKey;
    /**
     * -1 means no limit, so a query here returns every matching row. The SDK caps a query with no
     * limit at 100 rows.
     */
    int limit = -1;

    public AVQuery(String className) {
        this.className = className;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(String className) {
        return new AVQuery<T>(className);
    }

    public static void clearAllCachedResults() {
        // Nothing is cached: every query reads the store.
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Condition("=", key, value, null, null));
        return this;
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        conditions.add(new Condition("<", key, value, null, null));
        return this;
    }

    public AVQuery<T> whereLessThanOrEqualTo(String key, Object value) {
        conditions.add(new Condition("<=", key, value, null, null));
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        conditions.add(new Condition(">", key, value, null, null));
        return this;
    }

    public AVQuery<T> whereDoesNotMatchKeyInQuery(String key, String keyInQuery, AVQuery<?> query) {
        conditions.add(new Condition("notIn", key, null, keyInQuery, query));
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        return setLimit(limit);
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        // Rows are read when this call is made, not when the callback runs; only the callback is
        // posted.
        final AVException error = CloudStore.down(className);
        final List<T> list = error != null ? null : (List<T>) CloudStore.find(this);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, error);
            }
        });
    }

    public void countInBackground(final CountCallback callback) {
        final AVException error = CloudStore.down(className);
        final int count = error != null ? 0 : CloudStore.count(this);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(count, error);
            }
        });
    }
}
