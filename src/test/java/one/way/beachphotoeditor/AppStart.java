/*
 * Starts the launcher activity SecondScreen in Robolectric and lays out its decor view at 1080 by
 * 1920. It prints every visible non-empty text and, only when native graphics are in effect, draws
 * the decor to target/app-start.png. The Host runner decides the graphics mode in a static block.
 * That block runs when the class loads, before any runner instance exists, so the system property
 * is set before Robolectric reads its configuration.
 */
package one.way.beachphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The host for `mvn -q test -Dtest=AppStart` (not part of the test run): starts the launcher
 * activity, SecondScreen, as a launcher would, prints the texts it shows and, where Robolectric's
 * native graphics library exists for this machine, writes a screenshot to target/app-start.png.
 */
@RunWith(AppStart.Host.class)
public class AppStart {
    /** Chooses NATIVE graphics where nativeruntime-dist-compat has a library for this machine. */
    public static class Host extends RobolectricTestRunner {
        static {
            // Maps os.arch names to the folder names the resource path expects: on a Linux amd64
            // JVM the path becomes /native/linux/x86_64/ followed by
            // librobolectric-nativeruntime.so, the name mapLibraryName gives there.
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64").replace("arm64", "aarch64");
            // Any OS name that contains neither linux nor mac is treated as windows.
            String library = "/native/" + (os.contains("linux") ? "linux" : os.contains("mac") ? "mac" : "windows")
                    + "/" + arch + "/" + System.mapLibraryName("robolectric-nativeruntime");
            // The library is looked up as a classpath resource; NATIVE is chosen only if it is
            // present, and otherwise Robolectric's default graphics mode stays.
            if (Host.class.getResource(library) != null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        SecondScreen activity = Robolectric.buildActivity(SecondScreen.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the whole tree to the full 1080 by 1920 size, whatever the display
        // reports.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // A device runs the pre-draw pass before it draws.
        decor.getViewTreeObserver().dispatchOnPreDraw();
        printTexts(decor);
        // Reads the graphics mode actually in effect for this test, which reflects the property
        // Host set.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("No screenshot: Robolectric has no native graphics library for this machine.");
            return;
        }
        // The bitmap has the same size as the layout, so drawing covers the whole decor.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        // Creates target when it is missing; the boolean result is ignored because it is false
        // both on failure and when the directory already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside hidden
        // containers are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints in depth-first child order and skips TextViews whose text is empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
