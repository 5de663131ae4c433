/*
 * Full-screen slideshow over the current theme's album items, with a page counter in the
 * activity's toolbar and menu actions to delete the shown item or move it to another theme.
 * onCreate takes the current theme from AppCacheSingleton and builds a theme store for the
 * profile's institution. onCreateView then builds the pager and the toolbar title, in that order.
 * Both the delete and the move flows go through removeImageFromCurrentTheme, which shrinks the
 * adapter's list, rewrites the cached selected container and saves the current theme. Moving then
 * adds the item to the target theme through saveIntoOtherTheme. Navigation is hidden while the
 * fragment is resumed and restored on stop.
 */
package dk.velberel.nemfoto.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.helpers.ThemeSaveHelper;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.Keys.SharedPreferenceKeys;
import dk.velberel.nemfoto.views.CustomInputDialog;
import dk.velberel.nemfoto.views.CustomMessageDialog;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.util.ArrayList;
import java.util.List;

public class GallerySlideshowFragment extends BaseFragment {
    private static final String TAG = "gallery_slideshow";

    private MediaPagerAdapter pagerAdapter;
    private ViewPager pager;
    private Toolbar toolbar;
    /**
     * Page to open first, set by init through newInstance before the view is built.
     */
    private int albumItemIndex;

    private ThemeSharedPreferenceHandler themeSharedPreferenceHandler;
    private ThemeModel currentTheme;
    private View mainView;
    /**
     * Navigation visibility restored in onStop; true unless newInstance was given false.
     */
    private boolean showNavigationOnBack = true;

    public GallerySlideshowFragment() {
        // Required empty public constructor
    }

    /**
     * showNavigationOnBack must not be null, because init unboxes it into a boolean field.
     */
    public static GallerySlideshowFragment newInstance(int index, Boolean showNavigationOnBack) {
        GallerySlideshowFragment fragment = new GallerySlideshowFragment();
        fragment.init(index, showNavigationOnBack);
        return fragment;
    }

    public static GallerySlideshowFragment newInstance(int index) {
        GallerySlideshowFragment fragment = new GallerySlideshowFragment();
        fragment.init(index, true);
        return fragment;
    }

    /**
     * Asks for a name. On OK, the shown item leaves the current theme and is saved into a new
     * ThemeModel built from the entered text and SharedPreferenceKeys.THEME_DRAFT. currentItem was
     * read by the caller before the removal shifts the list.
     */
    private void buildCreateNewThemeDialog(AlbumItem currentItem) {

        String infoLabelText = context.getResources().getString(R.string.events_name_event_message);
        String buttonText_Ok = context.getResources().getString(R.string.events_name_event_message_ok_button);
        String buttonText_Cancel = context.getResources().getString(R.string.events_name_event_message_cancel_button);

        CustomInputDialog newEventDialog = new CustomInputDialog(context, infoLabelText, "", "");
        newEventDialog.setPositiveButton(buttonText_Ok, (dialog, which) -> {

            removeImageFromCurrentTheme();

            ThemeModel draftTheme =  new ThemeModel(newEventDialog.getInputValue(),"",SharedPreferenceKeys.THEME_DRAFT,"");

            saveIntoOtherTheme(draftTheme, currentItem);

        });

        newEventDialog.setNegativeButton(buttonText_Cancel, (dialog, which) -> dialog.dismiss());
        newEventDialog.show();
    }

    /**
     * Builds a 1-based "position/total" title. For example, page index 2 of 5 gives "3/5". With
     * zero pages it gives "0/0" instead of "1/0".
     */
    private String getMediaCounter(int pageCount) {

        int itemIndex = pager.getCurrentItem() + 1;

        if (pageCount == 0)
            itemIndex = 0;

        return itemIndex + "/" + pageCount;
    }


    private void init(int index, Boolean showNavigationOnBack) {
        this.albumItemIndex = index;
        this.showNavigationOnBack = showNavigationOnBack;
    }

    /**
     * The toolbar belongs to the hosting activity, not to mainView. This must run after setupPager
     * so the counter reflects albumItemIndex.
     */
    private void initToolbar() {
        toolbar = context.findViewById(R.id.toolbar);
        toolbar.setTitle(getMediaCounter(currentTheme.getAssociatedAlbumItems().size()));
    }

