/*
 * Serves this ContentProvider's call() entry point and routes each method name to one of three
 * places: the desktop interaction store, the wallpaper weather publisher or the ambient settings
 * store. Before any of that, it checks the binder caller. The "desktop" method accepts this app's
 * own uid or the launcher package installed as a system app. The other methods accept this app's
 * own uid or the weather package, if it is a system app or matches a SHA-256 signing certificate
 * digest. After a check passes, the calling identity is cleared so the stores run as this app, and
 * a finally block restores it.
 */
package cc.valvonex.fkambientweather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;

/**
 * Exposes the Weather settings store and the desktop interaction store
 * through {@link #call}, after checking that the caller is allowed.
 */
public final class AmbientSettingsProvider extends ContentProvider {
    private static final String WEATHER = "com.coloros.weather2";
    private static final String LAUNCHER = "com.android.launcher";

    /**
     * Decoded once when the class loads; isAllowed compares it against the weather package's
     * signers as a SHA-256 certificate digest.
     */
    private static final byte[] WEATHER_CERTIFICATE = Base64.decode(
            "FZ5vN8M28vQSclQtvB3IVyHdVn7UrGisE/LkMAPODc4=",
            Base64.DEFAULT
    );

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if ("desktop".equals(method)) {
            if (context == null || !isLauncherAllowed(context)) {
                throw new SecurityException("Desktop interaction caller is not allowed");
            }

            // The uid is read before clearCallingIdentity, because after that call
            // Binder.getCallingUid reports this process instead of the launcher.
            int launcherUid = Binder.getCallingUid();
            long desktopToken = Binder.clearCallingIdentity();
            try {
                return DesktopInteractionStore.exchange(context, launcherUid, extras);
            } finally {
                Binder.restoreCallingIdentity(desktopToken);
            }
        }

        // Every method name other than "desktop" reaches this check, unknown names included, so a
        // caller that is not allowed gets SecurityException before the name is ever validated.
        if (context == null || !isAllowed(context)) {
            throw new SecurityException("Weather settings caller is not allowed");
        }

        long token = Binder.clearCallingIdentity();
        AmbientSettingsStore.Snapshot snapshot;
        try {
            // This path returns Bundle.EMPTY with no snapshot, and the finally block still
            // restores the identity. A missing extras bundle is passed on as a null JSON string.
            if ("weather".equals(method)) {
                WallpaperWeatherStore.publish(context, extras == null
                        ? null : extras.getString("json"));
                return Bundle.EMPTY;
            }

            // A null method name passes both equals checks above and reaches this switch.
            switch (method) {
                case "read":
                    snapshot = AmbientSettingsStore.read(context);
                    break;
                case "seed":
                    snapshot = AmbientSettingsStore.seed(context, extras == null
                            ? null : extras.getString("json"));
                    break;
                case "write":
                    snapshot = AmbientSettingsStore.write(context, extras == null
                            ? null : extras.getString("json"));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown Weather settings operation");
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        // The reply is built after the identity is restored and carries the snapshot's JSON text
        // and revision number.
        Bundle reply = new Bundle();
        reply.putString("json", snapshot.json());
        reply.putLong("revision", snapshot.revision());
        return reply;
    }

    private boolean isLauncherAllowed(Context context) {
        int callerUid = Binder.getCallingUid();
        if (callerUid == android.os.Process.myUid()) return true;
        // The package name the provider reports for the caller is only a first filter. The uid
        // comparison below ties that name to the actual binder caller.
        if (!LAUNCHER.equals(getCallingPackage())) return false;

        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(LAUNCHER, 0);
            // Both conditions must hold: the uid must match, and the package must be flagged as a
            // system app or an updated system app.
            return info.uid == callerUid
                    && (info.flags & (
                            ApplicationInfo.FLAG_SYSTEM
                                    | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
                    )) != 0;
        } catch (PackageManager.NameNotFoundException exception) {
            // If the launcher package is not installed, the caller is refused.
            return false;
        }
    }

    private boolean isAllowed(Context context) {
        int callerUid = Binder.getCallingUid();
        if (callerUid == android.os.Process.myUid()) return true;
        if (!WEATHER.equals(getCallingPackage())) return false;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(WEATHER, 0);
            boolean systemApp = (info.flags & (
                    ApplicationInfo.FLAG_SYSTEM
                            | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            // The uid must always match. Beyond that, either system-app status or the certificate
            // match is enough.
            return info.uid == callerUid && (
                    systemApp || packageManager.hasSigningCertificate(
                            WEATHER,
                            WEATHER_CERTIFICATE,
                            PackageManager.CERT_INPUT_SHA256
                    )
            );
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up, because every store call receives the context at call time.
        return true;
    }

    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        // Queries return null instead of throwing, unlike insert, delete and update below.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] arguments) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(
            Uri uri,
            ContentValues values,
            String selection,
            String[] arguments
    ) {
        throw new UnsupportedOperationException();
    }
}
