package com.evletor.library.utils;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesUtilTest {

    /** A key stored by an earlier run of the app is removed in a new one that has saved nothing yet. */
    @Test
    public void removeSpBeforeAnySaveInThisProcess() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("token", "t1").commit();
        Field editor = SharedPreferencesUtil.class.getDeclaredField("editor");
        editor.setAccessible(true);
        editor.set(null, null); // a new process: no saveData has made the editor yet
        assertEquals("t1", SharedPreferencesUtil.getData(context, "token", ""));

        new SharedPreferencesUtil().removeSP("token");
        assertEquals("", SharedPreferencesUtil.getData(context, "token", ""));
    }
}
