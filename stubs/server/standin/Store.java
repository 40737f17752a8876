/*
 * Stand-in for the conference server, written for tests and the start: the loaded data file plus
 * the state the server builds up while it runs (users, sessions, read flags, agenda, posts...).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One loaded data file and the server's mutable state. A new Store replaces the old one on every
 * {@link StandInServer#start}, which resets all state; only the clock lives on, so that what a new
 * data file holds counts as changed after every timestamp handed out before.
 * <p>
 * Times are whole seconds in epoch ms, because the app sends its "updated" watermarks with second
 * precision. A change is stamped later than every timestamp already handed out, and a response
 * timestamp is never earlier than the last change; so "changed after updated" is exact.
 */
final class Store {

    /** Shared JSON mapper. */
    static final ObjectMapper JSON = new ObjectMapper();

    /** Format of deletion times and resource "updated" values, in UTC. */
    private static final DateTimeFormatter DELETED_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** Format of getconference's conferenceUpdated: numeric offset without colon, "+0000". */
    private static final DateTimeFormatter CONFERENCE_UPDATED_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx", Locale.US);

    /** Post date format. */
    private static final DateTimeFormatter POST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);

    /** Post time format: 12-hour clock with English AM/PM and no space, e.g. "02:30PM". */
    private static final DateTimeFormatter POST_TIME = DateTimeFormatter.ofPattern("hh:mma", Locale.US);

    /** A request "updated" value: ISO date-time with optional fraction and offset ("Z", "+0200", "+02:00"). */
    private static final Pattern UPDATED_PATTERN = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d)[T ](\\d\\d:\\d\\d(?::\\d\\d)?)(?:\\.\\d+)?\\s*(Z|[+-]\\d\\d(?::?\\d\\d)?)?");

    /** Module types in the order of getconference's key prefixes. */
    static final List<String> MODULE_TYPES = List.of("about", "exhibitors", "schedule", "updates", "news",
            "local area", "agenda", "speakers", "discussion", "url button", "resource module");

    /** Last response timestamp handed out (ms, whole seconds); survives reloads. */
    private static long sLastIssued;

    /** Last change stamp (ms, whole seconds); survives reloads. */
    private static long sLastChange;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Folder of the data file; file references in the data are relative to it. */
    final Path dataDir;

    /** The parsed data file. */
    final JsonNode data;

    /** Base URI of the server, e.g. "http://localhost". */
    final String base;

    /** Change stamp of the data load: the change time of every item that names none. */
    final long loadTime;

    /** Session lease in seconds. */
    final long leaseTime;

    /** Served files: URL path (decoded) to file. */
    final Map<String, Path> files = new LinkedHashMap<>();

    /** Every user (attendees, registered attendees, guests) by user id. */
    final Map<Long, User> users = new LinkedHashMap<>();

    /** Open sessions by session key. */
    final Map<String, Session> sessions = new LinkedHashMap<>();

    /** Hashes the server accepts at door/signin: credential hashes and hashes it issued. */
    final Map<String, User> hashes = new LinkedHashMap<>();

    /** Discussion posts added through conference/addpost, oldest first. */
    final List<Post> posts = new ArrayList<>();

    /** door/recoverPassword calls that found their attendee: {conferenceCode, email}. */
    final ArrayNode recoveries = JSON.createArrayNode();

    /** A person who can hold a session, with the per-user state the server keeps. */
    static final class User {
        /** User id, unique over all conferences. */
        long id;
        /** Code of the user's conference. */
        String code;
        /** Attendee data; empty for guests. */
        String email = "", password = "", firstName = "", lastName = "", company = "";
        /** True for guests made by door/createGuest. */
        boolean guest;
        /** True for attendees added by door/registerAttendee. */
        boolean registered;
        /** Hash returned at sign-in. */
        String hash;
        /** Update ids marked read (changereadupdate). */
        final Set<Long> readUpdates = new TreeSet<>();
        /** Discussion post ids marked read (changereaddiscuss). */
        final Set<Long> readDiscussions = new TreeSet<>();
        /** Update ids deleted by this user (changedeleteupdate), with the change stamp. */
        final Map<Long, Long> deletedUpdates = new TreeMap<>();
        /** Event ids on the user's agenda (joinevent / detachevent). */
        final Set<String> agenda = new LinkedHashSet<>();
        /** Marked resource asset ids by pageID (setmyresources). */
        final Map<String, Set<Long>> resources = new TreeMap<>();
        /** Push device tokens and their bundleID (adddevicetoken / deletedevicetoken). */
        final Map<String, String> deviceTokens = new LinkedHashMap<>();

        /** @return "First Last", or "Guest" */
        String displayName() {
            final String name = (firstName + " " + lastName).trim();
            return name.isEmpty() ? "Guest" : name;
        }
    }

    /** A session key handed out by signin or createGuest. */
    static final class Session {
        /** The session key (sKey). */
        String token;
        /** Its user. */
        User user;
        /** Expiry time, epoch ms. */
        long expires;
    }

    /** A discussion post added through conference/addpost. */
    static final class Post {
        /** Post id. */
        long id;
        /** Discussion module id. */
        long moduleId;
        /** Author. */
        User user;
        /** Post text and the GCM token it came with (may be null). */
        String text, deviceToken;
        /** Change stamp (ms). */
        long changed;
    }

    /**
     * Loads a data file.
     *
     * @param aDataFile JSON data file
     * @param aBase base URI of the server, used to turn file references into absolute URLs
     */
    Store(final Path aDataFile, final String aBase) throws IOException {
        data = JSON.readTree(aDataFile.toFile());
        if (!data.path("conferences").isArray()) {
            throw new IOException("Data file has no \"conferences\" array: " + aDataFile);
        }
        dataDir = aDataFile.toAbsolutePath().getParent();
        base = aBase;
        loadTime = stampChange();
        leaseTime = data.path("leaseTime").asLong(3600);
        registerFiles(data);
        for (final JsonNode conf : data.path("conferences")) {
            for (final JsonNode a : conf.path("attendees")) {
                final User u = new User();
                u.id = a.path("userID").asLong();
                u.code = conf.path("code").asText();
                u.email = a.path("email").asText("");
                u.password = a.path("password").asText("");
                u.firstName = a.path("firstName").asText("");
                u.lastName = a.path("lastName").asText("");
                u.company = a.path("company").asText("");
                for (final JsonNode e : a.path("agenda")) {
                    u.agenda.add(e.asText());
                }
                addUser(u);
            }
        }
    }

    // ---------------------------------------------------------------- clock

    /** @return a stamp for a change made now: later than every timestamp handed out so far */
    static synchronized long stampChange() {
        final long now = System.currentTimeMillis();
        final long ceil = (now + 999) / 1000 * 1000;
        sLastChange = Math.max(ceil, Math.max(sLastIssued + 1000, sLastChange));
        return sLastChange;
    }

    /** @return a response timestamp: now in whole seconds, never before the last change */
    static synchronized long stampResponse() {
        final long s = Math.max(System.currentTimeMillis() / 1000 * 1000, sLastChange);
        sLastIssued = Math.max(sLastIssued, s);
        return s;
    }

    // ---------------------------------------------------------------- time formats

    /** @return aTime as "yyyy-MM-dd HH:mm:ss" in UTC */
    static String deletedFormat(final long aTime) {
        return DELETED_FORMAT.format(Instant.ofEpochMilli(aTime).atOffset(ZoneOffset.UTC));
    }

    /** @return aTime as "yyyy-MM-dd'T'HH:mm:ss+0000" */
    static String conferenceUpdatedFormat(final long aTime) {
        return CONFERENCE_UPDATED_FORMAT.format(Instant.ofEpochMilli(aTime).atOffset(ZoneOffset.UTC));
    }

    /** @return {date "yyyy-MM-dd", time "hh:mma"} of aTime on the wall clock of aTzOffset seconds */
    static String[] postDateTime(final long aTime, final int aTzOffset) {
        final OffsetDateTime t = Instant.ofEpochMilli(aTime).atOffset(ZoneOffset.ofTotalSeconds(aTzOffset));
        return new String[] {POST_DATE.format(t), POST_TIME.format(t)};
    }

    /**
     * Reads a time from the data: epoch ms as a number, or text as "yyyy-MM-dd HH:mm:ss" (UTC) or
     * ISO with an offset.
     *
     * @return epoch ms, or aDefault when absent or unreadable
     */
    static long parseTime(final JsonNode aValue, final long aDefault) {
        if (aValue == null || aValue.isMissingNode() || aValue.isNull()) {
            return aDefault;
        }
        if (aValue.isNumber()) {
            return aValue.asLong();
        }
        return parseTime(aValue.asText(), aDefault);
    }

    /**
     * Reads a request "updated" value or a data time: "yyyy-MM-dd'T'HH:mm:ssZ" ("+0200"),
     * "yyyy-MM-dd'T'HH:mm:ssXXX" ("+02:00" or "Z"), "yyyy-MM-dd HH:mm:ss" (UTC) or epoch ms.
     *
     * @return epoch ms, or aDefault when absent or unreadable
     */
    static long parseTime(final String aText, final long aDefault) {
        if (aText == null || aText.trim().isEmpty()) {
            return aDefault;
        }
        final String t = aText.trim();
        if (t.matches("-?\\d+")) {
            return Long.parseLong(t);
        }
        final Matcher m = UPDATED_PATTERN.matcher(t);
        if (!m.matches()) {
            return aDefault;
        }
        String time = m.group(2).length() == 5 ? m.group(2) + ":00" : m.group(2);
        String offset = m.group(3);
        if (offset == null || offset.equals("Z")) {
            offset = "+00:00";
        } else if (offset.length() == 3) {
            offset = offset + ":00";
        } else if (offset.length() == 5) {
            offset = offset.substring(0, 3) + ":" + offset.substring(3);
        }
        try {
            return OffsetDateTime.of(LocalDateTime.parse(m.group(1) + "T" + time),
                    ZoneOffset.of(offset)).toInstant().toEpochMilli();
        } catch (DateTimeException e) {
            return aDefault;
        }
    }

    /**
     * @return the request's "updated" in epoch ms; 0 (everything) when absent or unreadable. The
     *         app formats it in the device locale, so other scripts' digits are read as digits.
     */
    static long updated(final StandInServer.Req aReq) {
        final String u = aReq.param("updated");
        if (u == null) {
            return 0;
        }
        final StringBuilder ascii = new StringBuilder();
        u.codePoints().forEach(c -> ascii.appendCodePoint(Character.isDigit(c) ? '0' + Character.digit(c, 10) : c));
        return parseTime(ascii.toString(), 0);
    }

    // ---------------------------------------------------------------- change times

    /** @return the change stamp of a data node: its "changed", else aFallback */
    static long changed(final JsonNode aNode, final long aFallback) {
        return parseTime(aNode.get("changed"), aFallback);
    }

    /** @return the module's own change time (its "changed", else the load time) */
    long moduleOwnChanged(final JsonNode aModule) {
        return changed(aModule, loadTime);
    }

    /**
     * @return the latest change in a module: its own change time, every "changed" inside it, every
     *         deletion it lists and every post added to it
     */
    long moduleChanged(final JsonNode aModule) {
        long t = Math.max(moduleOwnChanged(aModule), maxChanged(aModule));
        for (final JsonNode d : aModule.path("deleted")) {
            t = Math.max(t, parseTime(d.get("deleted"), 0));
        }
        final long id = aModule.path("moduleID").asLong();
        for (final Post p : posts) {
            if (p.moduleId == id) {
                t = Math.max(t, p.changed);
            }
        }
        return t;
    }

    /** @return the largest "changed" value in the tree, or 0 */
    private static long maxChanged(final JsonNode aNode) {
        long t = 0;
        if (aNode.isObject() && aNode.has("changed")) {
            t = parseTime(aNode.get("changed"), 0);
        }
        for (final JsonNode child : aNode) {
            if (child.isContainerNode()) {
                t = Math.max(t, maxChanged(child));
            }
        }
        return t;
    }

    // ---------------------------------------------------------------- look-ups

    /** @return the conference with that code (case-insensitive), or null */
    JsonNode conference(final String aCode) {
        if (aCode == null) {
            return null;
        }
        for (final JsonNode c : data.path("conferences")) {
            if (c.path("code").asText().equalsIgnoreCase(aCode.trim())) {
                return c;
            }
        }
        return null;
    }

    /** @return the conference with that code; a 404 error when unknown */
    JsonNode conferenceOr404(final String aCode) {
        final JsonNode c = conference(aCode);
        if (c == null) {
            throw ApiError.notFound("Unknown conference code: " + aCode);
        }
        return c;
    }

    /** @return the conference's tzOffset in seconds */
    static int tzOffset(final JsonNode aConference) {
        return aConference == null ? 0 : aConference.path("tzOffset").asInt(0);
    }

    /** @return the modules of a conference with the given type, in data order */
    static List<JsonNode> modules(final JsonNode aConference, final String aType) {
        final List<JsonNode> list = new ArrayList<>();
        for (final JsonNode m : aConference.path("modules")) {
            if (aType == null || m.path("type").asText().equalsIgnoreCase(aType)) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * @param aPageId the request's pageID (= moduleID); null picks the first module of that type
     * @return the module; a 404 error when the conference has no such module of that type
     */
    static JsonNode module(final JsonNode aConference, final String aType, final String aPageId) {
        for (final JsonNode m : modules(aConference, aType)) {
            if (aPageId == null || m.path("moduleID").asText().equals(aPageId.trim())) {
                return m;
            }
        }
        throw ApiError.notFound("No " + aType + " module " + (aPageId == null ? "" : aPageId + " ")
                + "in conference " + aConference.path("code").asText());
    }

    /** @return the text of a field, "" when absent or null */
    static String text(final JsonNode aNode, final String aField) {
        final JsonNode v = aNode.get(aField);
        return v == null || v.isNull() ? "" : v.asText();
    }

    /** @return a new empty JSON object */
    static ObjectNode obj() {
        return JSON.createObjectNode();
    }

    /**
     * Adds timestamp (a fresh response stamp) and tzOffset to a result.
     *
     * @return aResult
     */
    static ObjectNode finish(final ObjectNode aResult, final JsonNode aConference) {
        aResult.put("timestamp", stampResponse());
        aResult.put("tzOffset", tzOffset(aConference));
        return aResult;
    }

    // ---------------------------------------------------------------- users and sessions

    /** Adds a user and the credential hashes it may sign in with. */
    void addUser(final User aUser) {
        users.put(aUser.id, aUser);
        if (!aUser.guest) {
            final Set<String> codes = new LinkedHashSet<>(List.of(aUser.code, aUser.code.toLowerCase(Locale.ROOT),
                    aUser.code.toUpperCase(Locale.ROOT)));
            final Set<String> emails = new LinkedHashSet<>(List.of(aUser.email, aUser.email.toLowerCase(Locale.ROOT)));
            for (final String c : codes) {
                for (final String e : emails) {
                    hashes.put(md5(c + "::" + e + "::" + aUser.password), aUser);
                }
            }
            aUser.hash = md5(aUser.code + "::" + aUser.email + "::" + aUser.password);
        }
    }

    /** @return the attendee (not guest) of a conference with that e-mail (case-insensitive), or null */
    User attendee(final String aCode, final String aEmail) {
        for (final User u : users.values()) {
            if (!u.guest && u.code.equalsIgnoreCase(aCode) && u.email.equalsIgnoreCase(aEmail.trim())) {
                return u;
            }
        }
        return null;
    }

    /** @return a user id not used yet */
    long nextUserId() {
        long max = 0;
        for (final long id : users.keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** Opens a session for the user. */
    Session openSession(final User aUser) {
        final Session s = new Session();
        s.token = randomHex();
        s.user = aUser;
        s.expires = System.currentTimeMillis() + leaseTime * 1000;
        sessions.put(s.token, s);
        return s;
    }

    /**
     * The request's session: the body's sKey, else the Authorization header.
     *
     * @return the session; an error with code 401 when missing, unknown or expired
     */
    Session session(final StandInServer.Req aReq) {
        String token = aReq.param("sKey");
        if (token == null || token.isEmpty()) {
            token = aReq.header("Authorization");
            if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) {
                token = token.substring(7);
            }
        }
        if (token == null || token.trim().isEmpty()) {
            throw ApiError.unauthorized("No session key");
        }
        final Session s = sessions.get(token.trim());
        if (s == null) {
            throw ApiError.unauthorized("Unknown session key");
        }
        if (s.expires < System.currentTimeMillis()) {
            sessions.remove(s.token);
            throw ApiError.unauthorized("Session expired");
        }
        return s;
    }

    /** @return lowercase hex MD5 of the UTF-8 bytes */
    static String md5(final String aText) {
        try {
            final byte[] d = MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            for (final byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return 32 random hex digits */
    static String randomHex() {
        final byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        final StringBuilder sb = new StringBuilder();
        for (final byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- files

    /**
     * Turns a file reference of the data into an absolute URL: absolute URLs stay as they are; a
     * path relative to the data file's folder is served under /files/ (a leading "files/" is not
     * repeated).
     *
     * @return the URL, or "" for an empty reference
     */
    String url(final String aRef) {
        if (aRef == null || aRef.isEmpty()) {
            return "";
        }
        if (aRef.matches("(?i)[a-z][a-z0-9+.-]*://.*")) {
            return aRef;
        }
        final String path = servedPath(aRef);
        files.putIfAbsent(path, dataDir.resolve(relative(aRef)).normalize());
        try {
            return base + new URI(null, null, path, null).toASCIIString();
        } catch (URISyntaxException e) {
            return base + path;
        }
    }

    /** @return the URL path (decoded) under which a relative reference is served */
    static String servedPath(final String aRef) {
        String rel = relative(aRef);
        if (rel.startsWith("files/")) {
            rel = rel.substring("files/".length());
        }
        return "/files/" + rel;
    }

    /** @return the reference with backslashes, "./" and leading slashes removed */
    private static String relative(final String aRef) {
        String rel = aRef.replace('\\', '/');
        while (rel.startsWith("/") || rel.startsWith("./")) {
            rel = rel.substring(rel.startsWith("/") ? 1 : 2);
        }
        return rel;
    }

    /** Registers every text in the data that names an existing file inside the data folder. */
    private void registerFiles(final JsonNode aNode) {
        if (aNode.isTextual()) {
            final String v = aNode.asText();
            if (v.isEmpty() || v.length() > 300 || v.contains("://") || v.contains("<")) {
                return;
            }
            try {
                final Path p = dataDir.resolve(relative(v)).normalize();
                if (p.startsWith(dataDir) && Files.isRegularFile(p)) {
                    files.putIfAbsent(servedPath(v), p);
                }
            } catch (InvalidPathException e) {
                // not a path
            }
            return;
        }
        for (final JsonNode child : aNode) {
            registerFiles(child);
        }
    }

    // ---------------------------------------------------------------- state

    /** @return the mutable state as pretty-printed JSON */
    String stateJson() {
        final ObjectNode root = obj();
        final ArrayNode registered = root.putArray("registeredAttendees");
        final ArrayNode guests = root.putArray("guests");
        final ObjectNode tokens = root.putObject("deviceTokens");
        final ObjectNode agenda = root.putObject("agenda");
        final ObjectNode readUpdates = root.putObject("readUpdates");
        final ObjectNode readDiscussions = root.putObject("readDiscussions");
        final ObjectNode deletedUpdates = root.putObject("deletedUpdates");
        final ObjectNode resources = root.putObject("myResources");
        for (final User u : users.values()) {
            final String id = String.valueOf(u.id);
            if (u.registered) {
                registered.addObject().put("userID", u.id).put("conferenceCode", u.code).put("email", u.email)
                        .put("firstName", u.firstName).put("lastName", u.lastName);
            }
            if (u.guest) {
                guests.addObject().put("userID", u.id).put("conferenceCode", u.code);
            }
            if (!u.deviceTokens.isEmpty()) {
                final ArrayNode a = tokens.putArray(id);
                u.deviceTokens.forEach((t, b) -> a.addObject().put("deviceToken", t).put("bundleID", b));
            }
            if (!u.agenda.isEmpty()) {
                u.agenda.forEach(agenda.putArray(id)::add);
            }
            if (!u.readUpdates.isEmpty()) {
                u.readUpdates.forEach(readUpdates.putArray(id)::add);
            }
            if (!u.readDiscussions.isEmpty()) {
                u.readDiscussions.forEach(readDiscussions.putArray(id)::add);
            }
            if (!u.deletedUpdates.isEmpty()) {
                u.deletedUpdates.keySet().forEach(deletedUpdates.putArray(id)::add);
            }
            if (!u.resources.isEmpty()) {
                final ObjectNode byPage = resources.putObject(id);
                u.resources.forEach((page, ids) -> ids.forEach(byPage.putArray(page)::add));
            }
        }
        final ArrayNode postList = root.putArray("posts");
        for (final Post p : posts) {
            final JsonNode conf = conference(p.user.code);
            final String[] dt = postDateTime(p.changed, tzOffset(conf));
            final ObjectNode o = postList.addObject().put("ID", p.id).put("pageID", String.valueOf(p.moduleId))
                    .put("userID", p.user.id).put("author", p.user.displayName()).put("text", p.text)
                    .put("date", dt[0]).put("time", dt[1]);
            if (p.deviceToken != null) {
                o.put("deviceToken", p.deviceToken);
            }
        }
        final ArrayNode sessionList = root.putArray("sessions");
        for (final Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
            final Session s = it.next();
            sessionList.addObject().put("userID", s.user.id).put("conferenceCode", s.user.code)
                    .put("guest", s.user.guest).put("expires", s.expires);
        }
        root.set("passwordRecoveries", recoveries.deepCopy());
        try {
            return JSON.writerWithDefaultPrettyPrinter().writeValueAsString(root);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
