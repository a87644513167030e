/*
 * Builds Android layout parameters and a background color from a Placement. createWindowParams
 * starts from overlay defaults and createFrameParams from full-screen frame defaults. Each then
 * applies the placement's size and gravity list, and then either its position or its margins.
 * Sizes are converted from dp to pixels with DeviceUtils.dpToPx. Sizes that are missing or not
 * positive leave the defaults in place, and gravity names are looked up by reflection on
 * android.view.Gravity and OR-ed together.
 */
package io.presage.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import io.presage.model.Placement;

import java.util.List;
import java.util.Locale;

public class ViewUtil {

    public static void applyBackground(View v, Placement placement) {
        String hexBackground = placement.getBackground();
        if (hexBackground != null) {
            // Color.parseColor accepts strings such as "#FF0000" and throws
            // IllegalArgumentException for text it cannot parse. A null background gives a
            // transparent one.
            v.setBackgroundColor(Color.parseColor(hexBackground));
        } else {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public static WindowManager.LayoutParams createWindowParams(Context ctx,
            Placement placement) {
        WindowManager.LayoutParams params = ViewUtil.createOverlayParams();

        Placement.Size size = placement.getSize();
        if (size != null) {
            // A width of 0 or less keeps MATCH_PARENT. Example: a width of 120.6 rounds to 121 dp
            // before it is converted to pixels.
            if (size.width > 0) {
                params.width = DeviceUtils.dpToPx(
                        ctx, Math.round(size.width));
            }
            if (size.height > 0) {
                params.height = DeviceUtils
                        .dpToPx(ctx, Math.round(size.height));
            }
        }

        List<String> gravities = placement.getGravity();
        if (gravities != null) {
            // Reset to 0 so that the default LEFT|TOP flags do not mix with the listed ones; an
            // empty list leaves gravity at 0.
            params.gravity = 0;
            for (String gravity : gravities) {
                try {
                    // Example: ["bottom", "right"] resolves to Gravity.BOTTOM | Gravity.RIGHT.
                    // Locale.US keeps the upper-casing independent of the device locale, and an
                    // unknown name is logged and skipped.
                    int i = Gravity.class.getDeclaredField(
                            gravity.toUpperCase(Locale.US)).getInt(null);
                    params.gravity |= i;
                } catch (NoSuchFieldException e) {
                    Logger.warn("ViewUtil", gravity
                            + "is not a field of the class Gravity.");
                } catch (IllegalAccessException e) {
                    Logger.warn("ViewUtil",
                            "Unable to access the field " + gravity
                                    + " of the class Gravity.");
                }
            }
        }

        Placement.Position pos = placement.getPosition();
        if (pos != null) {
            // Only positive offsets are applied; zero or negative values leave x and y at 0.
            if (pos.x > 0) {
                params.x = DeviceUtils.dpToPx(ctx, Math.round(pos.x));
            }
            if (pos.y > 0) {
                params.y = DeviceUtils.dpToPx(ctx, Math.round(pos.y));
            }
        }

        return params;
    }

    public static FrameLayout.LayoutParams createFrameParams(Context ctx,
            Placement placement) {
        // Starts as MATCH_PARENT in both directions, with LEFT|TOP gravity.
        FrameLayout.LayoutParams params = ViewUtil.createFullScreenParams();

        Placement.Size size = placement.getSize();
        if (size != null) {
            if (size.width > 0) {
                params.width = DeviceUtils.dpToPx(
                        ctx, Math.round(size.width));
            }
            if (size.height > 0) {
                params.height = DeviceUtils
                        .dpToPx(ctx, Math.round(size.height));
            }
        }

        List<String> gravities = placement.getGravity();
        if (gravities != null) {
            // Same gravity resolution as in createWindowParams: the flags are reset, then each
            // known name is OR-ed in.
            params.gravity = 0;
            for (String gravity : gravities) {
                try {
                    int i = Gravity.class.getDeclaredField(
                            gravity.toUpperCase(Locale.US)).getInt(null);
                    params.gravity |= i;
                } catch (NoSuchFieldException e) {
                    Logger.warn("ViewUtil", gravity
                            + "is not a field of the class Gravity.");
                } catch (IllegalAccessException e) {
                    Logger.warn("ViewUtil",
                            "Unable to access the field " + gravity
                                    + " of the class Gravity.");
                }
            }
        }

        Placement.Margins margins = placement.getMargins();
        if (margins != null) {
            // Unlike the size, margins are applied even when they are zero or negative, and they
            // are passed to dpToPx without rounding.
            params.setMargins(DeviceUtils.dpToPx(ctx, margins.left),
                    DeviceUtils.dpToPx(ctx, margins.top),
                    DeviceUtils.dpToPx(ctx, margins.right),
                    DeviceUtils.dpToPx(ctx, margins.bottom));
        }

        return params;
    }

    public static FrameLayout.LayoutParams createFullScreenParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    public static WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // TYPE_PHONE makes this a window above applications. FLAG_NOT_TOUCH_MODAL lets touches
        // outside its bounds reach the windows behind it, and TRANSLUCENT allows transparent
        // pixels.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.setTitle("Load Average");

        return params;
    }
}
