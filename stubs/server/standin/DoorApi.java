/*
 * Stand-in for the conference server, written for tests and the start: the door/* endpoints
 * (conference check, sign-in, guests, registration, password recovery, device tokens).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;

/**
 * The door/* endpoints. Each returns the "result" object of a successful answer or throws an
 * {@link ApiError}.
 */
final class DoorApi {

    /** String fields of checkconf's result (ConferenceStatusVO). */
    private static final String[] STATUS_TEXTS = {"name", "clientName", "venue", "address1", "address2", "city",
        "state", "stateId", "zip", "country", "timeZone", "startDate", "endDate", "mainColor"};

    /** Boolean fields of checkconf's result. */
    private static final String[] STATUS_FLAGS = {"registrationAllowed", "joiningAsGuestAllowed",
        "showNextEventUIOnDashboard", "showStartEndDatesOnDashboard", "showCountdownOnDashboard"};

    private DoorApi() {
    }

    /**
     * Runs a door method.
     *
     * @param aName method name in lower case
     * @return the result object
     */
    static ObjectNode call(final Store aStore, final String aName, final StandInServer.Req aReq) {
        switch (aName) {
            case "checkconf":
                return checkConf(aStore, aReq);
            case "getloginscreenconferences":
                return loginScreenConferences(aStore, aReq);
            case "registerattendee":
                return registerAttendee(aStore, aReq);
            case "signin":
                return signIn(aStore, aReq);
            case "createguest":
                return createGuest(aStore, aReq);
            case "status":
                return status(aStore, aReq);
            case "recoverpassword":
                return recoverPassword(aStore, aReq);
            case "adddevicetoken":
                return addDeviceToken(aStore, aReq);
            case "deletedevicetoken":
                return deleteDeviceToken(aStore, aReq);
            case "logout":
                return logout(aStore, aReq);
            case "resetbadgecounter":
                final Store.Session s = aStore.session(aReq);
                return Store.finish(Store.obj(), aStore.conference(s.user.code));
            default:
                throw ApiError.notFound("Unknown method door/" + aName);
        }
    }

    /** @return a required text parameter; a 400 error when missing or empty */
    static String required(final StandInServer.Req aReq, final String aName) {
        final String v = aReq.param(aName);
        if (v == null || v.trim().isEmpty()) {
            throw ApiError.badRequest("Missing parameter " + aName);
        }
        return v.trim();
    }

    /** door/checkconf {code}: the conference's settings (ConferenceStatusVO); 404 when unknown. */
    private static ObjectNode checkConf(final Store aStore, final StandInServer.Req aReq) {
        final JsonNode conf = aStore.conferenceOr404(required(aReq, "code"));
        final JsonNode status = conf.path("status");
        final ObjectNode r = Store.obj();
        for (final String k : STATUS_TEXTS) {
            r.put(k, Store.text(status, k));
        }
        r.put("mainLogo", aStore.url(Store.text(status, "mainLogo")));
        r.put("innerLogo", aStore.url(Store.text(status, "innerLogo")));
        for (final String k : STATUS_FLAGS) {
            r.put(k, status.path(k).asBoolean(false));
        }
        return Store.finish(r, conf);
    }

    /** door/getLoginScreenConferences {appID}: the conferences listed for that app id. */
    private static ObjectNode loginScreenConferences(final Store aStore, final StandInServer.Req aReq) {
        final String appId = aReq.param("appID");
        final ObjectNode r = Store.obj();
        final ArrayNode list = r.putArray("conferences");
        for (final JsonNode code : aStore.data.path("apps").path(appId == null ? "" : appId)) {
            final JsonNode conf = aStore.conference(code.asText());
            if (conf == null) {
                continue;
            }
            final JsonNode ls = conf.path("loginScreen");
            final JsonNode st = conf.path("status");
            // exactly the keys of LoginScreenConferenceVO: Jackson fails on any other
            list.addObject()
                    .put("code", conf.path("code").asText())
                    .put("name", Store.text(st, "name"))
                    .put("startDate", Store.text(st, "startDate"))
                    .put("endDate", Store.text(st, "endDate"))
                    .put("displayDate", ls.path("displayDate").asBoolean(true))
                    .put("formattedDateRangeString", Store.text(ls, "formattedDateRangeString"))
                    .put("iconURI", aStore.url(Store.text(ls, "iconURI")))
                    .put("conferenceID", conf.path("conferenceID").asInt())
                    .put("clientID", conf.path("clientID").asInt());
        }
        return Store.finish(r, null);
    }

    /**
     * door/registerAttendee {firstName, lastName, email, password, conferenceCode}: adds an attendee
     * who can then sign in. Errors: unknown conference (404), registration not allowed (403), e-mail
     * already registered (400, code 409).
     */
    private static ObjectNode registerAttendee(final Store aStore, final StandInServer.Req aReq) {
        final JsonNode conf = aStore.conferenceOr404(required(aReq, "conferenceCode"));
        if (!conf.path("status").path("registrationAllowed").asBoolean(false)) {
            throw ApiError.forbidden("Registration is not open for this conference");
        }
        final String email = required(aReq, "email");
        final String password = required(aReq, "password");
        if (!email.contains("@")) {
            throw ApiError.badRequest("Not an e-mail address: " + email);
        }
        final String code = conf.path("code").asText();
        if (aStore.attendee(code, email) != null) {
            throw new ApiError(400, 409, "The e-mail address " + email + " is already registered");
        }
        final Store.User u = new Store.User();
        u.id = aStore.nextUserId();
        u.code = code;
        u.email = email;
        u.password = password;
        u.firstName = aReq.param("firstName") == null ? "" : aReq.param("firstName").trim();
        u.lastName = aReq.param("lastName") == null ? "" : aReq.param("lastName").trim();
        u.registered = true;
        aStore.addUser(u);
        return Store.finish(Store.obj().put("userID", u.id), conf);
    }

