// Stand-in for androidx.databinding's ViewBindingAdapter (the databinding-adapters library, which
// no registry here serves): the padding setter the weather app's bindings call. It runs through
// XposedBridge.invokeHooked, as the module hooks it.
package androidx.databinding.adapters;

import android.view.View;

import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Method;

public class ViewBindingAdapter {
    public static void setPaddingBottom(View view, float padding) {
        try {
            Method method = ViewBindingAdapter.class.getMethod("setPaddingBottom", View.class, float.class);
            XposedBridge.invokeHooked(method, null, new Object[]{view, padding}, args -> {
                View target = (View) args[0];
                target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(),
                        Math.round((Float) args[1]));
                return null;
            });
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }
}
