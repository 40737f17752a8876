/*
 * Stand-in for the conference server, written for tests and the start: the conference/* endpoints
 * (modules and their lists, agenda, posts, read flags, marked resources).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The conference/* endpoints. All but getdisclaimerslist need a session (sKey in the body, else the
 * Authorization header) and answer for the session's conference and user. Lists hold the items
 * changed after the request's "updated" (everything when it is absent or epoch 0) and the
 * deletions since then.
 */
final class ConferenceApi {

    private ConferenceApi() {
    }

    /**
     * Runs a conference method.
     *
     * @param aName method name in lower case
     * @return the result object
     */
    static ObjectNode call(final Store aStore, final String aName, final StandInServer.Req aReq) {
        if (aName.equals("getdisclaimerslist")) {
            return disclaimers(aStore, aReq);
        }
        final Store.User user = aStore.session(aReq).user;
        final JsonNode conf = aStore.conferenceOr404(user.code);
        final ObjectNode r;
        switch (aName) {
            case "getconference":
                r = conference(aStore, conf, aReq);
                break;
            case "getabout":
                r = Store.obj();
                r.putObject("about").put("text", Store.text(Store.module(conf, "about", aReq.param("pageID")), "text"));
                break;
            case "getdiscussionslist":
                r = discussions(aStore, conf, user, aReq);
                break;
            case "updatedlist":
                r = updates(aStore, conf, user, aReq);
                break;
            case "getexhibitorslist":
                r = exhibitors(aStore, conf, aReq);
                break;
            case "getspeakerslist":
                r = speakers(aStore, conf, aReq);
                break;
            case "getschedulelist":
                r = schedule(aStore, conf, aReq);
                break;
            case "getresources":
                r = resources(aStore, conf, aReq);
                break;
            case "geturlbutton":
                r = urlButton(conf, aReq);
                break;
            case "getnewslist":
                r = news(aStore, conf, aReq);
                break;
            case "getagendalist":
                r = Store.obj();
                final ArrayNode events = r.putArray("events");
                user.agenda.forEach(id -> events.addObject().put("eventID", id));
                break;
            case "getdashboardbannerslist":
                r = Store.obj();
                final ArrayNode banners = r.putArray("banners");
                conf.path("banners").forEach(b -> banners.add(aStore.url(b.asText())));
                break;
            case "getconferencebackground":
                r = Store.obj().put("path", backgroundPath(aStore, conf));
                break;
            case "addpost":
                r = addPost(aStore, conf, user, aReq);
                break;
            case "changereadupdate":
                user.readUpdates.addAll(ids(DoorApi.required(aReq, "postID")));
                r = Store.obj();
                break;
            case "changereaddiscuss":
                r = readDiscussions(aStore, conf, user, aReq);
                break;
            case "changedeleteupdate":
                for (final long id : ids(DoorApi.required(aReq, "postID"))) {
                    user.deletedUpdates.put(id, Store.stampChange());
                }
                r = Store.obj();
                break;
            case "joinevent":
                user.agenda.add(knownEvent(conf, DoorApi.required(aReq, "eventID")));
                r = Store.obj();
                break;
            case "detachevent":
                user.agenda.remove(knownEvent(conf, DoorApi.required(aReq, "eventID")));
                r = Store.obj();
                break;
            case "setmyresources":
                r = setMyResources(conf, user, aReq);
                break;
            case "getconfupdated":
                r = Store.obj()
                        .put("joiningAsGuestAllowed", conf.path("status").path("joiningAsGuestAllowed").asBoolean())
                        .put("registrationAllowed", conf.path("status").path("registrationAllowed").asBoolean())
                        .put("message", "");
                break;
            default:
                throw ApiError.notFound("Unknown method conference/" + aName);
        }
        return Store.finish(r, conf);
    }

