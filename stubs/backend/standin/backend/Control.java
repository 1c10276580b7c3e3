package standin.backend;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Map;

import standin.backend.Main.Fail;
import standin.backend.Main.Ok;
import standin.backend.Main.Req;
import standin.backend.Store.Job;
import standin.backend.Store.Worker;

import static standin.backend.Main.map;

/**
 * The other side of the marketplace, which is outside the app: paths under control/ (no session,
 * parameters in the query string or the body) let a test or a person act as the customer or the
 * admin. A worker is named by spId, or by phoneNumber (and countryCode); without either the
 * latest worker is meant.
 * <ul>
 * <li>reset: clears all state. code (countryCode, phoneNumber): the code last sent.</li>
 * <li>approve, reject (worker): adminApprovedAccount / adminRejectedAccount.</li>
 * <li>offer (worker, serviceId, customerName, customerPhone, latitude, longitude, primaryAddress,
 * city, country, scheduleTime ISO-8601, duration in hours, workDescription, specialInstruction,
 * payment cash|card; all optional): a new job offered with userSendOffer.</li>
 * <li>message (jobId, message): the customer writes (messageSendingToReceiverKey).</li>
 * <li>cancel (jobId, reason): the customer cancels (userCancelJob). complete (jobId, endTime
 * ISO-8601, optional): the admin completes the job (adminCompleteJob), its times moved so that it
 * ended at endTime. rate (jobId, rating 1-5, review): the customer rates the
 * worker, for sp/reviews.</li>
 * <li>terms-updated (terms, privacy; both when neither is given): new versions to agree to.</li>
 * </ul>
 */
final class Control {

    private Control() {
    }

    static Object handle(Req r) {
        switch (r.path) {
            case "control/reset":
                Store.reset();
                Api.termsVersion = 1;
                Api.privacyVersion = 1;
                return new Ok("All state was cleared.", map());
            case "control/code":
                String code = Store.codes.get(Store.phoneKey(r.s("countryCode"), r.s("phoneNumber")));
                if (code == null) throw new Fail("No code is waiting for this number.");
                return Api.ok(map("verificationCode", code));
            case "control/approve":
            case "control/reject":
                Worker w = worker(r);
                w.verified = r.path.endsWith("approve");
                w.rejected = !w.verified;
                Sockets.emit(w, w.verified ? "adminApprovedAccount" : "adminRejectedAccount",
                        map("message", w.verified ? "Your account has been approved." : "Your account has been rejected."), null, app());
                return Api.ok(w.json());
            case "control/offer":
                return offer(r);
            case "control/terms-updated":
                boolean terms = r.b("terms") || r.s("privacy").isEmpty(), privacy = r.b("privacy") || r.s("terms").isEmpty();
                if (terms) Api.termsVersion++;
                if (privacy) Api.privacyVersion++;
                for (Worker each : Store.workers.values()) {
                    each.termsUpdated |= terms;
                    each.privacyUpdated |= privacy;
                }
                return Api.ok(map("termsVersion", Api.termsVersion, "privacyVersion", Api.privacyVersion));
            default:
        }
        Job job = Store.jobs.get(r.s("jobId"));
        if (job == null) throw new Fail("No such job.");
        Worker w = Store.workers.get(job.spId);
        switch (r.path) {
            case "control/message":
                if (job.status < 2 || job.status > 5 || r.s("message").isEmpty()) throw new Fail("The job has no open chat or the message is empty.");
                Map<String, Object> message = Store.view(Sockets.addMessage(job, r.s("message"), 1), "timePassed");
                Sockets.emit(w, "messageSendingToReceiverKey", message, "<b>" + job.customerName + "</b>: " + r.s("message"), job.customerImage());
                return Api.ok(message);
            case "control/cancel":
                if (job.status > 5) throw new Fail("The job is already finished.");
                job.status = 9;
                job.running = false;
                job.endAt = System.currentTimeMillis();
                job.cancelReason = r.s("reason");
                Sockets.emit(w, "userCancelJob", map("jobId", job.id, "message",
                        job.customerName + " cancelled job " + job.ident + "."), null, job.customerImage());
                return Api.ok(job.detail());
            case "control/complete":
                if (job.status < 2 || job.status > 5) throw new Fail("Only an accepted job can be completed.");
                if (job.startAt == 0) job.startAt = System.currentTimeMillis();
                Api.finish(job);
                if (!r.s("endTime").isEmpty()) {
                    long shift = Instant.parse(r.s("endTime")).toEpochMilli() - job.endAt;
                    job.startAt += shift;
                    job.endAt += shift;
                }
                Sockets.emit(w, "adminCompleteJob", map("jobId", job.id, "message",
                        "Job " + job.ident + " was completed by the admin."), null, app());
                return Api.ok(job.detail());
            case "control/rate":
                if (job.status != 6 || r.d("rating") < 1 || r.d("rating") > 5) throw new Fail("Only a completed job can be rated, from 1 to 5.");
                job.customerRating = r.d("rating");
                job.customerReview = r.s("review");
                return Api.ok(map("avgRating", w.avgRating()));
            default:
                throw new Fail(404, "Unknown path: " + r.path);
        }
    }

