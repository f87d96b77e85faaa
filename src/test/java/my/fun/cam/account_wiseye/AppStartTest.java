package my.fun.cam.account_wiseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.example.demotest.GuideActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, as on a first run on a phone set to Chinese (the only locale that shows the guide):
 * the launcher activity that the manifest names opens on its splash, then the first-run guide, then the
 * login form. Each screen is written as a screenshot to target/start-N-*.png and its texts are printed.
 * The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void splashThenGuideThenLoginForm() throws Exception {
        Context context = AppHost.prepare();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();
        screenshot(login, "start-1-splash");
        String page = shadowOf((WebView) login.findViewById(R.id.webtest)).getLastLoadedUrl();
        login.getAssets().open(page.replace("file:///android_asset/", "")).close();

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent guideIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        screenshot(guide, "start-2-guide");
        ((ViewPager) guide.findViewById(R.id.viewpagerGuide)).setCurrentItem(5);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.startBtn).performClick();
        assertTrue(guide.isFinishing());
        shadowOf(login).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screenshot(login, "start-3-login");
        assertTrue(login.findViewById(R.id.editText1).isShown());
        assertTrue(login.findViewById(R.id.editText2).isShown());
        assertTrue(login.findViewById(R.id.button1).isShown());
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println(name + ": " + activity.getClass().getSimpleName() + " shows:" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
