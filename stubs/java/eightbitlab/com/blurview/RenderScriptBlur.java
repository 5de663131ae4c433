// Stand-in for BlurView's RenderScriptBlur (library not on Maven Central). Blurring is rendering
// work, so this is a plain stand-in: the view shows its content unblurred.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
