/*
 * Stand-in for com.zhihu.matisse.ui.MatisseActivity (the picker screen of the Matisse library,
 * served by no registry here). It has no view of its own: it opens the system's picker
 * (ACTION_GET_CONTENT, image/*), copies each picked image into the cache folder and returns the
 * files' paths under Matisse.EXTRA_RESULT_SELECTION_PATH, or, when Matisse.toActivity named a
 * screen, hands the first file to that screen and returns that screen's result.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {

    private static final int REQUEST_CODE_PICK = 0x4D41;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_MIME_TYPES, getIntent().getStringArrayExtra(Matisse.EXTRA_MIME_TYPES));
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(Matisse.EXTRA_MAX_SELECTABLE, 1) > 1);
            try {
                startActivityForResult(pick, REQUEST_CODE_PICK);
            } catch (ActivityNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK) {
            // The result of the screen named by toActivity goes back to the caller as it is.
            setResult(resultCode, data);
            finish();
            return;
        }
        ArrayList<String> paths = resultCode == RESULT_OK && data != null ? copyPicked(data) : new ArrayList<>();
        String target = getIntent().getStringExtra(Matisse.EXTRA_TARGET_CLASS);
        if (paths.isEmpty()) {
            finish();
        } else if (target == null) {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
            finish();
        } else {
            Intent next = new Intent().setClassName(this, target);
            next.putExtra("Photo_Path", paths.get(0));
            next.putExtra("key_image_position", getIntent().getIntExtra(Matisse.EXTRA_POSITION, -1));
            startActivityForResult(next, getIntent().getIntExtra(Matisse.EXTRA_TARGET_REQUEST_CODE, 0));
        }
    }

    /**
     * Copies each picked image, at most maxSelectable, to its own file; one that cannot be read is
     * left out.
     */
    private ArrayList<String> copyPicked(Intent data) {
        List<Uri> uris = new ArrayList<>();
        int max = getIntent().getIntExtra(Matisse.EXTRA_MAX_SELECTABLE, 1);
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount() && uris.size() < max; i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + i + "." + (extension != null ? extension : "jpg"));
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                paths.add(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
        return paths;
    }
}