    /** A customer offers a job to the worker; the worker gets userSendOffer. */
    private static Ok offer(Req r) {
        Worker w = worker(r);
        if (!w.signUpCompleted || !w.verified) throw new Fail("The worker is not approved.");
        Job job = new Job();
        job.spId = w.id;
        job.serviceId = r.s("serviceId").isEmpty() ? new ArrayList<>(w.services.keySet()).get(0) : r.s("serviceId");
        String[] service = Catalog.find(Catalog.SERVICES, job.serviceId);
        if (service == null) throw new Fail("Unknown service.");
        job.rate = w.services.containsKey(job.serviceId) ? w.services.get(job.serviceId) : Double.parseDouble(service[3]);
        job.customerName = or(r.s("customerName"), "Mari Tamm");
        job.customerId = "cust" + Integer.toHexString(job.customerName.toLowerCase().hashCode());
        job.customerPhone = or(r.s("customerPhone"), "+372 5550 1234");
        job.latitude = r.s("latitude").isEmpty() ? 59.4370 : r.d("latitude");
        job.longitude = r.s("longitude").isEmpty() ? 24.7536 : r.d("longitude");
        job.primaryAddress = or(r.s("primaryAddress"), "Viru väljak 4");
        job.city = or(r.s("city"), "Tallinn");
        job.country = or(r.s("country"), "Estonia");
        try {
            job.scheduleAt = r.s("scheduleTime").isEmpty() ? System.currentTimeMillis() + 3600000
                    : Instant.parse(r.s("scheduleTime")).toEpochMilli();
        } catch (RuntimeException e) {
            throw new Fail("scheduleTime must be an ISO-8601 instant.");
        }
        job.duration = r.i("duration") > 0 ? r.i("duration") : 2;
        job.workDescription = or(r.s("workDescription"), service[2]);
        job.specialInstruction = r.s("specialInstruction");
        job.isCOD = r.s("payment").equalsIgnoreCase("card") ? 2 : 1;
        Store.jobs.put(job.id, job);
        Sockets.emit(w, "userSendOffer", job.offer(), "<b>" + job.customerName + "</b> offers you a " + service[1] + " job.", job.customerImage());
        return Api.ok(job.detail());
    }

    private static Worker worker(Req r) {
        Worker w = null;
        if (!r.s("spId").isEmpty()) {
            w = Store.workers.get(r.s("spId"));
        } else if (!r.s("phoneNumber").isEmpty()) {
            w = Store.byPhone(r.s("countryCode"), r.s("phoneNumber"));
        } else {
            for (Worker each : Store.workers.values()) w = each;
        }
        if (w == null) throw new Fail("No such worker.");
        return w;
    }

    private static String app() {
        return Main.BASE + "images/app.png";
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }
}
