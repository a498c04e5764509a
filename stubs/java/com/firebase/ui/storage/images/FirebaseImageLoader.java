/* Stand-in for FirebaseUI Storage: a Glide loader opening a StorageReference's download url as a stream. */
package com.firebase.ui.storage.images;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {

        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(
                @NonNull MultiModelLoaderFactory multiFactory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull final StorageReference reference,
            int width, int height, @NonNull Options options) {
        return new LoadData<>(new ObjectKey(reference.toString()), new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public void loadData(@NonNull Priority priority,
                    @NonNull DataCallback<? super InputStream> callback) {
                try {
                    // Runs on a Glide background thread, so waiting here is allowed.
                    Uri uri = Tasks.await(reference.getDownloadUrl());
                    stream = new URL(uri.toString()).openStream();
                    callback.onDataReady(stream);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    callback.onLoadFailed(cause instanceof Exception ? (Exception) cause : e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    callback.onLoadFailed(e);
                } catch (IOException e) {
                    callback.onLoadFailed(e);
                }
            }

            @Override
            public void cleanup() {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                        // Nothing more to do with a stream that will not close.
                    }
                    stream = null;
                }
            }

            // Cancelling does nothing in this stub, so a started download-url wait or stream open
            // runs to its end; the FirebaseUI loader cancels its running stream task here.
            @Override
            public void cancel() {
            }

            @NonNull
            @Override
            public Class<InputStream> getDataClass() {
                return InputStream.class;
            }

            @NonNull
            @Override
            public DataSource getDataSource() {
                return DataSource.REMOTE;
            }
        });
    }

    @Override
    public boolean handles(@NonNull StorageReference reference) {
        return true;
    }
}
