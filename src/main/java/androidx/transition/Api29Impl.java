/*
 * Static helpers that forward to platform calls. One stores a ViewPager2's styleable attribute
 * data with no default style attribute or resource. The other turns on session tickets for an SSL
 * socket.
 */
package androidx.transition;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ssl.SSLSockets;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import javax.net.ssl.SSLSocket;

public abstract class Api29Impl {

    public static void saveAttributeDataForStyleable(ViewPager2 view, Context context, int[] styleable, AttributeSet attrs, TypedArray a) {
        view.saveAttributeDataForStyleable(context, styleable, attrs, a, 0, 0);
    }
    public static void setUseSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
