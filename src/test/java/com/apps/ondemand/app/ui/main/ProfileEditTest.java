/*
 * Edits a worker's profile through two screens and checks the result against the backend.
 * ServicesActivity lets the worker select services and save a rate on each row. Its own save
 * refuses an empty selection or a selected row without a saved rate; a valid save opens
 * AddServiceCertificateActivity in edit mode, which adds a certificate next to the one already
 * filed. ServiceCertificateActivity checks each row for an image and then a title before saving.
 * Saved rows come back from the backend and cannot be deleted.
 */
package com.apps.ondemand.app.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.ui.authentication.AddServiceCertificateActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Editing the offered services and their rates, and managing the service certificates. */
public class ProfileEditTest extends AppTest {

    @Test
    public void servicesAndRatesAreEditedAndSaved() throws Exception {
        String cookie = readyWorker("5551901");
        // One certificate is filed before the edit, so the later certificate step can be shown to
        // add to it instead of replacing it.
        call("PUT", "sp/update/service-images", "{\"serviceImages\":[{\"professionalDocsTitle\":\"Old licence\",\"professionalDocsFront\":\""
                + BACKEND + "uploads/old.jpg\"}]}", cookie);
        ServicesActivity screen = start(ServicesActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        awaitRequests();
        assertEquals(5, list.getAdapter().getItemCount());
        // Rates are shown with the euro sign, two decimals and a /hr suffix.
        assertEquals("\u20ac1.00/hr", ((TextView) row(list, 0).findViewById(R.id.tv_hourly_rate)).getText().toString());

        row(list, 0).findViewById(R.id.iv_selected).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        // Tapping row 0's selector clears the only selected service, so the save is refused with a
        // toast.
        assertEquals("Please select at least one service", ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.iv_selected).performClick();
        row(list, 1).findViewById(R.id.iv_selected).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        // Reselecting row 0 and adding row 1 leaves row 1 without a saved rate, which blocks the
        // save with a snackbar that names the service.
        assertEquals("Please save the hourly rate for Plumbing", snackbar(screen));
        row(list, 1).findViewById(R.id.btn_save).performClick();
        // The row's own save button refuses an empty rate field.
        assertEquals("Please enter an hourly rate", snackbar(screen));
        ((EditText) row(list, 1).findViewById(R.id.et_hourly_rate)).setText("30");
        row(list, 1).findViewById(R.id.btn_save).performClick();
        ((EditText) row(list, 0).findViewById(R.id.et_hourly_rate)).setText("2");
        row(list, 0).findViewById(R.id.btn_save).performClick();
        row(list, 0).findViewById(R.id.iv_edit_icon).performClick();
        ((EditText) row(list, 0).findViewById(R.id.et_hourly_rate)).setText("27.5");
        row(list, 0).findViewById(R.id.btn_save).performClick();
        assertEquals("\u20ac30.00/hr", ((TextView) row(list, 1).findViewById(R.id.tv_hourly_rate)).getText().toString());

        screen.findViewById(R.id.btn_save).performClick();
        // A valid save moves on to the certificate screen with key_edit_service set.
        Intent next = awaitNextIntent(screen);
        assertEquals(AddServiceCertificateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_edit_service", false));
        JsonArray services = call("GET", "sp/services", null, cookie).getAsJsonObject("data").getAsJsonArray("services");
        for (int i = 0; i < 5; i++) {
            JsonObject service = services.get(i).getAsJsonObject();
            // Only the first two services end up selected; they hold 27.5 and 30, and the other
            // three keep a rate of 0.
            assertEquals(i < 2, service.get("isSelected").getAsBoolean());
            assertEquals(i == 0 ? 27.5 : i == 1 ? 30 : 0, service.get("serviceHourlyRate").getAsDouble(), 0.001);
        }

        // A certificate added after the edit joins the one on file.
        AddServiceCertificateActivity certificates = start(AddServiceCertificateActivity.class, next);
        RecyclerView rows = certificates.findViewById(R.id.recycler_view);
        pickImage(certificates, row(rows, 0).findViewById(R.id.iv_upload_image));
        ((EditText) row(rows, 0).findViewById(R.id.et_document_title)).setText("Gas safety");
        certificates.findViewById(R.id.btn_continue).performClick();
        await(certificates::isFinishing);
        JsonArray saved = call("GET", "sp/fetch-profile", null, cookie).getAsJsonObject("data").getAsJsonArray("professionalLicenseDocuments");
        assertEquals(2, saved.size());
        // The certificate filed earlier stays at index 0, and the new one follows it, making two.
        assertEquals("Old licence", saved.get(0).getAsJsonObject().get("professionalDocsTitle").getAsString());
    }

    @Test
    public void certificatesAreUploadedAndSaved() throws Exception {
        String cookie = readyWorker("5552001");
        ServiceCertificateActivity screen = start(ServiceCertificateActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        awaitRequests();
        // Two taps add two empty rows, which become rows 0 and 1.
        screen.findViewById(R.id.ll_add_certificate).performClick();
        screen.findViewById(R.id.ll_add_certificate).performClick();
        ((EditText) row(list, 0).findViewById(R.id.et_document_title)).setText("Plumber licence");
        screen.findViewById(R.id.btn_save).performClick();
        // Row 1 has a title but no image, and the image is checked first; messages count rows from
        // 1.
        assertEquals("Please upload an image for certificate 1", snackbar(screen));

        for (int i = 0; i < 2; i++) pickImage(screen, row(list, i).findViewById(R.id.iv_upload_image));
        screen.findViewById(R.id.btn_save).performClick();
        // With both images present, the next failure is the second row's missing title.
        assertEquals("Please enter a title for certificate 2", snackbar(screen));
        ((EditText) row(list, 1).findViewById(R.id.et_document_title)).setText("Gas safety");
        screen.findViewById(R.id.btn_save).performClick();
        awaitRequests();
        assertEquals("Certificates updated.", snackbar(screen));
        // Saved rows come back with ids and cannot be deleted; a new row can.
        awaitRequests();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_delete_image).getVisibility());
        screen.findViewById(R.id.ll_add_certificate).performClick();
        // Both saved rows, 0 and 1, hide the delete icon, while the newly added row 2 shows it.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_delete_image).getVisibility());
        row(list, 2).findViewById(R.id.iv_delete_image).performClick();
        // Deleting the unsaved third row leaves only the two saved rows.
        assertEquals(2, list.getAdapter().getItemCount());

        JsonArray saved = call("GET", "sp/fetch-profile", null, cookie).getAsJsonObject("data").getAsJsonArray("professionalLicenseDocuments");
        assertEquals(2, saved.size());
        assertEquals("Plumber licence", saved.get(0).getAsJsonObject().get("professionalDocsTitle").getAsString());
        assertEquals("Gas safety", saved.get(1).getAsJsonObject().get("professionalDocsTitle").getAsString());
        // The uploaded image is stored under the backend's uploads path.
        assertTrue(saved.get(1).getAsJsonObject().get("professionalDocsFront").getAsString().startsWith(BACKEND + "uploads/"));
    }
}
