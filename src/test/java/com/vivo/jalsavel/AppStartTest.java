/*
 * Starts the app the way Android does and checks what the launcher screen shows. It checks that
 * the Application class from the manifest is running, then resolves and launches the single
 * MAIN/LAUNCHER activity through the package manager. It then looks in that activity's preference
 * fragment for five keys. Last, it lays out and draws the whole window into a bitmap with native
 * graphics, counts the links in the recommend card's text and saves the image as PNG.
 */
package com.vivo.jalsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: the Application named in the manifest, then the activity whose intent filter is
 * MAIN/LAUNCHER, as Android starts them. Writes target/screenshots/main.png of that screen.
 * README: mvn -B -ntp test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherShowsNumberRecognitionSettings() throws Exception {
        // Robolectric builds the Application class the manifest names, so this checks the manifest
        // entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof JalsaVelApp);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly one match is required, so the activity to start is not ambiguous.
        assertEquals(1, found.size());
        // The class is loaded by the name the manifest gives, so the test follows the manifest
        // instead of naming the activity itself.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Setting the component makes the intent explicit, like the one the launcher sends after
        // resolving.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Runs the work that setup posted, such as fragment transactions, before the fragments are
        // searched.
        ShadowLooper.idleMainLooper();

        PreferenceFragmentCompat fragment = null;
        // Fragments that have no preference screen are skipped. If several qualify, the last one
        // in the list is kept.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat && ((PreferenceFragmentCompat) f).getPreferenceScreen() != null) {
                fragment = (PreferenceFragmentCompat) f;
            }
        }
        assertNotNull(fragment);
        for (String key : new String[]{"number_mark_category", "number_mark_recommend_preference",
                "number_mark_os4_key", "improve_number_mark_accuracy", "update_offline_data"}) {
            assertNotNull(key, fragment.findPreference(key));
        }

        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels equals the configured 360 by 640 dp at xhdpi, where one dp is two
        // pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The recommend card's text, with its agreement, privacy and explanation links.
        String card = activity.getString(R.string.settings_recommend_summary);
        // The card must hold three clickable spans, one for each link in its text.
        assertEquals(3, links(root, card));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // try-with-resources closes the stream even if compress throws. PNG is lossless, so the
        // quality of 100 has no effect on the result.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Searches depth first for a TextView whose text is exactly the given string and returns its
     * ClickableSpan count, or 0 if the text is not Spanned. A subtree with no such view gives -1.
     * Math.max lets any match of 0 or more win over -1, so if the card is missing the result is -1
     * and the assertion of 3 fails.
     */
    private static int links(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            CharSequence shown = ((TextView) view).getText();
            return shown instanceof Spanned ? ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class).length : 0;
        }
        int found = -1;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = Math.max(found, links(((ViewGroup) view).getChildAt(i), text));
        }
        return found;
    }
}
