/*
 * Tab layout that starts scrollable and, at the first layout where every tab has a width, switches
 * to fixed mode if the tabs fit on screen. onLayout keeps calling setModeAndGravity until that
 * measurement succeeds, then a flag stops further checks.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import dk.velberel.nemfoto.utils.Utils;

public class CustomTabLayout extends TabLayout {

    /**
     * Cleared only after a successful check, so a pass with unmeasured tabs is retried on the next
     * layout.
     */
    private boolean mGravityAndModeSeUpNeeded = true;

    public CustomTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private int getMinSpaceNeededForFixedMode(int tabCount){
        ViewGroup group = (LinearLayout) this.getChildAt(0);
        int minWidthForTab = 0;
        for (int i = 0; i < tabCount; i++) {
            View tab = group.getChildAt(i);
            int currentTabWidth = tab.getWidth();
            // A tab width of 0 means the tabs are not laid out yet, and returning 0 tells the
            // caller to wait. Otherwise the widest tab times the tab count is the space fixed mode
            // would need; for example, a widest tab of 200 px with 4 tabs gives 800.
            if (currentTabWidth == 0) return 0;
            if (currentTabWidth > minWidthForTab){
                minWidthForTab = currentTabWidth;
            }
        }
        return minWidthForTab * tabCount;
    }

    private void setModeAndGravity(){
        int tabCount = getTabCount();
        int realScreenWidth = Utils.getScreenWidth();
        int neededSpace = getMinSpaceNeededForFixedMode(tabCount);
        if (neededSpace == 0) return;
        if (neededSpace < realScreenWidth){
            this.setTabMode(TabLayout.MODE_FIXED);
            int gravity = CustomTabLayout.GRAVITY_FILL;
            // On screens at least 720 dp wide, the tabs are centred rather than stretched to fill.
            if (Utils.isBigTablet()){
                gravity = CustomTabLayout.GRAVITY_CENTER;
            }
            this.setTabGravity(gravity);

        } else {
            this.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        this.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mGravityAndModeSeUpNeeded = false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mGravityAndModeSeUpNeeded) {
            this.setModeAndGravity();
        }
    }
}
