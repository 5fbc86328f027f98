/*
 * Makes one host answer every request with a status 200 HTML page instead of its API's body, until
 * restore re-registers all hosts' usual handlers through Hosts.
 */
package standin;

/**
 * An outside host that answers with a page that isn't its API's (as a captive portal or a proxy's
 * error page does), for the tests of the app's fallbacks; restore() puts the stand-ins back.
 */
public final class Outage {

    private Outage() {
    }

    public static void answerWithPage(String hostName) {
        // The status is success, so only code that checks the body's content notices the host is
        // out.
        StandInServer.register(hostName, request ->
                new StandInServer.Reply(200, "text/html", "<html><body>Service unavailable</body></html>"));
    }

    public static void restore() {
        // Re-registers every host, undoing answerWithPage for all of them at once.
        Hosts.registerAll();
    }
}
