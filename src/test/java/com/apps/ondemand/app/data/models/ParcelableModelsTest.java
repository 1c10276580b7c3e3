/*
 * Checks that each model passed between screens comes back whole after being written to a Parcel
 * and read again. roundTrip writes one model and then a marker int, rewinds, reads the model back
 * and expects the marker next, so a reader that consumes more or fewer values than the writer
 * wrote fails. It also compares the Gson JSON of original and copy, which catches any serialized
 * field that is lost or changed.
 */
package com.apps.ondemand.app.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.apps.ondemand.AppTest;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The models that travel in Intent extras and fragment arguments between the screens: country picker, spoken languages, job details and price breakdown, picked week. */
public class ParcelableModelsTest extends AppTest {

    /**
     * Gson renders every serialized field, so equal JSON for original and copy means the parcel
     * dropped or altered none of them.
     */
    private static final Gson GSON = new Gson();

    /** Writes the model as a Bundle would, reads it back, and checks that every field and nothing more was read. */
    private static <T extends Parcelable> T roundTrip(T model) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(model, 0);
            // Read back correctly only if createFromParcel consumes exactly what writeToParcel
            // wrote, no more and no less.
            parcel.writeInt(0x5AFE);
            parcel.setDataPosition(0);
            T copy = parcel.readParcelable(model.getClass().getClassLoader());
            // If, say, the reader skips one int field, readInt returns that field's value instead
            // of the marker, and the message names the model.
            assertEquals("reads and writes out of step in " + model.getClass().getSimpleName(), 0x5AFE, parcel.readInt());
            assertEquals(GSON.toJson(model), GSON.toJson(copy));
            return copy;
        } finally {
            // In finally, so the parcel is recycled even when an assertion fails.
            parcel.recycle();
        }
    }

    @Test
    public void jobDetailKeepsItsAddressPriceBreakdownAndRoute() {
        // Fills the nested address, a breakdown with two line items and a two-point route, so
        // lists and nested Parcelables are exercised too.
        JobDetailModel job = GSON.fromJson("{\"jobId\":\"j1\",\"jobIdIdentifier\":\"JOB-0001\",\"name\":\"Kati Kask\",\"avgRating\":4.5,"
                + "\"phoneNumber\":\"+3725550000\",\"jobAddress\":{\"primaryAddress\":\"Narva mnt 5\",\"city\":\"Tallinn\",\"country\":\"Estonia\","
                + "\"latitude\":59.437,\"longitude\":24.753},\"serviceName\":\"Plumbing\",\"spJobStatus\":5,\"jobScheduleTime\":\"2024-05-06T09:30:00.000Z\","
                + "\"totalJobDuration\":7200,\"messageCount\":2,\"isJobStart\":true,\"jobElapsedTime\":1800,\"jobPauseStartTiming\":1715000000,"
                + "\"priceBreakDown\":{\"spAmount\":45.5,\"totalJobAmount\":52,\"discountAmount\":2,\"serviceName\":\"Plumbing\",\"serviceHourlyRate\":25,"
                + "\"totalHoursSpent\":1,\"totalMinutesSpent\":30,\"totalLineItemAmount\":14.5,\"lineItems\":[{\"_id\":\"l1\",\"itemName\":\"Tap\","
                + "\"itemQuantity\":1,\"itemPrice\":12},{\"_id\":\"l2\",\"itemName\":\"Washer\",\"itemQuantity\":5,\"itemPrice\":0.5}]},"
                + "\"isSpRated\":true,\"totalAmount\":52,\"pickupLatitude\":59.4,\"pickupLongitude\":24.7,"
                + "\"route\":[{\"latitude\":59.41,\"longitude\":24.71},{\"latitude\":59.43,\"longitude\":24.75}]}", JobDetailModel.class);
        JobDetailModel copy = roundTrip(job);
        assertEquals("Tallinn", copy.getJobAddress().getCity());
        assertEquals("Washer", copy.getPriceBreakDownModel().getLineItems().get(1).getItemName());
        assertEquals(24.75, copy.getRouteModel().get(1).getLongitude(), 0);
        // Round-trips the breakdown on its own, as a Parcelable in its own right.
        roundTrip(copy.getPriceBreakDownModel());
    }

    @Test
    public void pickedWeekCountryAndSpokenLanguagesComeBackWhole() {
        roundTrip(GSON.fromJson("{\"title\":\"06 May - 12 May 2024\",\"weekNumber\":19,\"weekYear\":2024}", WeekModel.class));
        roundTrip(GSON.fromJson("{\"name\":\"Estonia\",\"countryCode\":\"+372\"}", CountryModel.class));
        SpokenLanguageModel language = GSON.fromJson("{\"_id\":\"lang2\",\"label\":\"Eesti\",\"subLabel\":\"Estonian\"}", SpokenLanguageModel.class);
        // These fields are not in the JSON; setting them makes a reader that drops them show up in
        // the comparison.
        language.setProficiencyId("lvl3");
        language.setProficiencyName("Fluent");
        language.setAdded(true);
        roundTrip(language);
        ProficiencyModel level = GSON.fromJson("{\"_id\":\"lvl3\",\"label\":\"Fluent\"}", ProficiencyModel.class);
        level.setSelected(true);
        roundTrip(level);
    }
}
