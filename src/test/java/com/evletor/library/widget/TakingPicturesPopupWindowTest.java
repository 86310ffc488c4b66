/*
 * Drives TakingPicturesPopupWindow's two choices, camera and gallery, on a FragmentActivity. Each
 * test checks that the path given to the camera listener names a local file holding the picture's
 * bytes. Each test opens the popup through openPopup, presses a choice, and then delivers a faked
 * result straight to the activity. The popup must receive that result without any help from the
 * host. JUnit builds a new instance per test, so the activity and paths start fresh each time.
 */
package com.evletor.library.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.evletor.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Avatar and picture-note uploads start from a local file that the popup hands back, although
 * the hosts forward no activity results to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TakingPicturesPopupWindowTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> paths = new ArrayList<>();

    private TakingPicturesPopupWindow openPopup() {
        TakingPicturesPopupWindow popup = new TakingPicturesPopupWindow(activity);
        popup.initGalleryFinal();
        // The listener only records each path handed back; tests check how many arrived and what
        // the files hold.
        popup.setOnCameraClickListener(paths::add);
        popup.show(activity.getWindow().getDecorView(), false);
        // Idling lets the popup finish showing before its buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    @Test
    public void galleryPickIsCopiedToALocalFile() throws Exception {
        openPopup().getContentView().findViewById(R.id.pop_choice_second).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] image = {1, 2, 3, 4};
        // The picked uri has no real file behind it, so the shadow resolver serves four known
        // bytes for it and the copy can be compared byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Exactly one path is handed back, and its file holds the same bytes, so the content was
        // copied to a local file rather than passed on as the uri.
        assertEquals(1, paths.size());
        assertArrayEquals(image, Files.readAllBytes(new File(paths.get(0)).toPath()));
    }

    /**
     * The camera asks for its permission first; a host that forwards its own permission answer
     * (UserInfoActivity, MeFragment) must not start the camera a second time.
     */
    @Test
    public void cameraStartsOnceAfterPermissionIsGrantedAndHandsBackThePhoto() throws Exception {
        TakingPicturesPopupWindow popup = openPopup();
        popup.getContentView().findViewById(R.id.pop_choice_first).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Both the activity and the popup get the grant, as in a host that passes its permission
        // answer on; the loop below would then show two capture intents if the camera started
        // twice.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        List<ShadowActivity.IntentForResult> cameras = new ArrayList<>();
        ShadowActivity.IntentForResult started;
        // Drains every started activity and keeps only camera captures, so unrelated starts do not
        // affect the count.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                cameras.add(started);
            }
        }
        assertEquals(1, cameras.size());
        ShadowActivity.IntentForResult camera = cameras.get(0);

        // the camera app writes the photo where EXTRA_OUTPUT points
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes two bytes where the camera app would, in the external cache dir under the uri's
        // last segment. The result Intent is null because the photo is read from that file.
        File photo = new File(activity.getExternalCacheDir(), output.getLastPathSegment());
        Files.write(photo.toPath(), new byte[]{9, 9});
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(1, paths.size());
        // Two bytes long means the path handed back is the file written above.
        assertEquals(2, new File(paths.get(0)).length());
    }
}
