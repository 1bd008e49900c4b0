// Stand-in for the device: starts the application and one screen under Robolectric from a plain
// main(), runs the main looper for a while, prints the title and the visible texts, and writes a
// PNG of the window. Not a *Test, so Surefire skips it.
// System properties: launch.activity (empty: the manifest's launcher activity), launch.extras
// ('k=v;k2=v2', string extras), launch.idle (seconds), launch.screenshot (PNG file, empty: none),
// launch.api (a port: also start the API stand-in there and point the app at it), launch.pushes
// ('title|message|redirect type;...', notifications handed to the push stand-in before the start),
// launch.clientToken (a client id: the client that is logged in, as a login would leave it),
// launch.cart (the id of a cart that the API holds: loaded as the app's selected cart first).
package br.com.mibevel.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.mibevel.base.push.OneSignal;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.service.singleton.MibevelServiceConfig;
import br.com.mibevel.stub.ApiServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String api = System.getProperty("launch.api", "");
        if (!api.isEmpty()) {
            ApiServer server = ApiServer.start(Integer.parseInt(api));
            MibevelServiceConfig.setUrl(server.url());
            System.out.println("API stand-in at " + server.url());
        }
        String token = System.getProperty("launch.clientToken", "");
        if (!token.isEmpty()) MibevelServiceConfig.setClientToken(token);
        String cart = System.getProperty("launch.cart", "");
        if (!cart.isEmpty()) {
            CartManager.INSTANCE.loadCart(cart, null);
            for (int i = 0; i < 100 && CartManager.INSTANCE.getCart() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        String name = System.getProperty("launch.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("the manifest declares no launcher activity: give -Dlaunch.activity");
            name = found.get(0).activityInfo.name;
        }
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (String kv : System.getProperty("launch.extras", "").split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq).trim(), kv.substring(eq + 1));
        }
        for (String push : System.getProperty("launch.pushes", "").split(";")) {
            String[] f = push.split("\\|");
            if (f.length >= 2) OneSignal.notificationReceived(RuntimeEnvironment.getApplication(), f[0], f[1], f.length > 2 ? new Redirect(Integer.parseInt(f[2].trim())) : null);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        double idle = Double.parseDouble(System.getProperty("launch.idle", "3"));
        // the API answers on other threads: let them run, then run what they posted
        for (int i = 0; i < idle * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("LAUNCHED " + cls.getName() + " title=" + activity.getTitle() + " finishing=" + activity.isFinishing()
                + (next != null ? " started=" + next.getComponent() : ""));
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("TEXTS" + texts);
        String shot = System.getProperty("launch.screenshot", "");
        if (!shot.isEmpty() && !activity.isFinishing()) screenshot(activity, new File(shot));
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    /** Draws the window into a Bitmap (real pixels in NATIVE graphics mode) and writes a PNG. */
    private static void screenshot(Activity a, File out) throws Exception {
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        ImageIO.write(img, "png", out);
        System.out.println("SCREENSHOT " + out + " " + w + "x" + h);
    }

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(AppLauncher.class, "launch"));
        for (Failure f : r.getFailures()) System.out.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "launch ok" : "launch FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
