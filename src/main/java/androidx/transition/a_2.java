package androidx.transition;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ssl.SSLSockets;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

import javax.net.ssl.SSLSocket;

public abstract class a_2 {

    public static void g(ViewPager2 toTransition, Context context, int[] styleable, AttributeSet attrs, TypedArray a) {
        // Zero is passed as both the default style attribute and the default style resource.
        toTransition.saveAttributeDataForStyleable(context, styleable, attrs, a, 0, 0);
    }
    public static void i(SSLSocket paramSocket) {
        // Turns on TLS session tickets for this socket, so later handshakes with the same server
        // can resume the session.
        SSLSockets.setUseSessionTickets(paramSocket, true);
    }
}
