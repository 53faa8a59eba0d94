/*
 * Reads the installed app's version name and version code from the package manager, and stores or
 * reads a resource-type string in a private shared-preferences file. A lazily created shared
 * instance serves the version lookups, while the resource-type helpers are static and need only a
 * Context.
 */
package com.lt.game.sgcards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionInfo {
    public static VersionInfo instance = null;

    public static VersionInfo getInstance(){
        if( instance == null ){
            instance = new VersionInfo();
        }
        return instance;
    }

    /**
     * Returns null if the app's own package cannot be found.
     */
    public String getApkVersion(Context activity){
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);

            if( info != null ){
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getApkVersionCode(Context activity)
    {
        try
        {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);

            if (info != null)
            {
                return String.valueOf(info.versionCode);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Falls back to "1" when the lookup fails, unlike getApkVersion, which returns null.
        return "1";
    }

    public static String getResourceType( Context ctx ) {
        SharedPreferences sp = ctx.getSharedPreferences("yunduan.sgcards", Context.MODE_PRIVATE);
        // Gives the four-letter string "null", not a null reference, when nothing has been stored
        // yet.
        return sp.getString("ResourceType","null");
    }

    public static void setResourceType( Context ctx, String resourceType ) {
        SharedPreferences sp = ctx.getSharedPreferences("yunduan.sgcards", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ResourceType", resourceType);
        // commit writes synchronously, so the call blocks until the value is saved.
        editor.commit();
    }
}
