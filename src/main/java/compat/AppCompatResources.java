/*
 * Resolves color state lists and drawables for a Context. On Android M and later, color lookups go
 * straight to the framework. On older versions they come from a per-Context, per-resource cache
 * that is checked against the current configuration and filled by inflating the resource's XML,
 * with a ContextCompat fallback when inflation yields nothing. The cache is a WeakHashMap keyed by
 * Context and guarded by one lock, and a per-thread TypedValue is reused for resource type checks.
 * Drawables are delegated to ResourceManagerInternal.
 */
package compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class AppCompatResources {
    private static final String TAG = "AppCompatResources";
    // Each thread keeps its own TypedValue, so the object returned by getTypedValue is never used
    // by two threads at once.
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    // Weak keys let a Context be collected even while its colors are cached; each value maps a
    // resource id to a list plus the configuration it was built with.
    private static final WeakHashMap<Context, SparseArray<AppCompatResources.CachedColorStateList>> colorStateListCache = new WeakHashMap<>(0);
    // All reads and writes of colorStateListCache happen inside this lock, since WeakHashMap is
    // not synchronized.
    private static final Object cacheLock = new Object();

    private AppCompatResources() {
    }

    private static void cacheColorStateList(@NonNull Context context, @ColorRes int resId, @NonNull ColorStateList list) {
        synchronized (cacheLock) {
            WeakHashMap<Context, SparseArray<AppCompatResources.CachedColorStateList>> entry = colorStateListCache;
            SparseArray<CachedColorStateList> contextCache = entry.get(context);
            if (contextCache == null) {
                contextCache = new SparseArray<>();
                entry.put(context, contextCache);
            }

            // append replaces any existing entry for the same id.
            contextCache.append(resId, new AppCompatResources.CachedColorStateList(list, context.getResources().getConfiguration()));
        }
    }

    @Nullable
    private static ColorStateList getCachedColorStateList(@NonNull Context context, @ColorRes int resId) {
        synchronized (cacheLock) {
            SparseArray<AppCompatResources.CachedColorStateList> entry = colorStateListCache.get(context);
            if (entry != null && entry.size() > 0) {
                AppCompatResources.CachedColorStateList list = entry.get(resId);
                if (list != null) {
                    // a cached entry is only valid for the configuration it was created with
                    if (list.configuration.equals(context.getResources().getConfiguration())) {
                        return list.colorStateList;
                    }

                    // A stale entry is dropped so the caller re-inflates and caches a fresh list
                    // for the new configuration.
                    entry.remove(resId);
                }
            }

            return null;
        }
    }

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        } else {
            ColorStateList list = getCachedColorStateList(context, resId);
            if (list != null) {
                return list;
            } else {
                list = inflateColorStateList(context, resId);
                if (list != null) {
                    cacheColorStateList(context, resId, list);
                    return list;
                } else {
                    // Reached for plain color values and for failed inflations, both of which
                    // return null; these results are not cached, so each call repeats the lookup.
                    return ContextCompat.getColorStateList(context, resId);
                }
            }
        }
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    @NonNull
    private static TypedValue getTypedValue() {
        ThreadLocal<TypedValue> cache = typedValueCache;
        TypedValue value = cache.get();
        if (value == null) {
            value = new TypedValue();
            cache.set(value);
        }

        return value;
    }

    @Nullable
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // Plain color values are not XML, so returning null here sends getColorStateList to the
        // ContextCompat fallback.
        if (isColorResource(context, resId)) {
            return null;
        } else {
            Resources resources = context.getResources();
            XmlResourceParser parser = resources.getXml(resId);

            try {
                return ColorStateListInflaterCompat.createFromXml(resources, parser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                return null;
            } finally {
                // The parser is closed on success and on failure alike.
                parser.close();
            }
        }
    }

    // true when the resource is a plain color value (TypedValue color int types) rather than an XML file
    private static boolean isColorResource(@NonNull Context context, @ColorRes int resId) {
        Resources resources = context.getResources();
        TypedValue value = getTypedValue();
        // Passing true follows references, so a color alias that points at a literal color counts
        // as a color.
        resources.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class CachedColorStateList {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CachedColorStateList(@NonNull ColorStateList colorStateList, @NonNull Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }
}
