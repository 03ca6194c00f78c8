// Stand-in for the cloud SDK's AVFile: its bytes are kept by the in-process store (CloudStore),
// which also writes them to a local file so that getUrl() is a file:// URL an image loader opens.
package com.avos.avoscloud;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AVFile {
    final String name;
    final byte[] data;
    String objectId;
    String url;

    AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath)
            throws FileNotFoundException, IOException {
        return new AVFile(name, CloudStore.readAll(new FileInputStream(absoluteLocalPath)));
    }

    public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
        final AVException error = CloudStore.saveFile(this);
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                if (error == null && progressCallback != null) {
                    progressCallback.done(100);
                }
                if (saveCallback != null) {
                    saveCallback.done(error);
                }
            }
        });
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUrl() {
        return url;
    }

    public void getDataInBackground(final GetDataCallback callback) {
        CloudStore.post(new Runnable() {
            @Override
            public void run() {
                callback.done(data.clone(), null);
            }
        });
    }
}
