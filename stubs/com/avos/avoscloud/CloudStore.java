// Stand-in for the cloud behind the SDK com.avos.avoscloud: an in-process store of the rows of each
// class, the saved files, the current user and the SMS codes. AVOSCloud.initialize resets it and
// seeds it from the JSON file named by the system property "cloud.seed". The work is done at once
// in memory; callers' callbacks are posted to the main looper.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

final class CloudStore {
    static final String USER_CLASS = "_User";
    static final String SEED_PROPERTY = "cloud.seed";
    static final String SMS_TAG = "CloudSMS";
    static final String SMS_VERIFY = "verify";
    static final String SMS_LOGIN = "login";
    static final String DOWN_PROPERTY = "cloud.down";

    /**
     * These codes follow HTTP statuses. The SDK's AVException codes differ, for example 202 for a
     * taken username.
     */
    static final int CONNECTION_FAILED = 100;
    static final int INVALID_INPUT = 400;
    static final int WRONG_PASSWORD = 401;
    static final int INVALID_CODE = 403;
    static final int NOT_FOUND = 404;
    static final int TAKEN = 409;
    static final int NOT_VERIFIED = 412;
    static final int STORAGE_FAILED = 500;

    private static final Map<String, List<Map<String, Object>>> classes = new HashMap<String, List<Map<String, Object>>>();
    private static final Map<String, Map<String, Object>> defaults = new HashMap<String, Map<String, Object>>();
    private static final Map<String, AVFile> files = new HashMap<String, AVFile>();
    private static final Map<String, String> verifyCodes = new HashMap<String, String>();
    private static final Map<String, String> loginCodes = new HashMap<String, String>();
    private static final Random random = new Random();
    private static AVUser currentUser;
    private static File fileDir = new File(System.getProperty("java.io.tmpdir"), "cloud-files");
    private static long lastTime;
    private static long lastId;

    private CloudStore() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static synchronized void reset(Context context) {
        classes.clear();
        defaults.clear();
        files.clear();
        verifyCodes.clear();
        loginCodes.clear();
        currentUser = null;
        lastTime = 0;
        lastId = 0;
        fileDir = new File(context.getCacheDir(), "cloud-files");
        String seed = System.getProperty(SEED_PROPERTY);
        if (seed != null) {
            try {
                load(seed);
            } catch (IOException | JSONException | ParseException e) {
                throw new IllegalStateException("cannot read the cloud seed " + seed, e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void load(String path) throws IOException, JSONException, ParseException {
        JSONObject root = new JSONObject(new String(readAll(new FileInputStream(path)), StandardCharsets.UTF_8));
        JSONObject defaultsJson = root.optJSONObject("defaults");
        if (defaultsJson != null) {
            Iterator<String> names = defaultsJson.keys();
            while (names.hasNext()) {
                String name = names.next();
                defaults.put(name, (Map<String, Object>) encode(defaultsJson.getJSONObject(name), false));
            }
        }
        JSONObject classesJson = root.getJSONObject("classes");
        Iterator<String> names = classesJson.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray rows = classesJson.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) {
                Map<String, Object> row = (Map<String, Object>) encode(rows.getJSONObject(i), false);
                if (row.get("objectId") == null) {
                    row.put("objectId", nextId());
                }
                row.put("createdAt", row.get("createdAt") == null ? nextTime() : parseDate((String) row.get("createdAt")));
                row.put("updatedAt", row.get("updatedAt") == null ? row.get("createdAt") : parseDate((String) row.get("updatedAt")));
                applyDefaults(name, row);
                rows(name).add(row);
            }
        }
    }

    private static Date parseDate(String iso) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = format.parse(iso);
        lastTime = Math.max(lastTime, date.getTime());
        return date;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Date nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Date(lastTime);
    }

    private static String nextId() {
        return String.format(Locale.US, "%024x", ++lastId);
    }

    private static List<Map<String, Object>> rows(String className) {
        List<Map<String, Object>> rows = classes.get(className);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            classes.put(className, rows);
        }
        return rows;
    }

