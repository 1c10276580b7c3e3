package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static standin.backend.Main.map;

/**
 * The stand-in's whole state, in memory: workers, sessions, codes sent, jobs with their chat, and
 * uploaded files. Callers hold {@link #LOCK}. Job statuses (spJobStatus): 1 offered, 2 accepted,
 * 3 driving, 4 arrived, 5 running, 6 completed, 8 rejected, 9 cancelled.
 */
final class Store {

    static final Object LOCK = new Object();
    static final Map<String, Worker> workers = new LinkedHashMap<>();
    static final Map<String, String> sessions = new HashMap<>();
    /** The last code sent, by phoneKey. */
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, Job> jobs = new LinkedHashMap<>();
    /** Uploaded files by name: {content type, bytes}. */
    static final Map<String, Object[]> files = new HashMap<>();
    /** Ids keep counting across resets, so an id never names two things. */
    private static long seq;
    private static int jobNumber;

    static final class Worker {
        final String id = newId();
        String countryCode, phoneNumber, firstName = "", lastName = "", email = "", about = "", profileImage = "";
        String referralCode, referredBy = "", companyName = "", identityDocId = "", identityFrontUrl = "";
        String bankIbnNumber = "", accountHolderName = "";
        boolean isCompany, signUpCompleted, verified, rejected, termsUpdated, privacyUpdated;
        int step;
        long signUpCompletedAt;
        /** The last location fix, {latitude, longitude}; null until the first. */
        double[] position;
        /** Chosen services: service id to hourly rate. */
        final Map<String, Double> services = new LinkedHashMap<>();
        final List<Map<String, Object>> certificates = new ArrayList<>();
        final List<Map<String, Object>> languages = new ArrayList<>();
        final List<Map<String, Object>> notifications = new ArrayList<>();

        Worker(String countryCode, String phoneNumber) {
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
            referralCode = "REF" + id.substring(id.length() - 5).toUpperCase();
        }

        /** The customers' average rating of this worker's jobs, 0 before the first. */
        double avgRating() {
            double sum = 0;
            int count = 0;
            for (Job job : jobs.values()) {
                if (job.spId.equals(id) && job.customerRating > 0) {
                    sum += job.customerRating;
                    count++;
                }
            }
            return count == 0 ? 0 : Math.round(sum / count * 10) / 10.0;
        }

        /** The user object that sign-in, basic-info and fetch-profile return. */
        Map<String, Object> json() {
            return map("_id", id, "name", (firstName + " " + lastName).trim(), "firstName", firstName,
                    "lastName", lastName, "phonePreFix", countryCode, "phoneNumber", phoneNumber,
                    "referralCode", referralCode, "email", email, "about", about, "profileImage", profileImage,
                    "isBlocked", false, "isSignUpCompleted", signUpCompleted, "avgRating", avgRating(),
                    "isVerifiedByAdmin", verified, "stepCompleted", step, "isCompany", isCompany,
                    "companyName", companyName, "isCompanyApproved", isCompany && verified,
                    "isCompanyRejected", isCompany && rejected);
        }

        /** Records what a socket event told the worker, for the notifications list. */
        void notify(String html, String image) {
            notifications.add(0, map("_id", newId(), "message", html, "profileImage", image,
                    "isRead", false, "createdAt", System.currentTimeMillis()));
        }
    }

    static final class Job {
        final String id = newId();
        final String ident = String.valueOf(100000 + ++jobNumber);
        String spId, serviceId, customerName, customerPhone, customerId, primaryAddress, city, country;
        String workDescription, specialInstruction, cancelReason = "", customerReview = "";
        double latitude, longitude, rate, pickupLatitude, pickupLongitude, customerRating, spRatingOfCustomer;
        long scheduleAt, startAt, endAt, pausedMs, pauseSince;
        int status = 1, isCOD, duration;
        boolean running, spRated, ratingShown;
        final List<Map<String, Object>> route = new ArrayList<>();
        final List<Map<String, Object>> lineItems = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();

