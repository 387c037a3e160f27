// Stand-in for the app's backend server (which can't be had), written from the app's callers.
// An error answer: HTTP status plus JSON body {"error": <text>, "code": <machine code>?, ...extra}.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;
    final Map<String, Object> body = new LinkedHashMap<>();

    ApiError(int status, String code, String message) {
        super(message);
        this.status = status;
        body.put("error", message);
        if (code != null) body.put("code", code);
    }

    ApiError with(String key, Object value) {
        body.put(key, value);
        return this;
    }
}
