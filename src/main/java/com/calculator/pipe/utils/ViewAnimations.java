package com.calculator.pipe.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimations {

    private static final long DURATION = 400;

    /**
     * Fades the view out, then sets it GONE.
     */
    public static void fadeOut(final View view) {
        view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the view visible, sliding it up from below while it fades in.
     */
    public static void fadeInFromBottom(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(100 * view.getResources().getDisplayMetrics().density);
        view.animate().alpha(1f).translationY(0f).setDuration(DURATION).setListener(null);
    }
}