    /** @return ids from "7", "7,9" or "[71,91]"; a 400 error for anything else */
    static List<Long> ids(final String aText) {
        final List<Long> list = new ArrayList<>();
        for (final String part : aText.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (part.isEmpty()) {
                continue;
            }
            try {
                list.add(Long.parseLong(part));
            } catch (NumberFormatException e) {
                throw ApiError.badRequest("Not an id: " + part);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- getconference

    /**
     * getconference {updated}: every module keyed by type prefix ("speakers_105"), with update true
     * for a module changed after updated, and conferenceUpdated, the latest change.
     */
    private static ObjectNode conference(final Store aStore, final JsonNode aConf, final StandInServer.Req aReq) {
        final long updated = Store.updated(aReq);
        final ObjectNode r = Store.obj();
        long latest = Store.changed(aConf, aStore.loadTime);
        for (final JsonNode mod : aConf.path("modules")) {
            final String type = mod.path("type").asText().toLowerCase(Locale.ROOT);
            if (!Store.MODULE_TYPES.contains(type)) {
                continue;
            }
            final long changed = aStore.moduleChanged(mod);
            latest = Math.max(latest, changed);
            final long id = mod.path("moduleID").asLong();
            final ObjectNode m = r.putObject(type + "_" + id);
            m.put("isActive", mod.path("isActive").asInt(1) != 0 ? 1 : 0)
                    .put("sortOrder", mod.path("sortOrder").asInt())
                    .put("moduleID", id)
                    .put("modulename", Store.text(mod, "modulename"))
                    .put("image", aStore.url(Store.text(mod, "image")))
                    .put("pageID", String.valueOf(id))
                    .put("update", changed > updated);
            mod.path("meta").properties().forEach(e -> m.put(e.getKey(),
                    e.getKey().equals("map") ? aStore.url(e.getValue().asText()) : e.getValue().asText()));
        }
        r.put("conferenceUpdated", Store.conferenceUpdatedFormat(latest));
        return r;
    }

    // ---------------------------------------------------------------- lists

    /** getdiscussionslist {pageID, updated}: data posts and added posts changed after updated. */
    private static ObjectNode discussions(final Store aStore, final JsonNode aConf, final Store.User aUser,
            final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "discussion", aReq.param("pageID"));
        final long updated = Store.updated(aReq);
        final long own = aStore.moduleOwnChanged(mod);
        final ObjectNode r = Store.obj();
        final ObjectNode list = r.putObject("discussions");
        for (final JsonNode item : mod.path("items")) {
            if (Store.changed(item, own) > updated) {
                final long id = item.path("ID").asLong();
                final boolean read = item.path("read").asBoolean(false) || aUser.readDiscussions.contains(id);
                list.putObject(String.valueOf(id)).put("ID", id)
                        .put("date", Store.text(item, "date")).put("time", Store.text(item, "time"))
                        .put("author", Store.text(item, "author")).put("text", Store.text(item, "text"))
                        .put("unread", read ? 0 : 1);
            }
        }
        for (final Store.Post p : aStore.posts) {
            if (p.moduleId == mod.path("moduleID").asLong() && p.changed > updated) {
                list.set(String.valueOf(p.id), post(aConf, aUser, p, true));
            }
        }
        return r;
    }

    /**
     * @param aIntUnread true: unread as 0/1 (org.json lists); false: unread as a boolean (addpost)
     * @return an added post in the shape of a discussion entry
     */
    private static ObjectNode post(final JsonNode aConf, final Store.User aUser, final Store.Post aPost,
            final boolean aIntUnread) {
        final String[] dt = Store.postDateTime(aPost.changed, Store.tzOffset(aConf));
        final boolean read = aPost.user == aUser || aUser.readDiscussions.contains(aPost.id);
        final ObjectNode o = Store.obj().put("ID", aPost.id).put("date", dt[0]).put("time", dt[1])
                .put("author", aPost.user.displayName()).put("text", aPost.text);
        return aIntUnread ? o.put("unread", read ? 0 : 1) : o.put("unread", !read);
    }

    /** updatedList {pageID, updated}: updates changed after updated, and deletions since then. */
    private static ObjectNode updates(final Store aStore, final JsonNode aConf, final Store.User aUser,
            final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "updates", aReq.param("pageID"));
        final long updated = Store.updated(aReq);
        final long own = aStore.moduleOwnChanged(mod);
        final String pageId = mod.path("moduleID").asText();
        final ObjectNode r = Store.obj();
        final ObjectNode list = r.putObject("updates");
        final ObjectNode deleted = r.putObject("deletedPosts");
        for (final JsonNode item : mod.path("items")) {
            final long id = item.path("ID").asLong();
            final Long deletedAt = aUser.deletedUpdates.get(id);
            if (deletedAt != null) {
                if (deletedAt > updated) {
                    deleted.putObject(String.valueOf(id)).put("postID", String.valueOf(id)).put("pageID", pageId)
                            .put("deleted", Store.deletedFormat(deletedAt));
                }
            } else if (Store.changed(item, own) > updated) {
                final boolean read = item.path("read").asBoolean(false) || aUser.readUpdates.contains(id);
                list.putObject(String.valueOf(id)).put("ID", id)
                        .put("date", Store.text(item, "date")).put("time", Store.text(item, "time"))
                        .put("text", Store.text(item, "text")).put("unread", read ? 0 : 1);
            }
        }
        putDeletions(deleted, "postID", mod, updated);
        return r;
    }

    /**
     * Puts the module's data deletions made after updated into aList, keyed by id, each as
     * {aIdKey: id, pageID, deleted}.
     */
    private static void putDeletions(final ObjectNode aList, final String aIdKey, final JsonNode aModule,
            final long aUpdated) {
        for (final JsonNode d : dataDeletions(aModule, aUpdated)) {
            aList.putObject(d.path("ID").asText()).put(aIdKey, d.path("ID").asText())
                    .put("pageID", aModule.path("moduleID").asText())
                    .put("deleted", Store.deletedFormat(Store.parseTime(d.get("deleted"), 0)));
        }
    }

    /** @return the module's data deletions ("deleted" list) made after updated */
    private static List<JsonNode> dataDeletions(final JsonNode aModule, final long aUpdated) {
        final List<JsonNode> list = new ArrayList<>();
        for (final JsonNode d : aModule.path("deleted")) {
            if (Store.parseTime(d.get("deleted"), 0) > aUpdated) {
                list.add(d);
            }
        }
        return list;
    }

    /** getexhibitorslist {pageID, updated}. */
    private static ObjectNode exhibitors(final Store aStore, final JsonNode aConf, final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "exhibitors", aReq.param("pageID"));
        final long updated = Store.updated(aReq);
        final long own = aStore.moduleOwnChanged(mod);
        final ObjectNode r = Store.obj();
        final ObjectNode list = r.putObject("exhibitors");
        for (final JsonNode item : mod.path("items")) {
            if (Store.changed(item, own) > updated) {
                final long id = item.path("ID").asLong();
                list.putObject(String.valueOf(id)).put("ID", id).put("name", Store.text(item, "name"))
                        .put("image", aStore.url(Store.text(item, "image"))).put("bio", Store.text(item, "bio"))
                        .put("boothnumber", Store.text(item, "boothnumber"));
            }
        }
        putDeletions(r.putObject("deletedExhibitors"), "exhibitorID", mod, updated);
        return r;
    }