    /**
     * door/signin {hash}: hash is md5("code::email::password") of an attendee or a hash issued
     * before. Answers a new session key, its lease, the user id and the hash to sign in with later.
     */
    private static ObjectNode signIn(final Store aStore, final StandInServer.Req aReq) {
        final String hash = required(aReq, "hash").toLowerCase(Locale.ROOT);
        final Store.User u = aStore.hashes.get(hash);
        if (u == null) {
            throw new ApiError(400, 403, "Wrong e-mail address or password");
        }
        return session(aStore, u, hash);
    }

    /** door/createGuest {conferenceCode}: a guest session where the conference allows guests. */
    private static ObjectNode createGuest(final Store aStore, final StandInServer.Req aReq) {
        final JsonNode conf = aStore.conferenceOr404(required(aReq, "conferenceCode"));
        if (!conf.path("status").path("joiningAsGuestAllowed").asBoolean(false)) {
            throw ApiError.forbidden("This conference does not allow guests");
        }
        final Store.User u = new Store.User();
        u.id = aStore.nextUserId();
        u.code = conf.path("code").asText();
        u.guest = true;
        u.hash = Store.randomHex();
        aStore.users.put(u.id, u);
        aStore.hashes.put(u.hash, u);
        return session(aStore, u, u.hash);
    }

    /** @return a signin result for a new session of the user */
    private static ObjectNode session(final Store aStore, final Store.User aUser, final String aHash) {
        final Store.Session s = aStore.openSession(aUser);
        final ObjectNode r = Store.obj()
                .put("sKey", s.token)
                .put("leaseTime", aStore.leaseTime)
                .put("userID", aUser.id)
                .put("hash", aHash)
                .put("device", "aPhone");
        return Store.finish(r, aStore.conference(aUser.code));
    }

    /** door/status: the session's user (StatusVO). */
    private static ObjectNode status(final Store aStore, final StandInServer.Req aReq) {
        final Store.User u = aStore.session(aReq).user;
        final JsonNode conf = aStore.conference(u.code);
        final ObjectNode r = Store.obj()
                .put("attendeeID", String.valueOf(u.id))
                .put("conferenceID", conf == null ? "" : conf.path("conferenceID").asText())
                .put("UID", String.valueOf(u.id))
                .put("hash", u.hash)
                .put("username", u.email)
                .put("password", "")
                .put("email", u.email)
                .put("firstName", u.firstName)
                .put("lastName", u.lastName)
                .put("company", u.company)
                .put("deleted", "0")
                .put("isGuest", u.guest);
        return Store.finish(r, conf);
    }

    /** door/recoverPassword {code, email}: 404 with a description when the e-mail is unknown. */
    private static ObjectNode recoverPassword(final Store aStore, final StandInServer.Req aReq) {
        final JsonNode conf = aStore.conferenceOr404(required(aReq, "code"));
        final String email = required(aReq, "email");
        final String code = conf.path("code").asText();
        if (aStore.attendee(code, email) == null) {
            throw ApiError.notFound("No attendee with the e-mail address " + email
                    + " is registered for this conference");
        }
        aStore.recoveries.addObject().put("conferenceCode", code).put("email", email);
        return Store.finish(Store.obj().put("message", "A new password has been sent to " + email), conf);
    }

    /** door/adddevicetoken {deviceToken, bundleID}: stores the push token for the session's user. */
    private static ObjectNode addDeviceToken(final Store aStore, final StandInServer.Req aReq) {
        final Store.User u = aStore.session(aReq).user;
        final String bundle = aReq.param("bundleID");
        u.deviceTokens.put(required(aReq, "deviceToken"), bundle == null ? "" : bundle);
        return Store.finish(Store.obj(), aStore.conference(u.code));
    }

    /** door/deletedevicetoken {deviceToken}: drops that token of the user; an empty one drops them all. */
    private static ObjectNode deleteDeviceToken(final Store aStore, final StandInServer.Req aReq) {
        final Store.User u = aStore.session(aReq).user;
        final String token = aReq.param("deviceToken");
        if (token == null || token.trim().isEmpty()) {
            u.deviceTokens.clear();
        } else {
            u.deviceTokens.remove(token.trim());
        }
        return Store.finish(Store.obj(), aStore.conference(u.code));
    }

    /** door/logout: ends the session. */
    private static ObjectNode logout(final Store aStore, final StandInServer.Req aReq) {
        final Store.Session s = aStore.session(aReq);
        aStore.sessions.remove(s.token);
        return Store.finish(Store.obj(), aStore.conference(s.user.code));
    }
}
