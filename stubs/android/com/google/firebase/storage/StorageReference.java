/*
 * Stand-in for Firebase Storage's object reference (firebase-storage is not served by the
 * registry). The object at path "a/b.jpg" is the file files/firebase-storage/a/b.jpg of the app;
 * putFile copies the bytes there and getDownloadUrl gives that file's file:// Uri. Only the
 * members the app calls.
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.nordelin.app.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Copies the content at the Uri into the store. The returned task fails with the error when
     * the content cannot be read or written.
     */
    public UploadTask putFile(Uri uri) {
        Context context = MyApplication.getInstance();
        File file = file();
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            file.delete();
            return new UploadTask(Tasks.forException(e));
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(new StorageMetadata(this))));
    }

    /** Fails with FileNotFoundException when nothing is stored at this path. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("No object at " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(new File(MyApplication.getInstance().getFilesDir(), "firebase-storage"), path);
    }
}
