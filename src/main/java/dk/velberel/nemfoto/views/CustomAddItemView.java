/*
 * Compound list row that inflates its own layout and shows a title with either a single plus icon
 * or separate album, camera and sound icons. Children are looked up in onFinishInflate. init then
 * picks the icon set and writes the title, and callers attach their own handling through the three
 * getters.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.nemfoto.R;

public class CustomAddItemView extends RelativeLayout {

    public CustomAddItemView(Context context) {
        super(context);
        inflate(context, R.layout.fragment_custom_item_add, this);
    }

    public CustomAddItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_custom_item_add, this);
    }

    /**
     * These fields stay null until onFinishInflate assigns them, so init, updateTextWithSize and
     * the getters depend on it having run.
     */
    private TextView tvItemTitle;
    private ImageView ivItemAdd;
    private ImageView ivAddAlbumItem;
    private ImageView ivAddCameraItem;
    private ImageView ivAddSoundItem;
    private String titleName;

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        tvItemTitle = this.findViewById(R.id.textview_item_title);
        ivItemAdd = this.findViewById(R.id.imageview_item_add);
        ivAddAlbumItem = this.findViewById(R.id.imageview_item_add_album);
        ivAddCameraItem = this.findViewById(R.id.imageview_item_add_camera);
        ivAddSoundItem = this.findViewById(R.id.imageview_item_add_audio);
    }

    public void init(String titleName, int textSize, boolean withPlusPicture){
        this.titleName = titleName;
        // True hides the plus icon and shows the three action icons; false does the reverse, so
        // only one of the two sets is visible.
        if (withPlusPicture){
            ivItemAdd.setVisibility(View.GONE);
            ivAddCameraItem.setVisibility(View.VISIBLE);
            ivAddAlbumItem.setVisibility(View.VISIBLE);
            ivAddSoundItem.setVisibility(View.VISIBLE);
        } else {
            ivItemAdd.setVisibility(View.VISIBLE);
            ivAddCameraItem.setVisibility(View.GONE);
            ivAddAlbumItem.setVisibility(View.GONE);
            ivAddSoundItem.setVisibility(View.GONE);
        }
        updateTextWithSize(textSize);
    }

    public ImageView getAlbumView() {
        return this.ivAddAlbumItem;
    }

    public ImageView getCameraView() {
        return this.ivAddCameraItem;
    }

    public ImageView getSoundItem() {
        return this.ivAddSoundItem;
    }

    public void updateTextWithSize(int size){
        String text = titleName;
        // A count of 0 shows the bare title. Any other count, negative ones included, is appended
        // after a space, so Photos with 3 gives Photos 3. Before init, titleName is null and the
        // text starts with null.
        if (size != 0){
            text += " " + String.valueOf(size);
        }
        tvItemTitle.setText(text);
    }

}
