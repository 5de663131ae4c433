/*
 * These tests check the login screen as it first opens: a single "+" page for a new user with its
 * fields and links. They also cover hiding the NemID link through `Config.hasNemId`, how initials
 * are made from a name, and that back sends the app home instead of closing.
 */
package dk.velberel.nemfoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.commonmodules.logincomponent.R;
import dk.velberel.commonmodules.logincomponent.activities.LoginActivity;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeLoginProfile;
import dk.velberel.nemfoto.api.Config;

/** L1: the app opens on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * `Config.hasNemId` is a static flag that one test sets to false. It is restored after each
     * test, so later tests see the link again.
     */
    @After
    public void resetConfig() {
        Config.hasNemId = true;
    }

    @Test
    public void opensOnTheNewUserPageWithItsLinks() {
        LoginActivity login = new AppFlow().login;

        ViewPager pager = login.findViewById(R.id.employee_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // With one page in the pager, child 0 is the new-user page. The remove icon is hidden
        // there, since there is no stored user to remove.
        View page = pager.getChildAt(0);
        assertEquals("+", ((TextView) page.findViewById(R.id.pagerNameView)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.edittext_login_component_username).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.password_and_submitbutton_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.imageview_employee_pager_container_remove_user).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_component_forgot_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_component_nemid).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_component_validation_close).getVisibility());
    }

    @Test
    public void withoutNemIdTheLinkIsHidden() {
        Config.hasNemId = false;
        LoginActivity login = new AppFlow().login;
        assertEquals(View.GONE, login.findViewById(R.id.login_component_nemid).getVisibility());
    }

    @Test
    public void initialsSkipEmptyPartsOfTheName() {
        // A double space yields an empty part that is skipped, so "Ann  Lee" still gives two
        // initials. A name of only spaces gives an empty string.
        assertEquals("AL", new EmployeeLoginProfile("Ann  Lee", null).getInitials());
        assertEquals("", new EmployeeLoginProfile("  ", null).getInitials());
    }

    @Test
    public void backMinimisesInsteadOfLeaving() {
        LoginActivity login = new AppFlow().login;
        // Back does not finish the activity. It starts a `MAIN`/`HOME` intent, which is read from
        // the shadow's started-activity queue.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));
    }
}
