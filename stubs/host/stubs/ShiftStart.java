/*
 * The start: runs the app in its host, Robolectric, the way the launcher would, and prints what
 * the main screen shows. Robolectric makes ApplicationShift and ActivityMain from the manifest;
 * this does the host's part and no more: it starts the stand-ins for the places service and the
 * app's server on this machine (where the settings in res/values/settings.xml point), installs the
 * device's calendar and contacts stand-ins, stores the offices named in -Dshift.offices through the
 * places service and the app's database, and prints each office with its clock and the strip's
 * labels. Run it with `mvn -q -Pstart test`; CI does not run it.
 */
package stubs;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellevel.Shift.ActivityMain;
import com.sellevel.Shift.AutoCompletePlaces;
import com.sellevel.Shift.Office;
import com.sellevel.Shift.R;
import com.sellevel.Shift.database.SinglettonDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShiftStart {

    @Test
    public void start() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PlacesServer places = PlacesServer.start(18091);
        ShiftServer server = ShiftServer.start(18092);
        CalendarProviderStub.install();
        ContactsProviderStub.install();
        try {
            for (String name : System.getProperty("shift.offices", "London,New York,Tokyo").split(",")) {
                ArrayList<AutoCompletePlaces.PlaceResult> found =
                        AutoCompletePlaces.autocomplete(RuntimeEnvironment.getApplication(), name.trim(), false);
                if (found.isEmpty()) {
                    System.out.println("no place found for " + name);
                    continue;
                }
                AutoCompletePlaces.PlaceResult place = found.get(0);
                SinglettonDatabase.getInstance().addOffice(new Office(place.getPlace().split(",")[0], null,
                        place.getTimeZoneId(), place.getLatitude(), place.getLongitude(), null));
            }

            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            shadowOf(getMainLooper()).idle();

            System.out.println("== " + activity.getString(R.string.app_name) + ": offices");
            RecyclerView offices = (RecyclerView) activity.findViewById(R.id.recyclerview_vertical);
            for (int i = 0; i < offices.getChildCount(); i++) {
                System.out.println("  " + texts(offices.getChildAt(i)));
            }
            System.out.println("== the strip: " + offices.getAdapter().getItemCount() + " offices, "
                    + ((RecyclerView) activity.findViewById(R.id.recyclerview_horizontal)).getAdapter().getItemCount()
                    + " ten-minute steps; labels shown:");
            System.out.println("  " + texts(activity.findViewById(R.id.recyclerview_horizontal)));
        } finally {
            places.stop();
            server.stop();
        }
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text + "  " : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
