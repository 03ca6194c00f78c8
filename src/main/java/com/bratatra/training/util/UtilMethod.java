package com.bratatra.training.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: network and storage checks, input checks, the portrait
 * file in the app's files directory, and the saved log-in.
 */
public class UtilMethod {

    /** Whether the device has a connected network. */
    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the text is an 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    public static boolean isMobileNO(String mobiles) {
        return Pattern.matches("1[3-9]\\d{9}", mobiles);
    }

    /** Whether the text has the form name@domain.tld. */
    public static boolean checkEmail(String email) {
        return Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
    }

    /** Whether external storage is mounted. */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes the image bytes to fileName in the app's files directory and shows them in imageView.
     */
    public static void saveImage(Context context, byte[] data, String fileName, ImageView imageView) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    /**
     * Reads the portrait saved by saveImage as objectId + ".jpg" back as a Bitmap, or null when
     * there is none. The callers pass the user's objectId as both userId and objectId.
     */
    public static Bitmap getUserImageFile(Context context, String userId, String objectId) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(objectId + ".jpg");
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int length;
            while ((length = in.read(buf)) != -1) {
                bout.write(buf, 0, length);
            }
            byte[] content = bout.toByteArray();
            return BitmapFactory.decodeByteArray(content, 0, content.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the log-in in the "user" preferences, the same file and keys SignInActivity writes
     * ("sign", "username", "password"), plus "loginType".
     */
    public static void saveLoginInfo(Context context, String username, String password, int loginType) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putBoolean("sign", true);
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putInt("loginType", loginType);
        editor.commit();
    }
}
