// Stand-in for the ScrollGalleryView library, which no registry serves: a ViewPager of images that Picasso loads,
// over a strip of thumbnails, with only the members the app calls.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.veinhorn.scrollgalleryview.builder.GalleryBuilder;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical layout whose ViewPager sits above a horizontally scrolling strip of thumbnails, with
 * every page and thumbnail an ImageView that Picasso loads from a url string; the library itself
 * also shows videos, which this stub cannot.
 */
public class ScrollGalleryView extends LinearLayout {
    public interface OnImageClickListener {
        void onClick(int position);
    }

    final ViewPager pager;
    final LinearLayout thumbnails;
    final List<String> urls = new ArrayList<>();
    GallerySettings settings;
    OnImageClickListener imageClickListener;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        HorizontalScrollView strip = new HorizontalScrollView(context);
        strip.addView(thumbnails = new LinearLayout(context));
        addView(strip);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                Picasso.with(getContext()).load(urls.get(position)).into(image);
                image.setOnClickListener(v -> imageClickListener.onClick(position));
                if (settings.zoom) {
                    zoom(image);
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public static GalleryBuilder from(ScrollGalleryView view) {
        return new GalleryBuilder(view);
    }

    /** Called by GalleryBuilder.build with what was given to the builder. */
    public void setup(GallerySettings settings, OnImageClickListener imageClickListener,
                      ViewPager.OnPageChangeListener pageChangeListener, List<String> media) {
        this.settings = settings;
        this.imageClickListener = imageClickListener;
        pager.addOnPageChangeListener(pageChangeListener);
        int size = settings.thumbnailSize;
        for (String url : media) {
            urls.add(url);
            ImageView thumbnail = new ImageView(getContext());
            Picasso.with(getContext()).load(url).resize(size, size).centerCrop().into(thumbnail);
            thumbnail.setOnClickListener(v -> pager.setCurrentItem(thumbnails.indexOfChild(v)));
            thumbnails.addView(thumbnail, size, size);
        }
        pager.getAdapter().notifyDataSetChanged();
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void removeMedia(int position) {
        urls.remove(position);
        thumbnails.removeViewAt(position);
        pager.getAdapter().notifyDataSetChanged();
    }

    /** A pinch scales the image between its own size and four times that. */
    void zoom(ImageView image) {
        ScaleGestureDetector detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float scale = Math.max(1f, Math.min(image.getScaleX() * d.getScaleFactor(), 4f));
                image.setScaleX(scale);
                image.setScaleY(scale);
                return true;
            }
        });
        image.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return false;
        });
    }
}
