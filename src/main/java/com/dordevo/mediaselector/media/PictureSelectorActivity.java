package com.dordevo.mediaselector.media;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dordevo.mediaselector.media.config.PictureMimeType;
import com.dordevo.mediaselector.media.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Window-less step between PictureSelectionModel.forResult and the caller: opens the system's own
 * picker (ACTION_GET_CONTENT, with the system camera beside it when asked and allowed), copies
 * each picked item to a local file, applies the count, size and duration limits, and answers the
 * caller with the list that PictureSelector.obtainMultipleResult reads.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_MAX_NUM = "max_num";
    static final String EXTRA_MIN_NUM = "min_num";
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_IMAGE_FORMAT = "image_format";
    static final String EXTRA_MAX_SIZE = "max_size";
    static final String EXTRA_MAX_DURATION = "max_duration";
    static final String EXTRA_RECORD_SECOND = "record_second";
    static final String EXTRA_RECORD_SIZE = "record_size";

    private static final int REQUEST_PICK = 1;
    private static final String STATE_CAMERA_URI = "camera_uri";

    private boolean video;
    private Uri cameraUri;
    /**
     * The instance last restored after a recreation; a copy begun by the instance it replaced
     * delivers to it.
     */
    private static PictureSelectorActivity restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.TYPE_IMAGE) == PictureMimeType.TYPE_VIDEO;
        if (savedInstanceState != null) {
            restored = this;
            // The picker is already open; its result comes to onActivityResult, or a copy under
            // way delivers here.
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            return;
        }
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType(video ? "video/*" : "image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        if (getIntent().getIntExtra(EXTRA_MAX_NUM, 1) > 1) {
            gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent request = gallery;
        Intent capture = getIntent().getBooleanExtra(EXTRA_CAMERA, false) ? cameraIntent() : null;
        if (capture != null) {
            request = Intent.createChooser(gallery, null);
            request.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        try {
            startActivityForResult(request, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
            dropCameraUri();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (restored == this) {
            restored = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    /**
     * The system camera, writing into a new media-store entry; null when there is no camera app,
     * the camera permission is not granted or the media store refuses the entry.
     */
    private Intent cameraIntent() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            return null;
        }
        String suffix = getIntent().getStringExtra(EXTRA_IMAGE_FORMAT);
        if (video || suffix == null) {
            suffix = video ? ".mp4" : ".jpg";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + suffix);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : (".png".equalsIgnoreCase(suffix) ? "image/png" : "image/jpeg"));
        try {
            cameraUri = getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        if (cameraUri == null) {
            return null;
        }
        capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (video) {
            int second = getIntent().getIntExtra(EXTRA_RECORD_SECOND, 0);
            long size = getIntent().getLongExtra(EXTRA_RECORD_SIZE, 0);
            if (second > 0) {
                capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, second);
            }
            if (size > 0) {
                capture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, size);
            }
        }
        return capture;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            ClipData clip = data != null ? data.getClipData() : null;
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            } else if (cameraUri != null) {
                // The camera answers without data; the shot is in the entry it was given.
                uris.add(cameraUri);
            }
        }
        if (!uris.contains(cameraUri)) {
            dropCameraUri();
        }
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Copying may take a while (videos), so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Picked result;
                try {
                    result = collect(uris);
                } catch (RuntimeException e) {
                    result = new Picked();
                    result.failed = uris.size();
                }
                final Picked picked = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (isDestroyed() && restored != null ? restored : PictureSelectorActivity.this).deliver(picked);
                    }
                });
            }
        }, "picture-selector").start();
    }

    private static class Picked {
        final ArrayList<LocalMedia> media = new ArrayList<>();
        int overCount;
        int overLimit;
        int failed;
    }

    private Picked collect(List<Uri> uris) {
        int maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 1);
        long maxSize = getIntent().getLongExtra(EXTRA_MAX_SIZE, 0);
        int maxDuration = getIntent().getIntExtra(EXTRA_MAX_DURATION, 0);
        Picked picked = new Picked();
        for (Uri uri : uris) {
            if (picked.media.size() >= maxNum) {
                picked.overCount++;
                continue;
            }
            long knownSize = sizeOf(uri);
            if (maxSize > 0 && knownSize > maxSize) {
                picked.overLimit++;
                continue;
            }
            File file = toLocalFile(uri, knownSize);
            if (file == null) {
                picked.failed++;
                continue;
            }
            if (maxSize > 0 && file.length() > maxSize) {
                picked.overLimit++;
                continue;
            }
            if (video && maxDuration > 0 && durationOf(file) > maxDuration * 1000L) {
                picked.overLimit++;
                continue;
            }
            picked.media.add(new LocalMedia(file.getAbsolutePath()));
        }
        return picked;
    }

    private void deliver(Picked picked) {
        int maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 1);
        int minNum = Math.max(1, getIntent().getIntExtra(EXTRA_MIN_NUM, 1));
        if (picked.overLimit > 0) {
            Toast.makeText(this, picked.overLimit + "个文件超过了大小或时长限制", Toast.LENGTH_SHORT).show();
        } else if (picked.failed > 0) {
            Toast.makeText(this, picked.failed + "个文件读取失败", Toast.LENGTH_SHORT).show();
        } else if (picked.overCount > 0) {
            Toast.makeText(this, "最多只能选择" + maxNum + "个", Toast.LENGTH_SHORT).show();
        }
        if (picked.media.size() < minNum) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT_SELECTION, picked.media);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private void dropCameraUri() {
        if (cameraUri != null) {
            try {
                getContentResolver().delete(cameraUri, null, null);
            } catch (RuntimeException ignored) {
                // nothing was written there
            }
            cameraUri = null;
        }
    }

    /**
     * Size the provider reports, -1 if unknown.
     */
    private long sizeOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.exists() ? file.length() : -1;
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
            // unknown
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private String displayName(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // falls back to the uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * A file path for the item: file uris as they are, content uris copied into the app's media
     * folder under a name fixed by the uri, so picking the same item again gives the same path.
     */
    private File toLocalFile(Uri uri, long knownSize) {
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            try {
                // A file inside this app's private storage is not handed on as picked media.
                if (file.getCanonicalPath().startsWith(new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator)) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
            return file.isFile() ? file : null;
        }
        String name = displayName(uri);
        if (name == null || name.isEmpty()) {
            name = video ? "video.mp4" : "image.jpg";
        }
        name = name.replace('/', '_');
        if (name.indexOf('.') < 0) {
            try {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
                if (extension != null) {
                    name += "." + extension;
                }
            } catch (RuntimeException ignored) {
                // the provider does not tell the type
            }
        }
        File dir = getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "media");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, Integer.toHexString(uri.toString().hashCode()) + "_" + name);
        if (out.isFile() && knownSize >= 0 && out.length() == knownSize) {
            return out;
        }
        InputStream in = null;
        OutputStream os = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            out.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(os);
        }
        return out;
    }

    /**
     * Duration in ms, -1 if the file does not tell.
     */
    private static long durationOf(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