    /** getspeakerslist {pageID, updated}; each speaker lists the schedule events it speaks at. */
    private static ObjectNode speakers(final Store aStore, final JsonNode aConf, final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "speakers", aReq.param("pageID"));
        final long updated = Store.updated(aReq);
        final long own = aStore.moduleOwnChanged(mod);
        final ObjectNode r = Store.obj();
        final ObjectNode list = r.putObject("speakers");
        for (final JsonNode item : mod.path("items")) {
            if (Store.changed(item, own) <= updated) {
                continue;
            }
            final long id = item.path("ID").asLong();
            final ObjectNode s = list.putObject(String.valueOf(id)).put("ID", id);
            for (final String k : new String[] {"name", "description", "bio", "locations", "categories"}) {
                s.put(k, Store.text(item, k));
            }
            s.put("image", aStore.url(Store.text(item, "image")));
            s.put("imageBig", aStore.url(Store.text(item, "imageBig")));
            final ArrayNode events = s.putArray("events");
            for (final JsonNode schedule : Store.modules(aConf, "schedule")) {
                for (final JsonNode e : schedule.path("events")) {
                    for (final JsonNode sp : e.path("speakers")) {
                        if (sp.asLong() == id) {
                            events.addObject().put("ID", Store.text(e, "eventID")).put("name", Store.text(e, "name"))
                                    .put("date", Store.text(e, "date")).put("startTime", Store.text(e, "startTime"))
                                    .put("endTime", Store.text(e, "endTime"));
                        }
                    }
                }
            }
        }
        putDeletions(r.putObject("deletedSpeakers"), "ID", mod, updated);
        return r;
    }

    /**
     * getschedulelist {pageID, updated}: the module's fields, filters, colour filters and feedback
     * fields (always whole), the events changed after updated and the events deleted since.
     */
    private static ObjectNode schedule(final Store aStore, final JsonNode aConf, final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "schedule", aReq.param("pageID"));
        final long updated = Store.updated(aReq);
        final long own = aStore.moduleOwnChanged(mod);
        final ObjectNode r = Store.obj();
        final ArrayNode feedback = r.putArray("feedbackFields");
        mod.path("feedbackFields").forEach(f -> feedback.addObject().put("ID", Store.text(f, "ID"))
                .put("name", Store.text(f, "name")));
        final ArrayNode fields = r.putArray("fields");
        mod.path("fields").forEach(f -> fields.addObject().put("ID", Store.text(f, "ID"))
                .put("name", Store.text(f, "name")).put("typeID", Store.text(f, "typeID")));
        final ArrayNode filters = r.putArray("filters");
        mod.path("filters").forEach(f -> filters.addObject().put("ID", Store.text(f, "ID"))
                .put("name", Store.text(f, "name")).put("default", f.path("default").asBoolean(false)));
        final ObjectNode color = r.putObject("colorFilter").put("title", Store.text(mod.path("colorFilter"), "title"));
        final ArrayNode colors = color.putArray("filters");
        mod.path("colorFilter").path("filters").forEach(f -> colors.addObject().put("ID", Store.text(f, "ID"))
                .put("name", Store.text(f, "name")).put("color", Store.text(f, "color")));
        final ObjectNode events = r.putObject("events");
        for (final JsonNode e : mod.path("events")) {
            if (Store.changed(e, own) > updated) {
                events.set(Store.text(e, "eventID"), event(aConf, mod, e));
            }
        }
        putDeletions(r.putObject("deletedEvents"), "eventID", mod, updated);
        return r;
    }

    /** @return one schedule event with its speakers, colour ids, fields and filter values */
    private static ObjectNode event(final JsonNode aConf, final JsonNode aModule, final JsonNode aEvent) {
        final ObjectNode o = Store.obj();
        for (final String k : new String[] {"eventID", "name", "location", "date", "startTime", "endTime"}) {
            o.put(k, Store.text(aEvent, k));
        }
        final ArrayNode speakers = o.putArray("speakers");
        for (final JsonNode sp : aEvent.path("speakers")) {
            final JsonNode s = speaker(aConf, sp.asLong());
            speakers.addObject().put("ID", sp.asText()).put("speekerID", sp.asLong())
                    .put("name", Store.text(s, "name")).put("BIO", Store.text(s, "bio"))
                    .put("description", Store.text(s, "description"));
        }
        final ArrayNode colors = o.putArray("colorFilters");
        aEvent.path("colorFilters").forEach(c -> colors.addObject().put("ID", c.asText()));
        final ArrayNode fields = o.putArray("fields");
        for (final JsonNode f : aEvent.path("fields")) {
            JsonNode def = Store.obj();
            for (final JsonNode d : aModule.path("fields")) {
                if (Store.text(d, "ID").equals(Store.text(f, "ID"))) {
                    def = d;
                }
            }
            fields.addObject().put("ID", Store.text(f, "ID")).put("value", Store.text(f, "value"))
                    .put("name", Store.text(def, "name")).put("typeID", Store.text(def, "typeID"));
        }
        final ArrayNode filters = o.putArray("filters");
        aEvent.path("filters").forEach(f -> filters.addObject().put("ID", Store.text(f, "ID"))
                .put("value", Store.text(f, "value")));
        return o;
    }

    /** @return aId when it names an event of one of the conference's schedules; a 404 error otherwise */
    private static String knownEvent(final JsonNode aConf, final String aId) {
        for (final JsonNode mod : Store.modules(aConf, "schedule")) {
            for (final JsonNode e : mod.path("events")) {
                if (Store.text(e, "eventID").equals(aId)) {
                    return aId;
                }
            }
        }
        throw ApiError.notFound("Unknown event " + aId);
    }

    /** @return the speaker item with that id in any speakers module, or an empty object */
    private static JsonNode speaker(final JsonNode aConf, final long aId) {
        for (final JsonNode mod : Store.modules(aConf, "speakers")) {
            for (final JsonNode s : mod.path("items")) {
                if (s.path("ID").asLong() == aId) {
                    return s;
                }
            }
        }
        return Store.obj();
    }

    /**
     * getresources {pageID, updated?}: the folder tree. The app sends no updated, so it gets the
     * whole tree; with updated, only files changed after it and the folders holding them. A file's
     * path carries "?asset=ID&updated=MS" so that every file, and every version of it, has its own
     * URL (the app names downloads by URL and takes a new version from a new URL).
     */
    private static ObjectNode resources(final Store aStore, final JsonNode aConf, final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "resource module", aReq.param("pageID"));
        final long updated = Store.updated(aReq);
        final ObjectNode r = Store.obj();
        final ArrayNode folders = r.putArray("resources");
        for (final JsonNode f : mod.path("folders")) {
            final ObjectNode folder = folder(aStore, f, aStore.moduleOwnChanged(mod), updated);
            if (folder != null) {
                folders.add(folder);
            }
        }
        final ArrayNode deleted = r.putArray("deletedFolders");
        for (final JsonNode d : dataDeletions(mod, updated)) {
            deleted.addObject().put("name", Store.text(d, "name")).put("categoryID", d.path("ID").asLong())
                    .put("updated", Store.deletedFormat(Store.parseTime(d.get("deleted"), 0)));
        }
        return r;
    }

    /** @return a folder with its files and subfolders, or null when nothing in it changed after updated */
    private static ObjectNode folder(final Store aStore, final JsonNode aFolder, final long aFallback,
            final long aUpdated) {
        final long changed = Store.changed(aFolder, aFallback);
        final ObjectNode o = Store.obj().put("name", Store.text(aFolder, "name"))
                .put("updated", timeText(aFolder, changed))
                .put("categoryID", aFolder.path("categoryID").asLong())
                .put("sequence", Store.text(aFolder, "sequence"));
        final ArrayNode subfolders = o.putArray("subfolders");
        for (final JsonNode sub : aFolder.path("subfolders")) {
            final ObjectNode s = folder(aStore, sub, changed, aUpdated);
            if (s != null) {
                subfolders.add(s);
            }
        }
        final ArrayNode files = o.putArray("files");
        for (final JsonNode f : aFolder.path("files")) {
            final long fileChanged = Store.changed(f, changed);
            if (fileChanged > aUpdated) {
                final long id = f.path("assetID").asLong();
                files.addObject().put("name", Store.text(f, "name")).put("updated", timeText(f, fileChanged))
                        .put("sequence", Store.text(f, "sequence")).put("assetID", id)
                        .put("path", aStore.url(Store.text(f, "path")) + "?asset=" + id
                                + "&updated=" + Store.parseTime(f.get("updated"), fileChanged))
                        .put("thumbnail", aStore.url(Store.text(f, "thumbnail")));
            }
        }
        return changed > aUpdated || files.size() > 0 || subfolders.size() > 0 ? o : null;
    }

    /** @return the node's "updated" as "yyyy-MM-dd HH:mm:ss" (UTC), else its change time in that format */
    private static String timeText(final JsonNode aNode, final long aChanged) {
        return Store.deletedFormat(Store.parseTime(aNode.get("updated"), aChanged));
    }

    /** geturlbutton {pageID}: url and openInExternalBrowser as "1"/"0". */
    private static ObjectNode urlButton(final JsonNode aConf, final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "url button", aReq.param("pageID"));
        final JsonNode ext = mod.path("openInExternalBrowser");
        final boolean external = ext.isBoolean() ? ext.asBoolean()
                : ext.asText().equals("1") || ext.asText().equalsIgnoreCase("true");
        final ObjectNode r = Store.obj();
        r.putObject("URLButton").put("url", Store.text(mod, "url")).put("openInExternalBrowser", external ? "1" : "0");
        return r;
    }

    /**
     * getnewslist {pageID}: the sources with their items, in exactly the keys of NewsVO and
     * NewsItemVO (Jackson fails on others). With an updated parameter only items changed after it.
     */
    private static ObjectNode news(final Store aStore, final JsonNode aConf, final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "news", aReq.param("pageID"));
        final long updated = Store.updated(aReq);
        final long own = aStore.moduleOwnChanged(mod);
        final ObjectNode r = Store.obj();
        final ArrayNode news = r.putArray("news");
        for (final JsonNode src : mod.path("sources")) {
            final ObjectNode s = news.addObject().put("sourceTitle", Store.text(src, "sourceTitle"));
            final ArrayNode items = s.putArray("items");
            final long srcChanged = Store.changed(src, own);
            for (final JsonNode item : src.path("items")) {
                if (Store.changed(item, srcChanged) > updated) {
                    items.addObject().put("title", Store.text(item, "title")).put("text", Store.text(item, "text"))
                            .put("date", Store.text(item, "date")).put("link", Store.text(item, "link"));
                }
            }
        }
        return r;
    }

    /** @return the background's URL path (the app appends it to its uri), starting with "/" */
    private static String backgroundPath(final Store aStore, final JsonNode aConf) {
        final String url = aStore.url(Store.text(aConf, "background"));
        if (url.startsWith(aStore.base)) {
            return url.substring(aStore.base.length());
        }
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
    }

    /** getdisclaimerslist {code}: the conference's disclaimers by order (conference of the session without code). */
    private static ObjectNode disclaimers(final Store aStore, final StandInServer.Req aReq) {
        final String code = aReq.param("code");
        final JsonNode conf = code != null && !code.trim().isEmpty()
                ? aStore.conferenceOr404(code) : aStore.conferenceOr404(aStore.session(aReq).user.code);
        final List<JsonNode> list = new ArrayList<>();
        conf.path("disclaimers").forEach(list::add);
        list.sort((a, b) -> Integer.compare(a.path("order").asInt(), b.path("order").asInt()));
        final ObjectNode r = Store.obj();
        final ArrayNode out = r.putArray("disclaimers");
        // exactly the fields of DisclaimerVO: Jackson fails on others
        list.forEach(d -> out.addObject().put("disclaimerID", d.path("disclaimerID").asInt())
                .put("title", Store.text(d, "title")).put("text", Store.text(d, "text"))
                .put("order", d.path("order").asInt()));
        return Store.finish(r, conf);
    }

    // ---------------------------------------------------------------- changes

    /** addpost {pageID, text, deviceToken?}: adds a post to a discussion module; later lists show it. */
    private static ObjectNode addPost(final Store aStore, final JsonNode aConf, final Store.User aUser,
            final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "discussion", DoorApi.required(aReq, "pageID"));
        final Store.Post p = new Store.Post();
        long max = 0;
        for (final JsonNode m : Store.modules(aConf, "discussion")) {
            for (final JsonNode item : m.path("items")) {
                max = Math.max(max, item.path("ID").asLong());
            }
        }
        for (final Store.Post other : aStore.posts) {
            max = Math.max(max, other.id);
        }
        p.id = max + 1;
        p.moduleId = mod.path("moduleID").asLong();
        p.user = aUser;
        p.text = DoorApi.required(aReq, "text");
        p.deviceToken = aReq.param("deviceToken");
        p.changed = Store.stampChange();
        aStore.posts.add(p);
        final ObjectNode r = Store.obj().put("success", true);
        r.set("discussion", post(aConf, aUser, p, false));
        return r;
    }

    /** changereaddiscuss {postIDs}: marks posts read; results tells which ids were known. */
    private static ObjectNode readDiscussions(final Store aStore, final JsonNode aConf, final Store.User aUser,
            final StandInServer.Req aReq) {
        final Set<Long> known = new HashSet<>();
        for (final JsonNode m : Store.modules(aConf, "discussion")) {
            m.path("items").forEach(i -> known.add(i.path("ID").asLong()));
        }
        aStore.posts.forEach(p -> known.add(p.id));
        final ObjectNode r = Store.obj().put("message", "Marked as read");
        final ObjectNode results = r.putObject("results");
        for (final long id : ids(DoorApi.required(aReq, "postIDs"))) {
            aUser.readDiscussions.add(id);
            results.put(String.valueOf(id), known.contains(id));
        }
        return r;
    }

    /**
     * setmyresources {pageID, files}: files is JSON text like "[311]" holding the app's local ids
     * (assetID with "1" appended); the server stores the asset ids.
     */
    private static ObjectNode setMyResources(final JsonNode aConf, final Store.User aUser,
            final StandInServer.Req aReq) {
        final JsonNode mod = Store.module(aConf, "resource module", DoorApi.required(aReq, "pageID"));
        final Set<Long> assets = new HashSet<>();
        collectAssets(mod.path("folders"), assets);
        final Set<Long> marked = aUser.resources.computeIfAbsent(mod.path("moduleID").asText(),
                k -> new TreeSet<>());
        for (final long id : ids(DoorApi.required(aReq, "files"))) {
            final String text = String.valueOf(id);
            if (text.length() > 1 && text.endsWith("1")
                    && assets.contains(Long.parseLong(text.substring(0, text.length() - 1)))) {
                marked.add(Long.parseLong(text.substring(0, text.length() - 1)));
            } else if (assets.contains(id)) {
                marked.add(id);
            } else {
                throw ApiError.notFound("No resource file " + id + " in module " + mod.path("moduleID").asText());
            }
        }
        return Store.obj();
    }

    /** Adds the asset ids of every file in the folders (recursively). */
    private static void collectAssets(final JsonNode aFolders, final Set<Long> aOut) {
        for (final JsonNode f : aFolders) {
            f.path("files").forEach(x -> aOut.add(x.path("assetID").asLong()));
            collectAssets(f.path("subfolders"), aOut);
        }
    }
}
