/*
 * Stand-in for the first-use guide library com.app.hubert.library, which no registry here serves.
 * Written for this app's one call: NewbieGuide.with(activity).setLabel(..).addHighLight(view,
 * HighLight.Type.RECTANGLE).setLayoutRes(..).show(). It is not that library's code.
 */
package com.app.hubert.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a guide once per label: the given layout over a dimmed layer on the activity's window,
 * with the highlighted view's rectangle left clear. A tap anywhere removes it.
 */
public class NewbieGuide {
    private static final String PREFERENCES = "NewbieGuide";
    private final Activity activity;
    private String label;
    private View highLight;
    private int layoutRes;

    private NewbieGuide(Activity activity) {
        this.activity = activity;
    }

    public static NewbieGuide with(Activity activity) {
        return new NewbieGuide(activity);
    }

    public NewbieGuide setLabel(String label) {
        this.label = label;
        return this;
    }

    public NewbieGuide addHighLight(View view, HighLight.Type type) {
        highLight = view;
        return this;
    }

    public NewbieGuide setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public void show() {
        SharedPreferences shown = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (shown.getBoolean(label, false)) {
            return;
        }
        shown.edit().putBoolean(label, true).apply();
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final Overlay overlay = new Overlay(activity, highLight);
        activity.getLayoutInflater().inflate(layoutRes, overlay, true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(overlay);
            }
        });
        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The dimmed layer; the highlighted view's rectangle stays clear once that view is laid out. */
    private static class Overlay extends FrameLayout {
        private final View highLight;
        private final Paint dim = new Paint();
        private final Path shade = new Path();

        Overlay(Context context, View highLight) {
            super(context);
            this.highLight = highLight;
            dim.setColor(0xB0000000);
            shade.setFillType(Path.FillType.EVEN_ODD);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            shade.reset();
            shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (highLight != null && highLight.getWidth() > 0) {
                int[] own = new int[2];
                int[] view = new int[2];
                getLocationInWindow(own);
                highLight.getLocationInWindow(view);
                float left = view[0] - own[0];
                float top = view[1] - own[1];
                shade.addRect(left, top, left + highLight.getWidth(), top + highLight.getHeight(), Path.Direction.CW);
            }
            canvas.drawPath(shade, dim);
        }
    }
}
