package io.xiaoyan.sbkopen;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app as a device would, under Robolectric, against the home
 * center stand-in, prints the list as the screen shows it and writes target/screenshot.png. It is
 * left out of the test run and started with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHarness {
    @Test
    public void start() throws Exception {
        discover(System.getProperty("homecenter.version", "v2.8.0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ListView lv = list();
        System.out.println("== " + activity.get().getTitle());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            Button query = row.findViewById(R.id.btn_query_token);
            System.out.println("| " + text(row, R.id.homecenter_name) + " | " + text(row, R.id.homecenter_online)
                    + " | " + text(row, R.id.homecenter_version) + " | [" + text(row, R.id.btn_request_token) + "]"
                    + (query.getVisibility() == View.VISIBLE ? " [" + query.getText() + "]" : ""));
        }

        View root = activity.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
