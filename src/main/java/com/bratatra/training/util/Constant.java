package com.bratatra.training.util;

import android.app.Activity;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bratatra.training.response.UserTraining;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens. Lists that screens add to or clear start empty, never null, and
 * AVUSER starts as a new, unsaved user because RegisteratActivity fills it in before any log-in.
 */
public class Constant {
    /** Whether a user is logged in. */
    public static boolean isLogin = false;
    /** How the user logged in: 1 by account, 2 by e-mail. */
    public static int loginType = 0;
    /** The shown name of the current user. */
    public static String username = null;
    /** The language picked on the home tab, saved with each training record. */
    public static AVObject languageObj = null;
    /** The cached current user. */
    public static AVUser AVUSER = new AVUser();
    /** The languages listed on the old home screen. */
    public static List<UserTraining> TRAINING_LANGUAGE = new ArrayList<UserTraining>();
    /** The user's languages plus the home and edit entries of the old menu. */
    public static List<UserTraining> uTraining = new ArrayList<UserTraining>();
    /** The LanguageType objects the user has selected. */
    public static ArrayList<AVObject> userSelectedLanguage = new ArrayList<AVObject>();
    /** The shown LanguageType objects not yet selected. */
    public static List<AVObject> LANGUAGE_OBJ = new ArrayList<AVObject>();
    /** Whether the typed phone number was sent a log-in code. */
    public static boolean MOBILE_PHONE_VERIFIED = false;
    /** Set when no user is logged in or a language was just added. */
    public static boolean PEOPLE_FIRST = false;
    /** Set when a sign-in went wrong and must be started again. */
    public static boolean isSignIn = false;
    /** Training screens still open. */
    public static List<Activity> finishActivities = new ArrayList<Activity>();
    /** Image addresses for the rank list. */
    public static String[] IMAGES = new String[] {};
}
