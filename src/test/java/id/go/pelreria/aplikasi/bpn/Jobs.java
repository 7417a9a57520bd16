package id.go.pelreria.aplikasi.bpn;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import survey.SurveyServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the survey-server stand-in at the setting's port, waiting, the network. */
public final class Jobs {

    private Jobs() {
    }

    public static SurveyServer startServer() throws Exception {
        return SurveyServer.start(URI.create(System.getProperty("survey.base_url")).getPort());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets background work and answers settle, for checks that something did not happen. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A phone whose user granted every permission the manifest asks for, online. */
    public static void device() throws Exception {
        String[] permissions = app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app()).grantPermissions(permissions);
        setOnline(true);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The preferences a login to the stand-in leaves (user 7, "surveyor"). */
    public static void loggedIn() throws Exception {
        device();
        SharedPreferences prefs = new SharedPreferences(app());
        prefs.setId("7");
        prefs.setLoginStat();
        prefs.setShared("login_info", "username", "surveyor");
        prefs.setShared("login_info", "password", "rahasia123");
    }

    /** The stand-in's answer to a GET of base URL + path, to check what the server now holds. */
    public static String serverGet(String path) throws IOException {
        try (InputStream in = new URL(System.getProperty("survey.base_url") + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A job test against the survey-server stand-in, with the user logged in. */
    public abstract static class WithServer {
        protected SurveyServer server;

        @Before
        public void startServerLoggedIn() throws Exception {
            loggedIn();
            server = startServer();
        }

        @After
        public void stopServer() {
            server.stop();
        }
    }
}
