/*
 * Boots the app from its manifest under Robolectric and checks that Application.INSTANCE is that
 * application, that Application.context is set, and that Application.string resolves app_name.
 */
package App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import music.hifistatus.R;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void bootsFromManifest() {
        assertSame(RuntimeEnvironment.getApplication(), Application.INSTANCE);
        assertNotNull(Application.context);
        assertEquals("HiFiStatus", Application.string(R.string.app_name));
    }
}
