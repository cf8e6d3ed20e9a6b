// Stand-in for the ScrollGalleryView library, which no registry serves: the gallery's settings.
package com.veinhorn.scrollgalleryview.builder;

import androidx.fragment.app.FragmentManager;

public class GallerySettings {
    public int thumbnailSize;
    public boolean zoom;

    /** The pages here are plain views, so the fragment manager is not needed. */
    public static GallerySettings from(FragmentManager fragmentManager) {
        return new GallerySettings();
    }

    public GallerySettings thumbnailSize(int size) {
        thumbnailSize = size;
        return this;
    }

    public GallerySettings enableZoom(boolean enabled) {
        zoom = enabled;
        return this;
    }

    public GallerySettings build() {
        return this;
    }
}
