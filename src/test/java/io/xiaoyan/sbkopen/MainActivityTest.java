/*
 * Builds MainActivity under Robolectric and checks three things: the home center list is a
 * ListView, the download link shows the expected label, and the window title ends in version 2.7.
 */
package io.xiaoyan.sbkopen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensWithListLinkAndVersionInTitle() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.listHomeCenter));
        assertTrue(activity.findViewById(R.id.listHomeCenter) instanceof ListView);
        TextView link = activity.findViewById(R.id.getNewVersion);
        assertTrue(link.getText().toString().contains("获取最新版小燕服务程序安装包"));
        assertTrue(activity.getTitle().toString().endsWith(" 2.7"));
    }
}
