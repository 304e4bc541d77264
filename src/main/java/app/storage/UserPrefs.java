/*
 * Static accessors for one private preferences file, "user", which holds login state, a hashed
 * password, layout heights and saved filter positions. Every setter writes one key and commits
 * synchronously, so the value is on disk when the call returns. Every getter supplies its own
 * default for an absent key. The class holds no state; each call looks the file up again from the
 * given Context.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import quiz.AppUtils;

/**
 * 供用户相关业务使用Sharedpreferences的COMMIT_PRIVATE操作
 */
public class UserPrefs {
    public static String getOrderNum(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Returns "default" when no order number has been saved.
        return settings.getString("order_num", "default");
    }

    public static void setOrderNum(Context context, String orderNum) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("order_num", orderNum);
        // commit writes on the calling thread, and its success flag is not checked.
        editor.commit();
    }

    public static String getOnlyCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Returns "default" when no onlycode has been saved.
        return settings.getString("onlycode", "default");
    }

    public static void setOnlyCode(Context context, String onlycode) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("onlycode", onlycode);
        editor.commit();
    }

    public static void setRemembered(Context context, boolean remember) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isremembered", remember);
        editor.commit();
    }

    public static boolean isRemembered(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Returns false until setRemembered(true) has been called.
        return settings.getBoolean("isremembered", false);
    }

    public static void setUid(Context context, String uid) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("uid", uid);
        editor.commit();
    }

    public static String getUid(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Returns an empty string when no uid is stored.
        return settings.getString("uid", "");
    }

    public static void setNickname(Context context, String nickname) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putString("nickname", nickname);
        editor.commit();
    }

    public static String getNickname(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Returns an empty string when no nickname is stored.
        return settings.getString("nickname", "");
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        // 只存加盐MD5后的密码，不存明文
        editor.putString("password", AppUtils.md5WithSalt(password));
        editor.commit();
    }

    /** 返回加盐MD5后的密码（与服务器核对的值） */
    public static String getPassword(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        String password = settings.getString("password", "");
        // 旧版本存的是明文（密码最多20个字符），MD5为32个字符
        return password.length() == 32 ? password : AppUtils.md5WithSalt(password);
    }

    public static void setMenuHeight(Context context, int value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putInt("menuHeight", value);
        editor.commit();
    }

    public static int getMenuHeight(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Returns 103 when no menu height has been saved.
        return settings.getInt("menuHeight", 103);
    }

    public static void setMainHeight(Context context, int value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putInt("mainHeight", value);
        editor.commit();
    }

    public static int getMainHeight(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Returns 1024 when no main height has been saved.
        return settings.getInt("mainHeight", 1024);
    }

    public static void setGradePos(Context context, int value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putInt("gradepos", value);
        editor.commit();
    }

    public static int getGradePos(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Position 0, the first option, is the default.
        return settings.getInt("gradepos", 0);
    }

    public static void setSubjectPos(Context context, int value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putInt("subjectpos", value);
        editor.commit();
    }

    public static int getSubjectPos(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Position 0, the first option, is the default.
        return settings.getInt("subjectpos", 0);
    }

    public static void setLimitTimePos(Context context, int value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putInt("limittimepos", value);
        editor.commit();
    }

    public static int getLimitTimePos(Context context) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // Position 0, the first option, is the default.
        return settings.getInt("limittimepos", 0);
    }
}
