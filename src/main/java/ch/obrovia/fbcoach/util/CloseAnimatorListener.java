/*
 * Implements each Animator.AnimatorListener callback as an empty method, so a subclass overrides
 * only the callbacks it needs, such as onAnimationEnd.
 */
package ch.obrovia.fbcoach.util;

import android.animation.Animator;

/**
 * An AnimatorListener for close animations; users override only onAnimationEnd.
 */
public class CloseAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
