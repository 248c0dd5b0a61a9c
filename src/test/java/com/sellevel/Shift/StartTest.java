package com.sellevel.Shift;

import android.support.v7.widget.RecyclerView;

import com.sellevel.Shift.database.SinglettonDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        AppState.reset();
    }

    @Test
    public void startListsTheStoredOfficesAndAStripOfTenMinuteSteps() {
        SinglettonDatabase.getInstance().addOffice(new Office("Paris", "Head office", "Europe/Paris", 48.86, 2.33, null));
        SinglettonDatabase.getInstance().addOffice(new Office("Tokyo", null, "Asia/Tokyo", 35.65, 139.74, null));

        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(getMainLooper()).idle();

        RecyclerView offices = (RecyclerView) activity.findViewById(R.id.recyclerview_vertical);
        assertEquals(2, offices.getChildCount());
        String shown = ViewTexts.of(offices);
        assertTrue(shown, shown.contains("Head Office") && shown.contains("Paris") && shown.contains("Tokyo"));

        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.recyclerview_horizontal);
        int n = activity.getResources().getInteger(R.integer.how_much_hours_to_each_side);
        assertEquals(2 * n + 1, strip.getAdapter().getItemCount());
        assertTrue(ViewTexts.of(strip).contains(activity.getString(R.string.now)));
    }
}
