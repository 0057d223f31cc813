/*
 * Checks PassView's four-box code entry. Clicking the first box opens a popup number pad; keys are
 * clicked by the ids findKeyId gives. onInputFinished must fire once, with the four digits that
 * stand after a delete, and the pad must then close.
 */
package com.torrevan.logic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.torrevan.baselib.utils.GetResUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PassViewTest {

    @Test
    public void padFillsTheFourBoxesAndTheFourthDigitFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PassView pass = new PassView(activity);
        activity.setContentView(pass);
        // A list rather than a flag shows how many times finishing fired and with which code.
        final List<String> finished = new ArrayList<>();
        pass.setOnFinishInput(new PassViewListener() {
            @Override
            public void onInputStarted() {
            }

            @Override
            public void onInputChanged() {
            }

            @Override
            public void onInputFinished() {
                finished.add(pass.getStrPassword());
            }
        });

        pass.findViewById(GetResUtils.getId(activity, "text_box1")).performClick();
        PopupWindow pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View keys = pad.getContentView();
        // A delete takes the last digit back; a digit after the fourth is not typed.
        for (String key : new String[]{"1", "2", "del", "3", "4", "5", "6"}) {
            // Trace: 1 and 2 are typed, del removes 2, then 3, 4 and 5 fill the boxes as 1345 and
            // finish the entry, and 6 is ignored.
            keys.findViewById(pass.findKeyId(key)).performClick();
        }
        assertEquals(1, finished.size());
        assertEquals("1345", finished.get(0));
        // Finishing the entry also dismisses the pad.
        assertFalse(pad.isShowing());
    }
}
