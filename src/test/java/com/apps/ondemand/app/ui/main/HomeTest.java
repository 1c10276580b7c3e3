/*
 * Checks the main screen's approval gate. A signed-in worker whose profile was filed directly with
 * the backend first sees the not-approved message and has no job adapter. An approval event and a
 * resume then bring the empty-schedule message, and two accepted jobs show as both list rows and
 * map markers that open JobDetailsActivity with the matching job id. A rejection and a resume
 * bring the gate back. The controller is kept throughout so that pause and resume can force each
 * reload.
 */
package com.apps.ondemand.app.ui.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.jobs.JobDetailsActivity;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen's approval gate with the admin's approval and rejection events, the scheduled jobs and their map markers. */
public class HomeTest extends AppTest {

    @Test
    public void jobsAndTheirMarkersShowOnceTheAdminApproves() throws Exception {
        // Both values come from sign-in: the worker's id addresses the admin events, and the
        // cookie stored in preferences authorises the direct backend calls.
        String id = signIn("5550201").get("_id").getAsString(), cookie = AppPreferences.getInstance().getString("cookie", "");
        // The service and bank details are filed straight with the backend, so the sign-up screens
        // are skipped.
        call("POST", "sp/select-services", "{\"selectedServices\":[{\"serviceId\":\"svc1\",\"serviceHourlyRate\":20}]}", cookie);
        call("POST", "sp/add-bank-info", "{\"languagesList\":[{\"languageId\":\"lang1\",\"proficiencyId\":\"lvl3\"}],"
                + "\"bankIbnNumber\":\"EE38\",\"accountHolderName\":\"Jaan Kask\"}", cookie);
        // The test builds a controller instead of calling start so that it can pause and resume
        // the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        awaitSocket(main.socketService);
        TextView message = main.findViewById(R.id.tv_home_message);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        awaitRequests();
        assertTrue(message.isShown());
        assertEquals(main.getString(R.string.str_not_approved_messages), message.getText().toString());
        // Before approval the list has no adapter at all, which is different from an empty
        // adapter.
        assertNull(list.getAdapter());

        // The approval comes over the socket; the jobs load on the next resume.
        control("approve", "spId", id);
        await(UserPrefs::isVerifiedByAdmin);
        // The await above makes sure the approval is stored before the resume triggers the reload.
        controller.pause().resume();
        await(() -> main.getString(R.string.str_no_schedule_jobs).equals(message.getText().toString()));
        assertTrue(message.isShown());

        // The two jobs are created at different points, and their returned ids are later compared
        // with the ids carried by a marker and by a list row.
        String first = acceptedJob(cookie, 59.437, 24.753), second = acceptedJob(cookie, 59.440, 24.760);
        controller.pause().resume();
        await(() -> markers(main.findViewById(R.id.map_container)).size() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // A job's length, which the list gets in minutes, shows in hours.
        assertTrue(texts(row(list, 0)).contains("2hr " + main.getString(R.string.str_job) + "\n"));
        assertFalse(message.isShown());
        // Each marker view's tag is a Marker, and that Marker's own tag is the job id, which picks
        // out the second job's marker.
        for (View marker : markers(main.findViewById(R.id.map_container))) {
            if (second.equals(((Marker) marker.getTag()).getTag())) marker.performClick();
        }
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second, next.getStringExtra("key_job_id"));
        // The first row opens the first job, so this checks that a row click and a marker click
        // each pass their own job id.
        row(list, 0).performClick();
        assertEquals(first, Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("key_job_id"));

        // A rejection takes the jobs away again.
        control("reject", "spId", id);
        await(() -> !UserPrefs.isVerifiedByAdmin());
        controller.pause().resume();
        // Right after the resume, the gate message is back and the adapter has been removed again.
        assertEquals(main.getString(R.string.str_not_approved_messages), message.getText().toString());
        assertNull(list.getAdapter());
    }

    /** The placeholder map shows each marker as a view that holds its Marker as the tag. */
    private static List<View> markers(View view) {
        // Walks the tree depth first: the view itself is collected if its tag is a Marker, and
        // then each child is searched in turn.
        List<View> found = new ArrayList<>();
        if (view.getTag() instanceof Marker) found.add(view);
        // The instanceof test sits in the loop condition, so a plain View ends the loop at once
        // with no children searched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(markers(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
