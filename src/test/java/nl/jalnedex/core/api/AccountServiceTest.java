package nl.jalnedex.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nl.jalnedex.core.CoreTestApp;
import nl.jalnedex.core.api.service.AccountService;
import nl.sybelix.common.api.models.LoginModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Accounts through the app's own backend client (RetrofitApiClient) against the event API
 * stand-in: an account made by register signs in with its password only, sent outside the URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class AccountServiceTest {

    @BeforeClass
    public static void startApi() throws Exception {
        eventapi.EventApiServer.start();
    }

    @Test
    public void loginChecksThePasswordOfTheRegisteredAccount() throws Exception {
        AccountService accounts = RetrofitApiClient.getAccountService();
        String email = "login-" + System.nanoTime() + "@example.com";

        LoginModel made = accounts.Aanmelden(email, "secret-1", "Lin Tester", false, true, 0).execute().body();
        assertTrue(made.IsOk);

        LoginModel wrong = accounts.Login(email, "secret-2").execute().body();
        assertFalse(wrong.IsOk);
        assertEquals(null, wrong.UserGuid);

        LoginModel right = accounts.Login(email, "secret-1").execute().body();
        assertTrue(right.IsOk);
        assertEquals(made.UserGuid, right.UserGuid);

        // The password travels in the body: it stays out of the URL and so out of logs on the way.
        assertEquals(null, accounts.Login(email, "secret-1").request().url().queryParameter("password"));
        assertEquals(null, accounts.Aanmelden(email, "secret-1", "Lin Tester", false, true, 0).request().url().queryParameter("password"));

        // The same address cannot be registered twice.
        assertFalse(accounts.Aanmelden(email, "secret-1", "Lin Tester", false, true, 0).execute().body().IsOk);
    }
}
