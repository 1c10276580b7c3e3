/*
 * Serves the worker app's requests by path: handle answers sign-up and sign-in codes, catalogue
 * lists and file uploads without a session, then for every other path looks for a session among
 * all request header values and fails with 401 when none matches. Job paths go through ownJob,
 * which rejects a job that belongs to another worker, and every error leaves as a Fail carrying a
 * message. Workers, codes, sessions, files and jobs live in Store's shared maps and are changed in
 * place. A job moves from offer (1) to accepted (2), then through on the way (3), arrived (4) and
 * running (5) one step at a time, and ends completed (6), rejected (8) or cancelled (9). Weekly
 * earnings and week lists group finished jobs by the week their endAt falls in.
 */
package standin.backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.Main.Fail;
import standin.backend.Main.Ok;
import standin.backend.Main.Params;
import standin.backend.Main.Req;
import standin.backend.Store.Job;
import standin.backend.Store.Worker;

import static standin.backend.Main.map;

/**
 * The calls the worker app makes. Sign-up steps set stepCompleted as CodeVerificationActivity
 * reads it: 1 basic info, 2 services, 3 identity document, 4 certificates, 5 bank details and
 * languages (sign-up complete).
 */
final class Api {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern JOB_PATH = Pattern.compile("sp/job/([^/]+)/(detail|complete-job|pause-start)");
    static final double REFERRAL_BONUS = 10;
    static int termsVersion = 1;
    static int privacyVersion = 1;

    private Api() {
    }

    static Object handle(Req r) {
        switch (r.path) {
            case "sign-up/send-verification-code":
            case "sign-in/send-verification-code":
                return sendCode(r, r.path.startsWith("sign-up"));
            case "sign-up/verify-verification-code":
            case "sign-in/verify-verification-code":
                return verify(r, r.path.startsWith("sign-up"));
            case "country/codes":
                // 20 codes a page, as the app pages them; pageNumber counts from 0.
                List<Map<String, Object>> codes = Catalog.list(Catalog.COUNTRIES, "name", "countryCode");
                int first = Math.min(codes.size(), r.i("pageNumber") * 20);
                return ok(map("countryCodes", codes.subList(first, Math.min(codes.size(), first + 20))));
            case "services":
                List<Object> services = new ArrayList<>();
                for (String[] row : Catalog.SERVICES) services.add(Catalog.service(row, 0, false));
                return ok(map("servicesList", services));
            case "identity-doc":
                return ok(map("identityDoc", Catalog.list(Catalog.IDENTITY_DOCS, "_id", "name")));
            case "active-languages":
                return ok(map("languageList", Catalog.list(Catalog.LANGUAGES, "_id", "label", "subLabel")));
            case "language-level":
                return ok(map("languageLevelList", Catalog.list(Catalog.LEVELS, "_id", "label")));
            case "cancellation-reasons":
                return ok(map("reasonList", Catalog.list(Catalog.REASONS, "_id", "reason")));
            case "privacy-term-conditions":
                return ok(map("privacyPolicy", map("description", privacyText()),
                        "termAndCondition", map("description", termsText())));
            case "upload/profile-image":
            case "sp/upload-identity-images":
            case "sp/upload-license-images":
                return upload(r);
            default:
        }
        List<String> headers = new ArrayList<>();
        for (List<String> values : r.ex.getRequestHeaders().values()) headers.addAll(values);
        Worker w = Store.session(headers.toArray(new String[0]));
        if (w == null) throw new Fail(401, "Your session has expired. Please sign in again.");
        if (r.path.startsWith("chatting/thread/")) return thread(r, ownJob(w, r.path.substring(16)));
        Matcher m = JOB_PATH.matcher(r.path);
        if (m.matches()) {
            Job job = ownJob(w, m.group(1));
            if (m.group(2).equals("detail")) {
                Map<String, Object> detail = job.detail();
                // The app shows the rating dialog on the first load of a completed job.
                if (job.status == 6) job.ratingShown = true;
                return ok(detail);
            }
            if (m.group(2).equals("pause-start")) return pauseStart(job);
            return complete(job);
        }
        switch (r.path) {
            case "sp/basic-info":
                return basicInfo(r, w);
            case "sp/select-services":
                return selectServices(r, w);
            case "sp/select-identity-doc":
                if (Catalog.find(Catalog.IDENTITY_DOCS, r.s("identityDocId")) == null) throw new Fail("Please choose a document type.");
                if (r.s("identityFrontUrl").isEmpty()) throw new Fail("Please add a photo of the document.");
                w.identityDocId = r.s("identityDocId");
                w.identityFrontUrl = r.s("identityFrontUrl");
                w.step = Math.max(w.step, 3);
                return new Ok("Identity document saved.", map());
            case "sp/service-images":
                saveCertificates(r, w, false);
                w.step = Math.max(w.step, 4);
                return new Ok("Certificates saved.", map());
            case "sp/update/service-images":
                saveCertificates(r, w, true);
                return new Ok("Certificates updated.", map());
            case "sp/add-bank-info":
                return bankInfo(r, w);
            case "sp/services":
                List<Object> services = new ArrayList<>();
                for (String[] row : Catalog.SERVICES) {
                    Double rate = w.services.get(row[0]);
                    services.add(Catalog.service(row, rate == null ? 0 : rate, rate != null));
                }
                return ok(map("services", services));
            case "sp/fetch-profile":
                return profile(w);
            case "sp/agree-terms-privacy":
                boolean terms = r.b("isTermAndConditionUpdated"), privacy = r.b("isPrivacyPolicyUpdated");
                if (terms) w.termsUpdated = false;
                if (privacy) w.privacyUpdated = false;
                return new Ok("Thank you for accepting.", map());
            case "sp/notifications":
                return notifications(w);
            case "sp/reviews":
                return reviews(w);
            case "sp/job/listing":
                return listing(r, w);
            case "sp/job/update-offer":
                return updateOffer(r, w);
            case "sp/job/update-status":
                return updateStatus(r, ownJob(w, r.s("jobId")));
            case "sp/job/add-line-item":
            case "sp/job/edit-line-item":
            case "sp/job/delete-line-item":
                return lineItem(r, ownJob(w, r.s("jobId")));
            case "sp/job/cancel":
                return cancel(r, ownJob(w, r.s("jobId")));
            case "sp/job/rate-user":
                return rate(r, ownJob(w, r.s("jobId")));
            case "sp/job/weekly-earning":
                return weeklyEarning(r, w);
            case "sp/job/week-list":
                return weekList(r, w);
            case "sp/job/weekly-earning-detail":
                return weekJobs(r, w);
            default:
                throw new Fail(404, "Unknown path: " + r.path);
        }
    }