        String[] service() {
            return Catalog.find(Catalog.SERVICES, serviceId);
        }

        String customerImage() {
            return Main.BASE + "images/" + customerId + ".png";
        }

        /** The average rating workers gave this job's customer over all jobs, 0 before the first. */
        double customerAvgRating() {
            double sum = 0;
            int count = 0;
            for (Job job : jobs.values()) {
                if (job.customerId.equals(customerId) && job.spRated) {
                    sum += job.spRatingOfCustomer;
                    count++;
                }
            }
            return count == 0 ? 0 : Math.round(sum / count * 10) / 10.0;
        }

        Map<String, Object> address() {
            return map("primaryAddress", primaryAddress, "city", city, "country", country,
                    "latitude", latitude, "longitude", longitude);
        }

        /** Seconds since the start, and seconds paused (a running pause included). */
        long elapsed() {
            return startAt == 0 ? 0 : ((endAt > 0 ? endAt : System.currentTimeMillis()) - startAt) / 1000;
        }

        long paused() {
            return (pausedMs + (pauseSince > 0 ? (endAt > 0 ? endAt : System.currentTimeMillis()) - pauseSince : 0)) / 1000;
        }

        /** The labour charge (the worked time at the hourly rate) and the whole price, with the line items. */
        Map<String, Object> price() {
            long worked = Math.max(0, elapsed() - paused());
            double items = 0;
            for (Map<String, Object> item : lineItems) {
                items += ((Number) item.get("itemQuantity")).intValue() * ((Number) item.get("itemPrice")).doubleValue();
            }
            double labour = money(rate * worked / 3600), total = money(labour + items);
            return map("serviceName", service()[1], "serviceHourlyRate", rate, "totalHoursSpent", worked / 3600,
                    "totalMinutesSpent", worked % 3600 / 60, "totalLineItemAmount", money(items),
                    "discountAmount", 0.0, "totalJobAmount", labour, "spAmount", total, "lineItems", lineItems);
        }

        double spAmount() {
            return status == 6 ? (Double) price().get("spAmount") : 0;
        }

        int unread() {
            int count = 0;
            for (Map<String, Object> m : messages) {
                if (Integer.valueOf(1).equals(m.get("senderType")) && !(Boolean) m.get("isRead")) count++;
            }
            return count;
        }

        /** The offer pushed with userSendOffer, in JobRequestModel's keys. */
        Map<String, Object> offer() {
            return map("jobId", id, "_id", id, "jobIdIdentifier", ident, "name", customerName,
                    "profileImage", customerImage(), "avgRating", customerAvgRating(), "serviceName", service()[1],
                    "jobScheduleTime", date(scheduleAt), "jobDuration", duration, "jobAddress", address(),
                    "workDescription", workDescription, "message", "New job offer: " + service()[1]);
        }

        /** A row of the home list (ScheduleJobModel). */
        Map<String, Object> scheduled() {
            return map("_id", id, "jobIdIdentifier", ident, "name", customerName,
                    "profileImage", customerImage(), "avgRating", customerAvgRating(), "serviceName", service()[1],
                    "expectedJobStartTime", date(scheduleAt), "jobDurationInMinutes", duration * 60,
                    "primaryAddress", primaryAddress, "spJobStatus", status, "latitude", latitude, "longitude", longitude);
        }

        /** A row of the weekly earnings list (PastJobModel). */
        Map<String, Object> past() {
            return map("_id", id, "jobIdIdentifier", ident, "name", customerName,
                    "avgRating", customerAvgRating(), "serviceName", service()[1], "jobEndTime", date(endAt),
                    "jobAddress", address(), "spEarnedAmount", spAmount(),
                    "spJobStatus", status);
        }

