package app.isc.sn.job221.Activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.isc.sn.job221.AppTestSupport;
import app.isc.sn.job221.Commons.Utilities;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void fillTheWholeProfile() throws Exception {
        ProfileActivity profile = AppTestSupport.completeProfile("complet@job221.sn");
        assertEquals("150.0", Utilities.LoadPreferences("profile_counter", profile));
    }
}