    static Ok ok(Object data) {
        return new Ok("Success", data);
    }

    static String termsText() {
        return Catalog.TERMS + "<p>Version " + termsVersion + "</p>";
    }

    static String privacyText() {
        return Catalog.PRIVACY + "<p>Version " + privacyVersion + "</p>";
    }

    private static Ok sendCode(Req r, boolean signUp) {
        String countryCode = r.s("countryCode"), phone = r.s("phoneNumber").replaceAll("\\s", "");
        if (phone.isEmpty()) throw new Fail("Please enter your phone number.");
        Worker w = Store.byPhone(countryCode, phone);
        if (!signUp && w == null) throw new Fail("No account uses this phone number. Please sign up.");
        if (signUp && w != null && w.signUpCompleted) throw new Fail("This phone number is already registered. Please sign in.");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        Store.codes.put(Store.phoneKey(countryCode, phone), code);
        System.out.println("Verification code for " + countryCode + " " + phone + ": " + code);
        return new Ok("A verification code was sent to " + countryCode + " " + phone + ".",
                map("verificationCode", code, "phonePreFix", countryCode, "phoneNumber", phone));
    }

    private static Ok verify(Req r, boolean signUp) {
        String countryCode = r.s("countryCode"), phone = r.s("phoneNumber").replaceAll("\\s", "");
        String code = Store.codes.get(Store.phoneKey(countryCode, phone));
        if (code == null || !code.equals(r.s("code"))) throw new Fail("The verification code is not correct.");
        Worker w = Store.byPhone(countryCode, phone);
        if (w == null && !signUp) throw new Fail("No account uses this phone number. Please sign up.");
        Store.codes.remove(Store.phoneKey(countryCode, phone));
        if (w == null) {
            w = new Worker(countryCode, phone);
            Store.workers.put(w.id, w);
        }
        String token = UUID.randomUUID().toString();
        Store.sessions.put(token, w.id);
        Ok ok = new Ok("Verified.", w.json());
        ok.cookie = token;
        return ok;
    }

    private static Ok upload(Req r) {
        if (r.file == null) throw new Fail("No file was received.");
        String name = Store.newId() + "-" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Store.files.put(name, new Object[]{r.fileType, r.file});
        String url = Main.BASE + "uploads/" + name;
        return new Ok("Uploaded.", map("url", url));
    }

