// Stand-in for the ScrollGalleryView library, which no registry serves: collects what the gallery shows.
package com.veinhorn.scrollgalleryview.builder;

import androidx.viewpager.widget.ViewPager;

import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained calls collect settings, listeners and image urls, and build passes them all to the
 * view's setup and returns that same view.
 */
public class GalleryBuilder {
    final ScrollGalleryView view;
    final List<String> media = new ArrayList<>();
    GallerySettings settings = new GallerySettings();
    ScrollGalleryView.OnImageClickListener imageClickListener;
    ViewPager.OnPageChangeListener pageChangeListener;

    public GalleryBuilder(ScrollGalleryView view) {
        this.view = view;
    }

    public GalleryBuilder settings(GallerySettings settings) {
        this.settings = settings;
        return this;
    }

    public GalleryBuilder onImageClickListener(ScrollGalleryView.OnImageClickListener listener) {
        imageClickListener = listener;
        return this;
    }

    public GalleryBuilder onPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
        return this;
    }

    public GalleryBuilder add(String url) {
        media.add(url);
        return this;
    }

    public ScrollGalleryView build() {
        view.setup(settings, imageClickListener, pageChangeListener, media);
        return view;
    }
}
