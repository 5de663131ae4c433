// Stand-in for FancyShowCaseView's OnViewInflateListener (library not on Maven Central).
package me.toptas.fancyshowcase.listener;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