    private static Ok basicInfo(Req r, Worker w) {
        if (r.s("firstName").isEmpty() || r.s("lastName").isEmpty()) throw new Fail("Please enter your first and last name.");
        if (!r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address.");
        boolean company = r.i("registerAs") == 2;
        if (company && r.s("companyName").isEmpty()) throw new Fail("Please enter the company name.");
        String referral = r.s("referralCode");
        if (!referral.isEmpty()) {
            boolean known = false;
            for (Worker other : Store.workers.values()) known |= other != w && other.referralCode.equalsIgnoreCase(referral);
            if (!known) throw new Fail("The referral code is not valid.");
        }
        w.firstName = r.s("firstName");
        w.lastName = r.s("lastName");
        w.email = r.s("email");
        w.about = r.s("about");
        w.profileImage = r.s("profileImageUrl");
        w.referredBy = referral.toUpperCase();
        w.isCompany = company;
        w.companyName = company ? r.s("companyName") : "";
        w.step = Math.max(w.step, 1);
        return new Ok("Profile saved.", w.json());
    }

    private static Ok selectServices(Req r, Worker w) {
        Map<String, Double> chosen = new TreeMap<>();
        for (Params item : r.list("selectedServices")) {
            if (Catalog.find(Catalog.SERVICES, item.s("serviceId")) == null) throw new Fail("Unknown service.");
            if (item.d("serviceHourlyRate") <= 0) throw new Fail("Please enter an hourly rate for each service.");
            chosen.put(item.s("serviceId"), item.d("serviceHourlyRate"));
        }
        if (chosen.isEmpty()) throw new Fail("Please choose at least one service.");
        w.services.clear();
        w.services.putAll(chosen);
        w.step = Math.max(w.step, 2);
        return new Ok("Services saved.", map());
    }

    /** Adds the sent certificates to the worker's, or with replace makes them the whole list. */
    private static void saveCertificates(Req r, Worker w, boolean replace) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Params item : r.list("serviceImages")) {
            String title = item.s("professionalDocsTitle"), front = item.s("professionalDocsFront");
            if (title.isEmpty() || !front.startsWith("http")) throw new Fail("Each certificate needs a title and a photo.");
            list.add(map("_id", item.s("_id").isEmpty() ? Store.newId() : item.s("_id"), "professionalDocsTitle", title, "professionalDocsFront", front));
        }
        if (replace) w.certificates.clear();
        w.certificates.addAll(list);
    }

    private static Ok bankInfo(Req r, Worker w) {
        List<Map<String, Object>> languages = new ArrayList<>();
        for (Params item : r.list("languagesList")) {
            String language = item.s("languageId"), level = item.s("proficiencyId");
            if (Catalog.find(Catalog.LANGUAGES, language) == null || Catalog.find(Catalog.LEVELS, level) == null) {
                throw new Fail("Unknown language or proficiency.");
            }
            languages.add(map("languageId", language, "proficiencyId", level));
        }
        if (languages.isEmpty()) throw new Fail("Please add at least one language.");
        if (r.s("bankIbnNumber").isEmpty() || r.s("accountHolderName").isEmpty()) throw new Fail("Please enter your bank details.");
        w.languages.clear();
        w.languages.addAll(languages);
        w.bankIbnNumber = r.s("bankIbnNumber");
        w.accountHolderName = r.s("accountHolderName");
        if (!w.signUpCompleted) w.signUpCompletedAt = System.currentTimeMillis();
        w.signUpCompleted = true;
        w.step = 5;
        return new Ok("Your registration is complete and waits for approval.", w.json());
    }

    private static Ok profile(Worker w) {
        Map<String, Object> data = w.json();
        data.put("professionalLicenseDocuments", w.certificates);
        if (w.termsUpdated || w.privacyUpdated) {
            data.put("termsPrivacy", map("isTermAndConditionUpdated", w.termsUpdated, "isPrivacyPolicyUpdated", w.privacyUpdated,
                    "termConditionDescription", termsText(), "privacyPolicyDescription", privacyText()));
        }
        return ok(data);
    }

    /** The newest first; each is marked read once it has been listed. */
    private static Ok notifications(Worker w) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> n : w.notifications) {
            list.add(Store.view(n, "timeAgo"));
            n.put("isRead", true);
        }
        return ok(map("notifications", list));
    }

    private static Ok reviews(Worker w) {
        List<Object> list = new ArrayList<>();
        for (Job job : sorted(w, true, 6)) {
            if (job.customerRating > 0) {
                list.add(map("_id", job.id, "name", job.customerName, "profileImage", job.customerImage(),
                        "review", job.customerReview, "avgRating", job.customerRating));
            }
        }
        return ok(map("reviews", list));
    }

    private static Ok listing(Req r, Worker w) {
        List<Object> list = new ArrayList<>();
        boolean upcoming = r.i("listType") == 1;
        for (Job job : upcoming ? sorted(w, false, 2, 3, 4, 5) : sorted(w, true, 6, 8, 9)) list.add(job.scheduled());
        return ok(map("jobList", list));
    }

    private static Ok updateOffer(Req r, Worker w) {
        Job job = ownJob(w, r.s("jobId"));
        if (job.status != 1) throw new Fail("This offer is no longer open.");
        int answer = r.i("spJobStatus");
        if (answer == 2) {
            job.status = 2;
            return new Ok("You accepted the job.", map());
        }
        if (answer != 8) throw new Fail("Unknown answer to the offer.");
        job.status = 8;
        job.endAt = System.currentTimeMillis();
        return new Ok("You rejected the job.", map());
    }

    private static Ok updateStatus(Req r, Job job) {
        int next = r.i("spJobStatus");
        if (next < 3 || next > 5 || next != job.status + 1) throw new Fail("The job cannot move to that status now.");
        double lat = r.d("latitude"), lng = r.d("longitude");
        if (next == 3) {
            job.pickupLatitude = lat;
            job.pickupLongitude = lng;
            job.route.clear();
        }
        if (next <= 4) job.route.add(map("latitude", lat, "longitude", lng));
        if (next == 5) {
            job.startAt = System.currentTimeMillis();
            job.running = true;
        }
        job.status = next;
        return new Ok(next == 3 ? "You are on your way." : next == 4 ? "You have arrived." : "The job has started.", map());
    }

    private static Ok pauseStart(Job job) {
        if (job.status != 5) throw new Fail("Only a running job can be paused.");
        long now = System.currentTimeMillis();
        if (job.running) {
            job.pauseSince = now;
        } else if (job.pauseSince > 0) {
            job.pausedMs += now - job.pauseSince;
            job.pauseSince = 0;
        }
        job.running = !job.running;
        return new Ok(job.running ? "The timer runs again." : "The timer is paused.", map());
    }

    private static Ok complete(Job job) {
        if (job.status != 5) throw new Fail("Only a running job can be completed.");
        finish(job);
        double amount = (Double) job.price().get("spAmount");
        return new Ok("The job is completed.", map("jobFares", map("isCOD", job.isCOD, "jobAmount", amount,
                "message", job.isCOD == 1 ? "Please collect this amount in cash from the customer." : "The customer pays by card.")));
    }

    /** Stops the clock (ending a running pause) and completes the job. */
    static void finish(Job job) {
        long now = System.currentTimeMillis();
        if (job.pauseSince > 0) job.pausedMs += now - job.pauseSince;
        job.pauseSince = 0;
        job.running = false;
        job.endAt = now;
        job.status = 6;
    }

    private static Ok lineItem(Req r, Job job) {
        if (job.status != 5) throw new Fail("Line items can only be changed while the job runs.");
        Map<String, Object> item = null;
        if (!r.path.endsWith("add-line-item")) {
            for (Map<String, Object> i : job.lineItems) if (i.get("_id").equals(r.s("lineItemId"))) item = i;
            if (item == null) throw new Fail("No such line item.");
        }
        if (r.path.endsWith("delete-line-item")) {
            job.lineItems.remove(item);
            return new Ok("Item deleted.", map());
        }
        if (r.s("itemName").isEmpty() || r.i("itemQuantity") <= 0 || r.d("itemPrice") <= 0) {
            throw new Fail("Please enter the item's name, quantity and price.");
        }
        if (item == null) {
            item = map("_id", Store.newId());
            job.lineItems.add(item);
        }
        item.put("itemName", r.s("itemName"));
        item.put("itemQuantity", r.i("itemQuantity"));
        item.put("itemPrice", r.d("itemPrice"));
        return new Ok("Item saved.", map());
    }

    private static Ok cancel(Req r, Job job) {
        if (job.status < 2 || job.status > 4) throw new Fail("This job can no longer be cancelled.");
        String[] reason = Catalog.find(Catalog.REASONS, r.s("reasonId"));
        String text = reason != null ? reason[1] : r.s("reasonText");
        if (text.isEmpty()) throw new Fail("Please give a reason.");
        job.cancelReason = text;
        job.status = 9;
        job.endAt = System.currentTimeMillis();
        return new Ok("The job has been cancelled.", map());
    }

    private static Ok rate(Req r, Job job) {
        if (job.status != 6) throw new Fail("Only a completed job can be rated.");
        if (job.spRated) throw new Fail("You have already rated this customer.");
        double rating = r.d("rating");
        if (rating < 1 || rating > 5) throw new Fail("Please choose a rating.");
        job.spRated = true;
        job.spRatingOfCustomer = rating;
        return new Ok("Thank you for rating the customer.", map());
    }

    /**
     * The newest limit messages before offset (counted from the newest), oldest first; customer
     * messages count as read once listed.
     */
    private static Ok thread(Req r, Job job) {
        int limit = r.i("limit") > 0 ? r.i("limit") : 20, size = job.messages.size();
        int to = Math.max(0, size - r.i("offset")), from = Math.max(0, to - limit);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> message : job.messages.subList(from, to)) {
            list.add(Store.view(message, "timePassed"));
            message.put("isRead", true);
        }
        return ok(map("userData", map("name", job.customerName, "profileImage", job.customerImage()),
                "isPastChat", job.status >= 6, "messages", list));
    }

    private static Ok weeklyEarning(Req r, Worker w) {
        long start = Store.weekStart(r.i("weekNumber"), r.i("year")), end = start + 7 * 86400000L;
        double[] days = new double[7];
        double total = 0;
        List<Job> jobs = inWeek(r, w);
        for (Job job : jobs) {
            Calendar c = Calendar.getInstance(Locale.US);
            c.setTimeInMillis(job.endAt);
            days[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7] += job.spAmount();
            total += job.spAmount();
        }
        List<Object> dayList = new ArrayList<>();
        for (double day : days) dayList.add(map("spEarning", Store.money(day)));
        int referrals = 0;
        for (Worker other : Store.workers.values()) {
            if (other.referredBy.equals(w.referralCode) && other.signUpCompletedAt >= start && other.signUpCompletedAt < end) referrals++;
        }
        return ok(map("weekTitle", weekTitle(start), "totalSpEarning", Store.money(total), "totalJobCount", jobs.size(),
                "referralBonus", referrals * REFERRAL_BONUS, "weekDayEarnings", dayList));
    }

    private static Ok weekList(Req r, Worker w) {
        Map<Long, Map<String, Object>> weeks = new TreeMap<>(Comparator.reverseOrder());
        for (Job job : sorted(w, true, 6, 8, 9)) {
            int[] week = Store.weekOf(job.endAt);
            if (week[1] != r.i("year")) continue;
            weeks.computeIfAbsent(Store.weekStart(week[0], week[1]), start -> map("title", weekTitle(start),
                    "weekNumber", week[0], "weekYear", week[1]));
        }
        return ok(map("weekList", new ArrayList<>(weeks.values())));
    }

    /** The worker's finished jobs (completed, rejected, cancelled) that ended in the asked week. */
    private static List<Job> inWeek(Req r, Worker w) {
        long start = Store.weekStart(r.i("weekNumber"), r.i("year"));
        List<Job> list = sorted(w, true, 6, 8, 9);
        list.removeIf(job -> job.endAt < start || job.endAt >= start + 7 * 86400000L);
        return list;
    }

    private static Ok weekJobs(Req r, Worker w) {
        List<Object> list = new ArrayList<>();
        for (Job job : inWeek(r, w)) list.add(job.past());
        int from = Math.min(list.size(), r.i("offset")), limit = r.i("limit") > 0 ? r.i("limit") : 20;
        return ok(map("spJobsFound", list.subList(from, Math.min(list.size(), from + limit))));
    }

    private static String weekTitle(long start) {
        SimpleDateFormat day = new SimpleDateFormat("dd MMM", Locale.US), year = new SimpleDateFormat("yyyy", Locale.US);
        return day.format(start) + " - " + day.format(start + 6 * 86400000L) + " " + year.format(start + 6 * 86400000L);
    }

    /** The worker's jobs in the given statuses: finished ones newest end first, others by schedule. */
    static List<Job> sorted(Worker w, boolean byEnd, int... statuses) {
        List<Job> list = new ArrayList<>();
        for (Job job : Store.jobs.values()) {
            for (int status : statuses) if (job.spId.equals(w.id) && job.status == status) list.add(job);
        }
        list.sort(byEnd ? Comparator.comparingLong((Job j) -> -j.endAt) : Comparator.comparingLong((Job j) -> j.scheduleAt));
        return list;
    }

    static Job ownJob(Worker w, String id) {
        Job job = Store.jobs.get(id);
        if (job == null || !job.spId.equals(w.id)) throw new Fail("No such job.");
        return job;
    }
}
