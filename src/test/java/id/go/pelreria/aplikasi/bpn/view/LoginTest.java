/*
 * Robolectric tests for the Login activity, reached through the package's launch intent. They
 * cover the input checks, a successful login that opens Berandav2 and stores the user, a rejected
 * password, a cancelled loading dialog, and a client built over plain HTTP. Tests that need the
 * survey server start it into the server field, and tearDown stops it. startLogin calls device()
 * before building the activity, and type fills both fields and presses the login button.
 */
package id.go.pelreria.aplikasi.bpn.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.UnknownServiceException;

import id.dralanor.preferences.geovectoreditorlibrary.utilities_shared.RetrofitStaticClient;
import id.go.pelreria.aplikasi.bpn.R;
import id.go.pelreria.aplikasi.bpn.interfaces.RequestUrlInterfaces;
import id.go.pelreria.aplikasi.bpn.utilities.SharedPreferences;
import survey.SurveyServer;

import static id.go.pelreria.aplikasi.bpn.Jobs.app;
import static id.go.pelreria.aplikasi.bpn.Jobs.device;
import static id.go.pelreria.aplikasi.bpn.Jobs.settle;
import static id.go.pelreria.aplikasi.bpn.Jobs.startServer;
import static id.go.pelreria.aplikasi.bpn.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Stays null in tests that never contact the server, hence the null check in tearDown.
     */
    private SurveyServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private Login startLogin() throws Exception {
        device();
        Context context = app();
        // Asserting the launch intent's component pins Login as the app's launcher activity, not
        // just a class the test can start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, launch).setup().get();
    }

    private static void type(Activity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.edtx_username)).setText(user);
        ((EditText) login.findViewById(R.id.edtx_password)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void emptyUsernameShowsItsErrorAndSendsNothing() throws Exception {
        Login login = startLogin();
        // Pressing login with both fields empty must stop at the username check: no loading dialog
        // and no new activity.
        login.findViewById(R.id.btn_login).performClick();
        settle();

        assertEquals("username belum diisi", ((EditText) login.findViewById(R.id.edtx_username)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensHomeAndStoresTheUser() throws Exception {
        server = startServer();
        Login login = startLogin();
        type(login, "surveyor", "rahasia123");

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Berandav2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("7", new SharedPreferences(app()).getId());
        assertEquals("surveyor", new SharedPreferences(app()).getShared("login_info", "username"));
    }

    @Test
    public void wrongOrEmptyPasswordStaysOnLogin() throws Exception {
        server = startServer();
        Login login = startLogin();
        type(login, "surveyor", "salah");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());

        // A password of only spaces counts as empty, so the field error is set straight away;
        // settle then lets pending work run before checking that nothing started.
        type(login, "surveyor", "  ");
        assertEquals("password belum diisi", ((EditText) login.findViewById(R.id.edtx_password)).getError().toString());
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither the wrong nor the blank password may leave an id stored.
        assertNull(new SharedPreferences(app()).getId());
    }

    @Test
    public void cancellingTheDialogStopsTheLogin() throws Exception {
        server = startServer();
        Login login = startLogin();
        type(login, "surveyor", "rahasia123");
        // The loading dialog is up as soon as login is pressed; cancelling it must drop the
        // request's result, so Berandav2 is not started, no id is stored and the activity stays
        // open.
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.cancel();

        waitFor(() -> !loading.isShowing());
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new SharedPreferences(app()).getId());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theClientSendsNoLoginOverPlainHttp() throws Exception {
        server = startServer();
        RequestUrlInterfaces api = RetrofitStaticClient.RetrofitClient(app()).newBuilder()
                .baseUrl(server.baseUrl().replace("https://", "http://")).build().create(RequestUrlInterfaces.class);
        // OkHttp raises UnknownServiceException when a request would go over cleartext that is not
        // permitted, so the call must fail before any login is sent.
        assertThrows(UnknownServiceException.class,
                () -> api.LoginAction("surveyor", "rahasia123", "", "", "", "", "", "").execute());
    }
}
