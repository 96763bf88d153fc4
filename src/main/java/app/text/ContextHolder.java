/*
 * Static holder for the application Context: init keeps only getApplicationContext(), and
 * getContext throws NullPointerException until init has run.
 */
package app.text;

import android.content.Context;

public class ContextHolder {
    private ContextHolder() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    private static Context appContext;

    public static void init(Context context){
        appContext = context.getApplicationContext();
    }

    public static Context getContext(){
        if(appContext == null){
            throw new NullPointerException("u should init first");
        }

        return appContext;
    }
}
