/*
 * Checks that nameFilter, set on an EditText, strips characters a file name can't hold from both
 * set and appended text.
 */
package com.music.player.s20.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

    @Test
    public void nameFilterDropsWhatAFileNameCannotHold() {
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        name.setFilters(new InputFilter[]{InputFilters.nameFilter});
        // / : " * ? are dropped while spaces stay, giving RoadTrip Best 2020. Appended text passes
        // the filter too, so only the x of |<x> is kept.
        name.setText("Road/Trip: \"Best\" *2020*?");
        name.append("|<x>");
        assertEquals("RoadTrip Best 2020x", name.getText().toString());
    }
}
