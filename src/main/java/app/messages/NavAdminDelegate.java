/*
 * Callbacks through which NavAdminClient's requests report completion; a null error means success.
 */
package app.messages;

public interface NavAdminDelegate {
    void onYearsLoaded(NavAdminClient navAdminClient, Error error);
    void onBroadcastLoaded(NavAdminClient navAdminClient, String broadcast, Error error);
    void onMessageLoaded(NavAdminClient navAdminClient, int number, int year, Error error);
}