    private static Map<String, Object> findRow(String className, String key, Object value) {
        for (Map<String, Object> row : rows(className)) {
            if (value != null && value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /** Gives the row the defaults of its class for the keys it lacks and returns those keys. */
    private static List<String> applyDefaults(String className, Map<String, Object> row) {
        List<String> applied = new ArrayList<String>();
        Map<String, Object> classDefaults = defaults.get(className);
        if (classDefaults != null) {
            for (Map.Entry<String, Object> entry : classDefaults.entrySet()) {
                if (!row.containsKey(entry.getKey())) {
                    row.put(entry.getKey(), encode(entry.getValue(), false));
                    applied.add(entry.getKey());
                }
            }
        }
        return applied;
    }

    // ---- values: what callers put is kept as plain JSON-like values; objects become pointers ----

    private static Map<String, Object> pointer(String className, String objectId) {
        Map<String, Object> pointer = new LinkedHashMap<String, Object>();
        pointer.put("__type", "Pointer");
        pointer.put("className", className);
        pointer.put("objectId", objectId);
        return pointer;
    }

    /** Turns a value given by a caller into its stored form; saveNested saves unsaved objects and files first. */
    static Object encode(Object value, boolean saveNested) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof AVObject) {
            AVObject object = (AVObject) value;
            if (object.objectId == null && object.className != null && saveNested) {
                save(object);
            }
            return pointer(object.className, object.objectId);
        }
        if (value instanceof AVFile) {
            AVFile file = (AVFile) value;
            if (file.objectId == null && saveNested) {
                saveFile(file);
            }
            Map<String, Object> ref = new LinkedHashMap<String, Object>();
            ref.put("__type", "File");
            ref.put("objectId", file.objectId);
            ref.put("name", file.name);
            ref.put("url", file.url);
            return ref;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, encode(json.opt(key), saveNested));
            }
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), encode(entry.getValue(), saveNested));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < json.length(); i++) {
                list.add(encode(json.opt(i), saveNested));
            }
            return list;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            List<Object> list = new ArrayList<Object>();
            for (Object item : items) {
                list.add(encode(item, saveNested));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /** Turns a stored value into a fresh value for an object: pointers become AVObject shells. */
    @SuppressWarnings("unchecked")
    private static Object decode(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            if ("Pointer".equals(map.get("__type"))) {
                return shell((String) map.get("className"), (String) map.get("objectId"));
            }
            if ("File".equals(map.get("__type"))) {
                AVFile saved = files.get(map.get("objectId"));
                if (saved == null) {
                    return null;
                }
                AVFile file = new AVFile(saved.name, saved.data);
                file.objectId = saved.objectId;
                file.url = saved.url;
                return file;
            }
            Map<String, Object> copy = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                copy.put(entry.getKey(), decode(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object item : (List<Object>) value) {
                list.add(decode(item));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    private static AVObject shell(String className, String objectId) {
        AVObject object = USER_CLASS.equals(className) ? new AVUser() : new AVObject(className);
        object.objectId = objectId;
        return object;
    }

    private static AVObject toObject(String className, Map<String, Object> row) {
        AVObject object = shell(className, (String) row.get("objectId"));
        object.createdAt = (Date) decode(row.get("createdAt"));
        object.updatedAt = (Date) decode(row.get("updatedAt"));
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("objectId") && !key.equals("createdAt") && !key.equals("updatedAt")
                    && !key.equals("password")) {
                object.data.put(key, decode(entry.getValue()));
            }
        }
        return object;
    }

    // ---- objects and files ----

    static synchronized AVException save(AVObject object) {
        if (object.className == null) {
            return new AVException(INVALID_INPUT, "The object has no class name.");
        }
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        for (String key : new ArrayList<String>(object.dirty)) {
            changes.put(key, encode(object.data.get(key), true));
        }
        if (USER_CLASS.equals(object.className)) {
            AVException taken = checkTaken(object.objectId, changes);
            if (taken != null) {
                return taken;
            }
        }
        Date now = nextTime();
        if (object.objectId == null) {
            Map<String, Object> row = new LinkedHashMap<String, Object>(changes);
            for (String key : applyDefaults(object.className, row)) {
                object.data.put(key, decode(row.get(key)));
            }
            row.put("objectId", nextId());
            row.put("createdAt", now);
            row.put("updatedAt", now);
            rows(object.className).add(row);
            object.objectId = (String) row.get("objectId");
            object.createdAt = now;
        } else {
            Map<String, Object> row = findRow(object.className, "objectId", object.objectId);
            if (row == null) {
                return new AVException(NOT_FOUND, "Object not found.");
            }
            row.putAll(changes);
            row.put("updatedAt", now);
        }
        object.updatedAt = now;
        object.dirty.clear();
        return null;
    }

    /**
     * Only username and mobile phone number are checked for duplicates, so an email already in use
     * is saved here, whereas the cloud rejects it.
     */
    private static AVException checkTaken(String objectId, Map<String, Object> changes) {
        Object username = changes.get("username");
        Map<String, Object> row = findRow(USER_CLASS, "username", username);
        if (row != null && !row.get("objectId").equals(objectId)) {
            return new AVException(TAKEN, "Username has already been taken");
        }
        Object phone = changes.get("mobilePhoneNumber");
        row = findRow(USER_CLASS, "mobilePhoneNumber", phone);
        if (row != null && !row.get("objectId").equals(objectId)) {
            return new AVException(TAKEN, "Mobile phone number has already been taken");
        }
        return null;
    }

    static synchronized AVException saveFile(AVFile file) {
        if (file.objectId != null) {
            return null;
        }
        String objectId = nextId();
        File out = new File(fileDir, objectId + "-" + file.name);
        try {
            fileDir.mkdirs();
            FileOutputStream stream = new FileOutputStream(out);
            try {
                stream.write(file.data);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            return new AVException(STORAGE_FAILED, e.getMessage());
        }
        file.objectId = objectId;
        file.url = "file://" + out.getAbsolutePath();
        files.put(objectId, file);
        return null;
    }

    // ---- queries ----

    static AVException down(String className) {
        List<String> down = Arrays.asList(System.getProperty(DOWN_PROPERTY, "").split(","));
        return down.contains(className) ? new AVException(CONNECTION_FAILED, "Could not reach the cloud.") : null;
    }

    static synchronized List<AVObject> find(AVQuery<?> query) {
        List<AVObject> result = new ArrayList<AVObject>();
        for (Map<String, Object> row : select(query)) {
            result.add(toObject(query.className, row));
        }
        return result;
    }

    static synchronized int count(AVQuery<?> query) {
        return filter(query).size();
    }

    private static List<Map<String, Object>> select(AVQuery<?> query) {
        List<Map<String, Object>> rows = filter(query);
        final String key = query.descendingKey;
        if (key != null) {
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    Integer order = compareValues(b.get(key), a.get(key));
                    if (order != null) {
                        return order;
                    }
                    // Rows without a comparable value go last.
                    return (a.get(key) == null ? 1 : 0) - (b.get(key) == null ? 1 : 0);
                }
            });
        }
        if (query.limit >= 0 && rows.size() > query.limit) {
            rows = new ArrayList<Map<String, Object>>(rows.subList(0, query.limit));
        }
        return rows;
    }

    private static List<Map<String, Object>> filter(AVQuery<?> query) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows(query.className)) {
            boolean matches = true;
            for (AVQuery.Condition condition : query.conditions) {
                if (!matches(row, condition)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean matches(Map<String, Object> row, AVQuery.Condition condition) {
        Object stored = row.get(condition.key);
        if (condition.op.equals("notIn")) {
            for (Map<String, Object> other : select(condition.query)) {
                if (same(stored, other.get(condition.keyInQuery))) {
                    return false;
                }
            }
            return true;
        }
        Object value = encode(condition.value, false);
        if (condition.op.equals("=")) {
            return same(stored, value);
        }
        Integer order = compareValues(stored, value);
        if (order == null) {
            return false;
        }
        if (condition.op.equals("<")) {
            return order < 0;
        }
        if (condition.op.equals("<=")) {
            return order <= 0;
        }
        return order > 0;
    }

    @SuppressWarnings("unchecked")
    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
        }
        if (a instanceof Map && b instanceof Map && "Pointer".equals(((Map<String, Object>) a).get("__type"))) {
            Map<String, Object> p = (Map<String, Object>) a;
            Map<String, Object> q = (Map<String, Object>) b;
            return "Pointer".equals(q.get("__type")) && p.get("objectId") != null
                    && p.get("objectId").equals(q.get("objectId")) && p.get("className") != null
                    && p.get("className").equals(q.get("className"));
        }
        return a.equals(b);
    }

    /** Compares numbers by value, strings, dates and booleans; null when the two don't compare. */
    private static Integer compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return null;
    }

    // ---- users ----

    static synchronized AVUser getCurrentUser() {
        return currentUser;
    }

    static synchronized void setCurrentUser(AVUser user) {
        currentUser = user;
    }

    static synchronized AVException signUp(AVUser user) {
        if (user.objectId != null) {
            return new AVException(INVALID_INPUT, "The user has already signed up.");
        }
        if (isEmpty(user.getUsername())) {
            return new AVException(INVALID_INPUT, "Username is missing or empty.");
        }
        if (isEmpty(user.getString("password"))) {
            return new AVException(INVALID_INPUT, "Password is missing or empty.");
        }
        AVException error = save(user);
        if (error != null) {
            return error;
        }
        currentUser = user;
        if (!isEmpty(user.getMobilePhoneNumber())) {
            sendSmsCode(user.getMobilePhoneNumber(), SMS_VERIFY);
        }
        return null;
    }

    /** Logs in by username, or by mobile phone number when no username matches. */
    static synchronized AVUser logIn(String username, String password) throws AVException {
        Map<String, Object> row = findRow(USER_CLASS, "username", username);
        if (row == null) {
            row = findRow(USER_CLASS, "mobilePhoneNumber", username);
        }
        if (row == null) {
            throw new AVException(NOT_FOUND, "Could not find user.");
        }
        if (password == null || !password.equals(row.get("password"))) {
            throw new AVException(WRONG_PASSWORD, "The username and password mismatch.");
        }
        currentUser = (AVUser) toObject(USER_CLASS, row);
        return currentUser;
    }

    static synchronized AVUser logInBySmsCode(String phone, String code) throws AVException {
        Map<String, Object> row = findRow(USER_CLASS, "mobilePhoneNumber", phone);
        if (row == null || code == null || !code.equals(loginCodes.get(phone))) {
            throw new AVException(INVALID_CODE, "Invalid sms code.");
        }
        loginCodes.remove(phone);
        currentUser = (AVUser) toObject(USER_CLASS, row);
        return currentUser;
    }

    static synchronized AVException requestSmsCode(String phone, String purpose) {
        Map<String, Object> row = findRow(USER_CLASS, "mobilePhoneNumber", phone);
        if (row == null) {
            return new AVException(NOT_FOUND, "Mobile phone number not found.");
        }
        if (purpose.equals(SMS_LOGIN) && !Boolean.TRUE.equals(row.get("mobilePhoneVerified"))) {
            return new AVException(NOT_VERIFIED, "Mobile phone number isn't verified.");
        }
        sendSmsCode(phone, purpose);
        return null;
    }

    /** SMS is a sign-in service: the code is written to the log for a tester to read. */
    private static void sendSmsCode(String phone, String purpose) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        (purpose.equals(SMS_LOGIN) ? loginCodes : verifyCodes).put(phone, code);
        Log.i(SMS_TAG, "SMS code " + code + " sent to " + phone + " for " + purpose);
    }

    static synchronized AVException verifyPhone(String code) {
        for (Map.Entry<String, String> entry : verifyCodes.entrySet()) {
            if (entry.getValue().equals(code)) {
                String phone = entry.getKey();
                verifyCodes.remove(phone);
                Map<String, Object> row = findRow(USER_CLASS, "mobilePhoneNumber", phone);
                if (row != null) {
                    row.put("mobilePhoneVerified", true);
                    if (currentUser != null && row.get("objectId").equals(currentUser.objectId)) {
                        currentUser.data.put("mobilePhoneVerified", true);
                    }
                }
                return null;
            }
        }
        return new AVException(INVALID_CODE, "Invalid sms code.");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
