/*
 * Checks PromptDialog in the two ways its callers use it: a forced update prompt and a delete
 * prompt. The listener gets 1 from the sure button and 0 from cancel, and each press closes the
 * dialog. ShadowDialog.getLatestDialog finds the dialog just built, so the checks run on what is
 * actually showing.
 */
package com.evletor.library.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evletor.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromptDialogTest {

    /**
     * The forced update (SettingActivity, HomeFragment_3) hides cancel and blocks back after
     * showDialog; confirm answers 1, cancel 0.
     */
    @Test
    public void confirmIsOneCancelIsZeroAndSettersWorkAfterShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> answers = new ArrayList<>();

        PromptDialog update = new PromptDialog(activity, "发现新版本", (content, type) -> answers.add(type));
        update.setTextSureBtn("更新");
        update.showDialog();
        // Called after showDialog, so the hiding must act on a dialog that is already up.
        update.HiddenCancel();
        update.setCancelable(false);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, shown.findViewById(R.id.tv_prompt_cancel).getVisibility());
        // With cancelable turned off, back must leave the dialog showing.
        shown.onBackPressed();
        assertTrue(shown.isShowing());
        TextView sure = shown.findViewById(R.id.tv_prompt_sure);
        assertEquals("更新", sure.getText().toString());
        // The sure button carries the text set before showing, and pressing it both answers 1 and
        // closes the dialog.
        sure.performClick();
        assertFalse(shown.isShowing());

        new PromptDialog(activity, "是否删除？", (content, type) -> answers.add(type)).showDialog();
        Dialog delete = ShadowDialog.getLatestDialog();
        delete.findViewById(R.id.tv_prompt_cancel).performClick();
        assertFalse(delete.isShowing());

        // Order follows the presses: the update's confirm first, then the delete's cancel.
        assertEquals(Arrays.asList(1, 0), answers);
    }
}
