package app.auth.result;

/**
 * The server's answer to a real-name submission.
 */
public class AuthStatus {

    private final boolean authenticated;
    private final boolean adult;
    private final String authMsg;

    public AuthStatus(boolean authenticated, boolean adult, String authMsg) {
        this.authenticated = authenticated;
        this.adult = adult;
        this.authMsg = authMsg;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isAdult() {
        return adult;
    }

    public String getAuthMsg() {
        return authMsg;
    }
}
