package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import dk.velberel.nemfoto.R;

public class CustomBottomNavigationView extends BottomNavigationView {

    public CustomBottomNavigationView(Context context) {
        super(context);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * itemId serves as the child index in the menu view, which is this view's only child. Each call
     * removes the earlier badge and inflates a new one; only a count above 0 adds it, so 0 or less
     * leaves none.
     */
    public void setBadge(int itemCount, int itemId){
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) getChildAt(0);
        BottomNavigationItemView bottomNavigationItemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(itemId);

        View oldBadge = bottomNavigationItemView.findViewById(R.id.text_view_notification_badge);
        if (oldBadge != null) {
            bottomNavigationItemView.removeView(oldBadge);
        }
        View badge = LayoutInflater.from(this.getContext()).inflate(R.layout.component_tabbar_badge,
                bottomNavigationMenuView, false);
        if (itemCount > 0) {
            TextView itemView = badge.findViewById(R.id.text_view_notification_badge);
            itemView.setText(String.valueOf(itemCount));
            bottomNavigationItemView.addView(badge);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

}
