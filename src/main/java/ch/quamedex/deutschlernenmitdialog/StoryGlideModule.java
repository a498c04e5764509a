/*
 * Registers a loader once, when Glide starts, that turns a Firebase StorageReference into an image
 * stream, so the reference itself can be passed to Glide as the model.
 */
package ch.quamedex.deutschlernenmitdialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Lets Glide load a story image straight from a StorageReference.
 */
@GlideModule
public class StoryGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append adds this loader at the end of the loaders for this model and stream type, not in
        // front of them.
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