        /** The whole job for the details screen (JobDetailModel). */
        Map<String, Object> detail() {
            Map<String, Object> price = price();
            // Until the drive starts (status 1 and 2), the route starts at the worker's last fix, once one is known.
            double[] fix = workers.get(spId).position;
            double[] from = status <= 2 && fix != null ? fix : new double[]{pickupLatitude, pickupLongitude};
            Map<String, Object> m = map("_id", id, "jobId", id, "jobIdIdentifier", ident, "name", customerName,
                    "profileImage", customerImage(), "avgRating", customerAvgRating(), "phoneNumber", customerPhone,
                    "userProfileId", customerId, "jobAddress", address(), "serviceImage", Main.BASE + "images/" + serviceId + ".png",
                    "serviceName", service()[1], "serviceDescription", service()[2], "spJobStatus", status,
                    "jobScheduleTime", date(scheduleAt), "totalJobDuration", duration,
                    "workDescription", workDescription, "specialInstruction", specialInstruction,
                    "messageCount", unread(), "isJobStart", running, "jobElapsedTime", elapsed(),
                    "jobPauseStartTiming", paused(), "priceBreakDown", price,
                    "isSpRated", spRated, "isSpRatingScreenShown", ratingShown, "totalAmount", price.get("spAmount"),
                    "pickupLatitude", from[0], "pickupLongitude", from[1], "route", route);
            if (startAt > 0) m.put("jobStartTime", date(startAt));
            if (endAt > 0) m.put("jobEndTime", date(endAt));
            return m;
        }
    }

    private Store() {
    }

    static void reset() {
        workers.clear();
        sessions.clear();
        codes.clear();
        jobs.clear();
        files.clear();
    }

    static String newId() {
        return String.format("5e%022x", ++seq);
    }

    /** Digits only, so "+372 555" and " 372555" (a "+" lost in a query string) are one number. */
    static String phoneKey(String countryCode, String phoneNumber) {
        return (countryCode + phoneNumber).replaceAll("[^0-9]", "");
    }

    static Worker byPhone(String countryCode, String phoneNumber) {
        for (Worker w : workers.values()) {
            if (countryCode.isEmpty() ? phoneKey("", w.phoneNumber).equals(phoneKey("", phoneNumber))
                    : phoneKey(w.countryCode, w.phoneNumber).equals(phoneKey(countryCode, phoneNumber))) return w;
        }
        return null;
    }

    /**
     * The worker whose session token appears in the Cookie header ("sid=abc") or, bare, in the
     * Authorization header; null when none does.
     */
    static Worker session(String... headerValues) {
        for (String value : headerValues) {
            for (String piece : value.split("[;,=\\s]+")) {
                String id = sessions.get(piece);
                if (id != null && workers.containsKey(id)) return workers.get(id);
            }
        }
        return null;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** A copy of a stored message or notification, its time given as a date and as how long ago. */
    static Map<String, Object> view(Map<String, Object> stored, String agoKey) {
        Map<String, Object> view = map();
        view.putAll(stored);
        view.put(agoKey, ago((Long) stored.get("createdAt")));
        view.put("createdAt", date((Long) stored.get("createdAt")));
        return view;
    }

    /** How long ago, as the chat and notification rows show it. */
    static String ago(long millis) {
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) return "Just now";
        if (minutes < 60) return minutes + " min ago";
        if (minutes < 1440) return minutes / 60 + " h ago";
        return minutes / 1440 + " d ago";
    }

    /**
     * The first millisecond of a week as the app numbers weeks: java.util.Calendar's WEEK_OF_YEAR
     * in the US locale that Robolectric gives the app, and the default time zone.
     */
    static long weekStart(int week, int year) {
        Calendar c = Calendar.getInstance(java.util.Locale.US);
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, week);
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c.getTimeInMillis();
    }

    /** {week of year, its year} of a moment. */
    static int[] weekOf(long millis) {
        Calendar c = Calendar.getInstance(java.util.Locale.US);
        c.setTimeInMillis(millis);
        return new int[]{c.get(Calendar.WEEK_OF_YEAR), c.getWeekYear()};
    }
}
