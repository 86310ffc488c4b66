/*
 * Checks the pattern that BaseActivity keeps in its regular field, matched through
 * StringUtil.isMobileNO. Screen exists only so that a concrete BaseActivity can be built with new
 * to read that field. It is never started, so its empty hooks and zero layout are never used.
 */
package com.evletor.library.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.evletor.library.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The login and bind-phone screens check the number with StringUtil.isMobileNO(phone, regular).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneNumberTest {

    public static class Screen extends BaseActivity {
        @Override
        protected void findViews(Bundle savedInstanceState) {
        }

        @Override
        protected int setLayoutRes() {
            return 0;
        }

        @Override
        protected void initData() {
        }
    }

    @Test
    public void mainlandMobileNumbersOnly() {
        // Plain construction is enough because only the field's initial value is read.
        String regular = new Screen().regular;
        assertTrue(StringUtil.isMobileNO("13812345678", regular));
        assertTrue(StringUtil.isMobileNO("19912345678", regular));
        // Rejected in turn: second digit 2, ten digits, twelve digits, and spaces inside an
        // otherwise valid number.
        assertFalse(StringUtil.isMobileNO("12812345678", regular));
        assertFalse(StringUtil.isMobileNO("1381234567", regular));
        assertFalse(StringUtil.isMobileNO("138123456789", regular));
        assertFalse(StringUtil.isMobileNO("138 1234 5678", regular));
    }
}
