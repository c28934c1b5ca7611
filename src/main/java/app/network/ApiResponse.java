package app.network;

/**
 * The login reply as Gson reads it. Status 0 (free) and 1 (paid) bring a token; any other status
 * brings the message to show.
 */
public class ApiResponse {

    /**
     * Gson fills fields by name. A missing field stays 0 or null, so a reply without status reads
     * as 0.
     */
    public int status;
    public String token;
    public String message;

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
