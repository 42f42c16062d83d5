/*
 * Supplies the session and no-session bearer tokens that the API client adds.
 */
package app.model.apollo;

public interface TokenProvider {
    String getSessionToken();

    String getNoSessionToken();
}
