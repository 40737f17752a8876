/*
 * Stand-in for Google's geocoding and Places web services, written for tests and the start:
 * answers the app's geocode, Places text search and place details calls from the data file.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;

/**
 * The Google stand-in: {@code /maps/api/geocode/json?address=...} gives the venue location of the
 * conference at that address; {@code /maps/api/place/textsearch/json?location=LAT,LNG&radius=R&query=TYPE}
 * gives the data's places of that type within R metres; {@code /maps/api/place/details/json?reference=REF}
 * gives one place. Answers are HTTP 200 with a Google-style "status", in the fields the app reads.
 */
final class GoogleStandIn {

    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    private GoogleStandIn() {
    }

    /** @return the JSON answer for a /maps/api/ path */
    static ObjectNode answer(final Store aStore, final StandInServer.Req aReq) {
        final String path = aReq.path;
        if (path.startsWith("/maps/api/geocode/")) {
            return geocode(aStore, aReq.query.get("address"));
        }
        if (path.startsWith("/maps/api/place/textsearch/")) {
            return textSearch(aStore, aReq.query.get("location"), aReq.query.get("radius"), aReq.query.get("query"));
        }
        if (path.startsWith("/maps/api/place/details/")) {
            return details(aStore, aReq.query.get("reference"));
        }
        return Store.obj().put("status", "INVALID_REQUEST").put("error_message", "Unknown path " + path);
    }

    /**
     * The venue location of the conference whose address was asked for (the app sends address1,
     * address2, city, state and country joined by spaces); the first conference when none matches.
     */
    private static ObjectNode geocode(final Store aStore, final String aAddress) {
        final String wanted = normalize(aAddress);
        JsonNode found = null;
        for (final JsonNode conf : aStore.data.path("conferences")) {
            final JsonNode st = conf.path("status");
            final String full = normalize(String.join(" ", Store.text(st, "address1"), Store.text(st, "address2"),
                    Store.text(st, "city"), Store.text(st, "state"), Store.text(st, "country")));
            final String street = normalize(Store.text(st, "address1"));
            if (conf.path("location").isObject()
                    && (wanted.equals(full) || (!street.isEmpty() && wanted.contains(street)))) {
                found = conf;
                break;
            }
        }
        // When no conference address matches, this falls back to the first conference with a
        // location and answers OK. Google's geocoder instead resolves any address it can find and
        // gives ZERO_RESULTS only when it finds none.
        if (found == null) {
            for (final JsonNode conf : aStore.data.path("conferences")) {
                if (conf.path("location").isObject()) {
                    found = conf;
                    break;
                }
            }
        }
        final ObjectNode r = Store.obj();
        final ArrayNode results = r.putArray("results");
        if (found == null) {
            return r.put("status", "ZERO_RESULTS");
        }
        final JsonNode st = found.path("status");
        final ObjectNode res = results.addObject();
        res.put("formatted_address", String.join(", ", Store.text(st, "address1"), Store.text(st, "city"),
                Store.text(st, "zip"), Store.text(st, "country")).replaceAll("(, )+", ", "));
        final ObjectNode geometry = res.putObject("geometry");
        geometry.putObject("location").put("lat", found.path("location").path("lat").asDouble())
                .put("lng", found.path("location").path("lng").asDouble());
        // The location_type is always ROOFTOP and the types are always just premise, whatever was
        // asked. Google sets both for each result.
        geometry.put("location_type", "ROOFTOP");
        res.putArray("types").add("premise");
        return r.put("status", "OK");
    }

    /** @return lower case, letters and digits only, single spaces */
    private static String normalize(final String aText) {
        return aText == null ? "" : aText.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** The data's places of the queried type within radius metres of location ("LAT,LNG"). */
    private static ObjectNode textSearch(final Store aStore, final String aLocation, final String aRadius,
            final String aQuery) {
        final ObjectNode r = Store.obj();
        final ArrayNode results = r.putArray("results");
        final double lat;
        final double lng;
        final double radius;
        try {
            final String[] ll = aLocation.split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
            radius = aRadius == null || aRadius.isEmpty() ? 50000 : Double.parseDouble(aRadius.trim());
        } catch (RuntimeException e) {
            // A missing or malformed location gives INVALID_REQUEST here, while Google's text
            // search also accepts a query without a location.
            return r.put("status", "INVALID_REQUEST").put("error_message", "location must be LAT,LNG");
        }
        // The query is matched only as an exact place type, ignoring case. Google's text search
        // matches free text against names, addresses and types.
        final String type = aQuery == null ? "" : aQuery.trim().toLowerCase(Locale.ROOT);
        for (final JsonNode p : aStore.data.path("places")) {
            if (Store.text(p, "type").equalsIgnoreCase(type)
                    && distance(lat, lng, p.path("lat").asDouble(), p.path("lng").asDouble()) <= radius) {
                final ObjectNode o = place(aStore, p);
                o.remove("international_phone_number");
                results.add(o);
            }
        }
        return r.put("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
    }

    /** One place by reference (or place_id); NOT_FOUND when unknown. */
    private static ObjectNode details(final Store aStore, final String aReference) {
        for (final JsonNode p : aStore.data.path("places")) {
            if (aReference != null && (Store.text(p, "reference").equals(aReference)
                    || Store.text(p, "place_id").equals(aReference))) {
                final ObjectNode r = Store.obj();
                r.set("result", place(aStore, p));
                return r.put("status", "OK");
            }
        }
        return Store.obj().put("status", "NOT_FOUND");
    }

    /** @return a place in Google's fields */
    private static ObjectNode place(final Store aStore, final JsonNode aPlace) {
        final ObjectNode o = Store.obj().put("formatted_address", Store.text(aPlace, "formatted_address"));
        o.putObject("geometry").putObject("location").put("lat", aPlace.path("lat").asDouble())
                .put("lng", aPlace.path("lng").asDouble());
        o.put("icon", aStore.url(Store.text(aPlace, "icon")))
                .put("name", Store.text(aPlace, "name"))
                .put("rating", aPlace.path("rating").asDouble())
                .put("reference", Store.text(aPlace, "reference"))
                .put("place_id", aPlace.has("place_id") ? Store.text(aPlace, "place_id") : Store.text(aPlace, "reference"))
                .put("international_phone_number", Store.text(aPlace, "international_phone_number"));
        o.putArray("types").add(Store.text(aPlace, "type"));
        return o;
    }

    /** @return the great-circle distance in metres (haversine) */
    static double distance(final double aLat1, final double aLng1, final double aLat2, final double aLng2) {
        final double dLat = Math.toRadians(aLat2 - aLat1);
        final double dLng = Math.toRadians(aLng2 - aLng1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(aLat1))
                * Math.cos(Math.toRadians(aLat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
