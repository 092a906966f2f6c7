/*
 * Gives code without a Context access to the application object, its strings and its colours;
 * every accessor resolves through getApplication, which caches whatever instance it returns.
 */
package company.km.syncdji.android.help_classes;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import company.km.syncdji.android.ProgramController;

/**
 * Static holder of the application object. ProgramController registers itself with init in
 * onCreate; before that the running Application is taken from the framework.
 */
public class ContextHelper {
    private static ProgramController _application;

    public static void init(ProgramController application) {
        _application = application;
    }

    public static ProgramController getApplication() {
        if (_application == null) {
            // The cast throws ClassCastException if the running Application is not a
            // ProgramController.
            _application = (ProgramController) currentApplication();
        }
        return _application;
    }

    public static Context getContext() {
        return getApplication();
    }

    public static String getString(@StringRes int id) {
        return getContext().getString(id);
    }

    public static int getColor(@ColorRes int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }

    @SuppressLint("PrivateApi")
    private static Object currentApplication() {
        try {
            // The target method is static, so invoke takes null as its receiver.
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A reflection failure comes out as an unchecked IllegalStateException, so callers
            // need no checked-exception handling.
            throw new IllegalStateException("ContextHelper is not initialised", e);
        }
    }
}
