/*
 * Robolectric test of the start screen's two buttons. Picking a photo sends a GET_CONTENT request
 * for images, and the returned uri is passed on unchanged as the data of the CropActivity intent.
 * The saved-pictures button opens SavedHistoryActivity.
 */
package com.bratadex.barfi.blureffects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bratadex.barfi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensCropScreenAndSavedButtonOpensSavedPictures() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Simulates the picker returning RESULT_OK with the photo as the result's data; this
        // result is what starts the crop screen.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getData());

        activity.findViewById(R.id.saved_pictures).performClick();
        assertEquals(SavedHistoryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
