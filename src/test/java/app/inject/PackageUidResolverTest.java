package app.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.velledex.utilities.exceptions.NotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Package names resolve to the uid their traffic carries; a package that is not installed is not found. */
@RunWith(RobolectricTestRunner.class)
public class PackageUidResolverTest {

    @Test
    public void resolvesInstalledPackagesAndRefusesOthers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageUidResolver resolver = new PackageUidResolver(context);

        assertEquals(context.getApplicationInfo().uid, resolver.resolveId(context.getPackageName()));
        try {
            resolver.resolveId("org.example.not.installed");
            fail("an app that is not installed has no uid");
        } catch (NotFoundException expected) {
        }
    }
}
