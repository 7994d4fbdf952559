/*
 * Copies the mail decoration icons listed in files/dresource/decor-mail-icons.json into the image
 * cache paths returned by a static method that is looked up by reflection. Once every entry has
 * been copied, later calls in the process do nothing. A missing map file returns quietly. Any
 * other failure is logged and leaves the work to be tried again on the next call, and files copied
 * before the failure stay in place.
 */
package com.melvetra.realm;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import org.json.JSONObject;

final class RealmDecorationIcons {
    /**
     * Set only after every entry in the map has been copied.
     */
    private static boolean ready;

    static void install(Activity activity) {
        if (ready) return;
        try {
            File root = new File(activity.getFilesDir(), "dresource").getCanonicalFile();
            File mapFile = new File(root, "decor-mail-icons.json");
            if (!mapFile.isFile()) return;
            JSONObject map = new JSONObject(new String(Files.readAllBytes(mapFile.toPath()), StandardCharsets.UTF_8));
            Method path = Class.forName("com.dalrolio.chatservice.util.ImageUtil")
                    .getMethod("getCommonPicLocalPath", String.class);
            Iterator<String> names = map.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Icon names may hold only letters, digits and underscores before ".png", so a
                // name cannot add path pieces to the target.
                if (!name.matches("[A-Za-z0-9_]+\\.png")) throw new IOException("Invalid icon name");
                File source = new File(root, map.getString(name)).getCanonicalFile();
                // The resolved source must lie inside the dresource folder: a value such as
                // "../x.png" resolves outside it and is rejected.
                if (!source.getPath().startsWith(root.getPath() + File.separator) || !source.isFile())
                    throw new IOException("Missing bundled icon");
                // A static method, so it is invoked with a null receiver. The string it returns is
                // used as the destination path.
                File target = new File((String) path.invoke(null, name));
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs())
                    throw new IOException("Image cache unavailable");
                // Overwrites an existing cached icon with the bundled copy.
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            ready = true;
            Log.i("RealmDecorationIcons", "Original mail decoration icons ready");
        } catch (Exception error) {
            Log.w("RealmDecorationIcons", "Mail icon preparation pending", error);
        }
    }
}