    private void initViews() {
        pager = mainView.findViewById(R.id.view_pager_media);
    }

    private void setupPager() {
        // The adapter keeps the list returned by getAssociatedAlbumItems, so removals through the
        // adapter change that same list.
        pagerAdapter = new MediaPagerAdapter(context, currentTheme.getAssociatedAlbumItems());
        pager.setAdapter(pagerAdapter);
        // The listener is added after this call, so it does not set the first title; initToolbar
        // does that.
        pager.setCurrentItem(albumItemIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter comes from the adapter's list, which shrinks after each removal.
                toolbar.setTitle(getMediaCounter(pagerAdapter.getRemainingAlbumItems().size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Package-private entry point for both the delete and move flows. It removes the shown page,
     * refreshes the counter, then saves the current theme with the remaining items.
     */
    void removeImageFromCurrentTheme() {

        // The index is taken from the pager before removal, so it still points at the page the
        // user was viewing.
        pagerAdapter.removeCurrentItem(pager.getCurrentItem());
        List<AlbumItem> remainingAlbumItems = pagerAdapter.getRemainingAlbumItems();
        toolbar.setTitle(getMediaCounter(remainingAlbumItems.size()));

        // Get list container
        ReceiverListContainer container = AppCacheSingleton.getInstance().getSelectedListcontainer();
        // The cached container gets the already-shrunk list before the save, so the saved theme no
        // longer holds the item.
        container.setAlbumItems(remainingAlbumItems);

        // Save Theme

        ThemeSaveHelper.initSaveTheme(currentTheme, container, this.themeSharedPreferenceHandler, this.context);

    }

    /**
     * Adds currentItem to the given theme. It loads that theme's stored selection into a fresh
     * container, appends the item to both the container and the theme, caches a new draft theme,
     * then saves. It does nothing for a null theme.
     */
    private void saveIntoOtherTheme(ThemeModel draftTheme, AlbumItem currentItem) {

        if (draftTheme != null) {

            // A new container keeps the target theme's data apart from the cached selected
            // container used by removeImageFromCurrentTheme.
            ReceiverListContainer draftContainer = new ReceiverListContainer();
            // Load the theme's associated selection data into the container.
           ThemeSaveHelper.bindCurrentThemeWithAssociatedSelectedData(this.context, draftTheme.getThemeId(), draftContainer);

            // Add the media to selection list.
           draftContainer.getAlbumItems().add(currentItem);
           // The item is also added to the theme's own list, not only to the container passed to
           // the save.
           draftTheme.getAssociatedAlbumItems().add(currentItem);


            // Check if its a new theme, if so add to theme cache.
            if (draftTheme.getThemeId().equals(SharedPreferenceKeys.THEME_DRAFT)) {
                // Only a theme with the THEME_DRAFT id is appended to the cached theme list, which
                // later move dialogs read.
                AppCacheSingleton.getInstance().getThemes().add(draftTheme);
            }

            ThemeSaveHelper.initSaveTheme(draftTheme, draftContainer, this.themeSharedPreferenceHandler, this.context);

        }

    }


    /**
     * The item is removed only when the accept button is pressed; cancel just dismisses.
     */
    public void buildDeleteConfirmDialog() {
        String titleText = context.getString(R.string.eventCreator_alert_prompt_delete_title);
        String messageText = context.getString(R.string.eventCreator_alert_prompt_delete_message);
        String acceptText = context.getString(R.string.eventCreator_alert_prompt_delete_accept);
        String cancelText = context.getString(R.string.eventCreator_alert_prompt_delete_cancel);
        CustomMessageDialog confirmDialog = new CustomMessageDialog(context, titleText, messageText);
        confirmDialog.setPositiveButton(acceptText, (dialog, which) -> removeImageFromCurrentTheme());
        confirmDialog.setNegativeButton(cancelText, (dialog, which) -> dialog.dismiss());
        confirmDialog.show();
    }

    /**
     * Offers a create-new entry plus every other theme. The shown item is read before
     * removeImageFromCurrentTheme runs, otherwise the index would point at the next item once the
     * list shifts.
     */
    public void buildMoveToOtherThemeDialog() {
        List<ThemeModel> themeCache = AppCacheSingleton.getInstance().getThemes();
        String newAlbumText = "+ " + context.getString(R.string.events_btn_create_new_album_title);
        ArrayList<DialogItemModel> arrayListThemes = getDialogItemList(context, themeCache, newAlbumText);
        CustomMultipleChoiceDialog moveDialog = new CustomMultipleChoiceDialog(context);
        moveDialog.setCancelable(true);
        moveDialog.init(arrayListThemes, context.getString(R.string.mediaoverview_move_actionsheet_title));
        moveDialog.setListViewListener((parent, view, position, id) -> {
            DialogItemModel dialogItemModel = (DialogItemModel) parent.getItemAtPosition(position);
            if (dialogItemModel != null) {
                AlbumItem currentItem = pagerAdapter.getCurrentItem(pager.getCurrentItem());

                // The create-new entry has no identifier, so it is recognised by its label.
                if (dialogItemModel.getName().equals(newAlbumText)) {
                    buildCreateNewThemeDialog(currentItem);
                } else {
                    removeImageFromCurrentTheme();
                    saveIntoOtherTheme(ThemeSaveHelper.getThemeById(dialogItemModel.getIdentifier()), currentItem);
                }
                moveDialog.hide();
            }
        });
        moveDialog.show();
    }

    /**
     * Builds the move dialog's entries: the create-new entry first, then one entry per theme whose
     * id differs from the current theme's, each carrying that id as its identifier. For example,
     * themes A, B, C with B current give [create-new, A, C].
     */
    public ArrayList<DialogItemModel> getDialogItemList(Context context, List<ThemeModel> themeList, String createNewText) {

        ArrayList<DialogItemModel> dialogItemList = new ArrayList<>();
        DialogItemModel tmpDialogItemModelCreateNew = new DialogItemModel();
        tmpDialogItemModelCreateNew.setName(createNewText);
        tmpDialogItemModelCreateNew.setColorResource(context.getResources().getColor(R.color.azure_blue));
        dialogItemList.add(tmpDialogItemModelCreateNew);
        for (ThemeModel theme : themeList) {
            // Exclude the current theme
            if (!theme.getThemeId().equals(currentTheme.getThemeId())) {
                DialogItemModel tmpDialogItemModel = new DialogItemModel();
                tmpDialogItemModel.setName(theme.getTitle());
                tmpDialogItemModel.setColorResource(context.getResources().getColor(R.color.azure_blue));
                tmpDialogItemModel.setIdentifier(theme.getThemeId());
                dialogItemList.add(tmpDialogItemModel);
            }
        }

        return dialogItemList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The theme is read here and read again in onCreateView.
        currentTheme = AppCacheSingleton.getInstance().getCurrentTheme();
        // Setup the data repository
        String institutionID = String.valueOf(Profile.getInstance().getInstitutionId());
        // Theme storage is scoped to the profile's institution id, turned into a string.
        themeSharedPreferenceHandler = new ThemeSharedPreferenceHandler(context, institutionID);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gallery_slideshow, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Fetched again, so the pager is built from the theme the cache holds when the view is
        // created.
        currentTheme = AppCacheSingleton.getInstance().getCurrentTheme();
        mainView = inflater.inflate(R.layout.fragment_gallery_slideshow, container, false);

        // init views
        initViews();

        // setup the pager
        setupPager();

        // initializing the toolbar
        initToolbar();


        return mainView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_delete_album_item) {
            buildDeleteConfirmDialog();
        } else if (item.getItemId() == R.id.action_move_albumg_item_to_other_theme) {
            buildMoveToOtherThemeDialog();
        }

        // Returns true for every item, so any menu selection counts as handled here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Navigation stays hidden while the slideshow is on screen.
        activityCallback.setNavigationVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // On leaving, navigation returns to showNavigationOnBack and the shared activity toolbar
        // title is cleared.
        activityCallback.setNavigationVisibility(showNavigationOnBack);
        toolbar.setTitle("");
    }
}
