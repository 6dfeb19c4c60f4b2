package com.pelvolix.privatetalk.WFD;

import android.app.Activity;
import android.net.Uri;
import com.pelvolix.privatetalk.util.MediaUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TvProbeTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        File f = File.createTempFile("xyz", ".mp4");
        try {
            System.out.println("RESULT " + MediaUtils.getMediaInfo(a, Uri.fromFile(f)));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("PROVIDER " + a.getContentResolver().acquireContentProviderClient("media"));
    }
}
