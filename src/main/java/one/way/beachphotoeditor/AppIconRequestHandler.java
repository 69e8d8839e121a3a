/*
 * Lets Picasso load the icons of installed apps. buildAppIconUri makes an app-icon URI whose
 * scheme-specific part is the package name, and canHandleRequest claims only that scheme. load
 * then asks the PackageManager for the icon and turns it into a bitmap. A missing package reaches
 * Picasso as an IOException, which fails only that request.
 */
package one.way.beachphotoeditor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * Picasso handler for app-icon:<package name> URIs. It loads the icon of the installed package
 * from the PackageManager; an unknown package fails the request.
 */
public class AppIconRequestHandler extends RequestHandler {
    private static final String SCHEME = "app-icon";

    private final PackageManager packageManager;

    public AppIconRequestHandler(Context context) {
        packageManager = context.getPackageManager();
    }

    public static Uri buildAppIconUri(String packageName) {
        // For example "com.example.zulu" gives app-icon:com.example.zulu, and load reads the
        // package back with getSchemeSpecificPart.
        return Uri.fromParts(SCHEME, packageName, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(request.uri.getSchemeSpecificPart());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("No installed package " + request.uri.getSchemeSpecificPart(), e);
        }
        // Reported as loaded from disk, since the icon comes from the local package and not the
        // network.
        return new Result(toBitmap(icon), Picasso.LoadedFrom.DISK);
    }

    private static Bitmap toBitmap(Drawable icon) {
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Adaptive and vector icons are drawn into a bitmap of their own size.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }
}
