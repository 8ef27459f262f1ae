package com.fs.statusdownloader.statussaver.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class GlobalLauncher {

    public void OpenWhatsApp(Context context) {
        if (context != null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            // No launch intent means WhatsApp is not installed
            if (intent == null) {
                Toast.makeText(context, "Please Install Whatsapp", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
        } else {
            // Here context is null, so this call gets a null context.
            Toast.makeText(context, "Please Install Whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends path to WhatsApp as EXTRA_STREAM. Any type other than exactly "image" or "video"
     * leaves the MIME type unset. The file goes as its contentUri.
     */
    public void setStatus(Context context, String path, String type) {

        Uri uri = contentUri(context, new File(path));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.setPackage("com.whatsapp");

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        if (type.equals("image")) {
            intent.setType("image/jpeg");
        }

        if (type.equals("video")) {
            intent.setType("video/mp4");
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Needed when context is not an Activity, because starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The content Uri through which another app reads file, from the FileProvider that the
     * manifest declares under the authority "<package>.provider".
     */
    public static Uri contentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
