/*
 * Covers the guide screen. It shows three pages and, after the last one, opens TabMainActivity and
 * finishes. A launch with a LOGIN extra skips straight to the tabs, and without one the guide
 * shows only on the first launch.
 */
package plugin.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import plugin.main.ui.GuidActivity;
import plugin.main.ui.TabMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GuideTest extends PluginTestCase {

    @Test
    public void firstLaunchShowsThreePagesAndTheLastOpensTheTabs() {
        GuidActivity guide = start(GuidActivity.class, new Intent());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.ic_guid_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(nextStarted());

        pager.setCurrentItem(2);
        // The switch is delayed: nothing has started at 400 ms and the tabs have started by 500
        // ms.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(TabMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideShowsOnceAndATokenLaunchSkipsItWithoutUsingItUp() {
        // The token launch comes first, and the plain launch after it still shows the guide, so
        // skipping does not mark the guide as seen. The plain launch after that does skip it.
        GuidActivity withToken = start(GuidActivity.class, new Intent().putExtra("LOGIN", "token"));
        assertEquals(TabMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(withToken.isFinishing());

        GuidActivity first = start(GuidActivity.class, new Intent());
        assertNull(nextStarted());
        assertTrue(!first.isFinishing());

        GuidActivity later = start(GuidActivity.class, new Intent());
        assertEquals(TabMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
