/*
 * Stand-in for the conference server, written for tests and the start: a failure that the server
 * answers as HTTP 4xx with {"success":false,"error":{"code":N,"description":"..."}}.
 */
package standin;

/**
 * A request the stand-in server refuses. The app acts on {@link #code} (the JSON error code), not on
 * the HTTP status: 401 makes it sign in again with the stored hash, 404 shows its "not found" alerts.
 */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** HTTP status of the answer (always 4xx; never a bare 401, which old Android mishandles). */
    final int status;

    /** The JSON error code the app reads. */
    final int code;

    /**
     * @param aStatus HTTP status
     * @param aCode JSON error code
     * @param aDescription text the app may show
     */
    ApiError(final int aStatus, final int aCode, final String aDescription) {
        super(aDescription);
        status = aStatus;
        code = aCode;
    }

    /** @return HTTP 404 with code 404 */
    static ApiError notFound(final String aDescription) {
        return new ApiError(404, 404, aDescription);
    }

    /** @return HTTP 400 with code 400, for a missing or malformed parameter */
    static ApiError badRequest(final String aDescription) {
        return new ApiError(400, 400, aDescription);
    }

    /** @return HTTP 403 with code 403, for something the conference does not allow */
    static ApiError forbidden(final String aDescription) {
        return new ApiError(403, 403, aDescription);
    }

    /** @return HTTP 403 with code 401: a missing, unknown or expired session key */
    static ApiError unauthorized(final String aDescription) {
        return new ApiError(403, 401, aDescription);
    }
}
