/*
 * Lets the user edit one stored theme: its title, description, show-on-info switch, attached media
 * (picked, camera or recorded audio) and chosen recipients, tags and children. Any change is saved
 * at once through ThemeSharedPreferenceHandler. The theme sits in AppCacheSingleton, and this
 * fragment's selectedListContainer is registered there, so picker and editor screens read and
 * change the same data; pickers report back through sticky EventBus events handled here. Create
 * the fragment with newInstance, because init puts the theme into the cache before onCreateView
 * reads it. Publishing first checks the children's photo authorisations. It then uploads each
 * media item as its own request, deletes the theme when every upload succeeds, and otherwise saves
 * only the failed items.
 */
package dk.velberel.nemfoto.theme.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.android.volley.NetworkResponse;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FragmentTransitionType;
import dk.velberel.nemfoto.PicturePublishType;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaCategoryType;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.api.Models.MissingPhotoAuth;
import dk.velberel.nemfoto.api.Models.NemPhotoUploadHolder;
import dk.velberel.nemfoto.api.Models.SendRecipientCheck;
import dk.velberel.nemfoto.api.NemPhotoUploadManager;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemListEvent;
import dk.velberel.nemfoto.contentreceivers.ReceiverListContainer;
import dk.velberel.nemfoto.contentreceivers.ReceiverUtils;
import dk.velberel.nemfoto.contentreceivers.recipients.RecipientFragment;
import dk.velberel.nemfoto.contentreceivers.tags.TagPickerFragment;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;
import dk.velberel.nemfoto.gallery.GallerySlideshowFragment;
import dk.velberel.nemfoto.gallery.VideoActivity;
import dk.velberel.nemfoto.imagefilters.ImageFilterFragment;
import dk.velberel.nemfoto.photosound.PhotoSoundFragment;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomMediaItemView;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomReceiverView;
import dk.velberel.nemfoto.theme.helpers.ThemeHelper;
import dk.velberel.nemfoto.theme.helpers.ThemeSaveHelper;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.utils.DialogUtils;
import dk.velberel.nemfoto.utils.FileUtils;
import dk.velberel.nemfoto.utils.MediaManager;
import dk.velberel.nemfoto.utils.MediaUtil;
import dk.velberel.nemfoto.utils.OutOfMemoryMediaHelper;
import dk.velberel.nemfoto.utils.PermissionsManager;
import dk.velberel.nemfoto.utils.Keys.SharedPreferenceKeys;
import dk.velberel.nemfoto.utils.ViewUtils;
import dk.velberel.nemfoto.views.CustomAddItemView;
import dk.velberel.nemfoto.views.CustomMessageDialog;
import dk.velberel.nemfoto.views.CustomMultipleChoiceDialog;
import dk.velberel.nemfoto.views.CustomToggleItemView;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
public class ThemeItemDetailsFragment extends BaseFragment {
    /**
     * The theme taken from AppCacheSingleton in initVariables. getThemeWithAllCurrentData writes
     * the form values into this object and returns it, so the theme this fragment puts back into
     * the cache is this same object.
     */
    private ThemeModel currentTheme;
    /**
     * Key under which the theme's selections are stored and removed. A theme still keyed by
     * SharedPreferenceKeys.THEME_DRAFT gets a random UUID the first time
     * getThemeWithAllCurrentData runs, and all later saves and deletes use that new key.
     */
    private String themeId;
    /**
     * Media shown in the media row and uploaded on publish. It is read from the selected
     * container, read again after each append, and replaced by the failed items after a partial
     * upload.
     */
    private List<AlbumItem> albumItems;
    private EditText etName, etDescription;
    private LinearLayout albumContainerLayout;
    private FlexboxLayout recipientContainerLayout, childrenContainerLayout;
    private FlexboxLayout tagContainerLayout;
    private CustomAddItemView mediaView, recipientsView, tagsView, childrenView;
    private CustomToggleItemView showOnInfoView;
    private View mainView;
    private Resources resources;
    /**
     * Static, but set again in each onCreate. It colours children who lack a photo authorisation,
     * both on their chips and in their stored ReceiverItem color; resetDataStatusToDefault clears
     * it back to 0.
     */
    private static int UNAUTHORISED_COLOR;
    private String TAG_DOCUMENTATION_THEME = "DOCUMENTATION_THEME";
    /**
     * When true, the first onCreateView loads the stored selections for themeId into
     * selectedListContainer, then sets it back to false so that a later view recreation does not
     * load them again.
     */
    private boolean fromExistingTheme;
    /**
     * One container per fragment instance. initVariables registers it in AppCacheSingleton, so
     * pickers, event handlers and appendReceiverItemsToContainerView that go through the cache all
     * reach these selections.
     */
    private final ReceiverListContainer selectedListContainer = new ReceiverListContainer();
    private ThemeSharedPreferenceHandler themeSharedPreferenceHandler;
    /**
     * Set by initDeleteTheme so that onDestroy does not call handleSave, which would add the
     * removed theme back to the preference list and store its content again.
     */
    private boolean isDeleted = false;

    /**
     * Registered only on API 33 and later, and launched only behind the same version check, so it
     * stays null on older devices.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia = null;

    /**
     * Path of the empty .wav file made before the recorder starts. onActivityResult uses it for
     * request code 699 and then sets it to null, so one recording result adds one item.
     */
    private String pathForAudioRecording;

    /**
     * Called only from newInstance before the fragment is attached. The theme is kept in
     * AppCacheSingleton rather than in a field, and initVariables reads it back from there in
     * onCreateView.
     */
    private void init(final ThemeModel themeModel, boolean fromExistingTheme) {
        AppCacheSingleton.getInstance().setCurrentTheme(themeModel);
        this.fromExistingTheme = fromExistingTheme;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = this.context.getResources();
        // Needs the attached context, so it is resolved here rather than in a static initializer.
        UNAUTHORISED_COLOR = ContextCompat.getColor(context, R.color.real_red);
        // The preference handler is built with the profile's institution id as text, for example
        // 42 becomes "42".
        String institutionId = String.valueOf(Profile.getInstance().getInstitutionId());
        themeSharedPreferenceHandler = new ThemeSharedPreferenceHandler(context, institutionId);

        // Makes the host call onCreateOptionsMenu, which adds the send and delete actions handled
        // in onOptionsItemSelected.
        setHasOptionsMenu(true);
        // A fragment the system recreates starts with an empty container, so it binds the stored
        // theme again; every change was saved, and onPause left the theme in the cache.
        if (savedInstanceState != null) fromExistingTheme = true;
        // registerForActivityResult must run before the fragment is created, so the picker
        // launcher is set up here and not in the click listener. The maximum number of picked
        // items is the platform limit.
        if (Build.VERSION.SDK_INT >= 33) {
            pickMultipleMedia =
                    registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(MediaStore.getPickImagesMaxLimit()), uris -> {
                        // The picker returns an empty list when the user cancels, and then nothing
                        // changes. Otherwise the new items are appended to the shared container,
                        // the whole media row is cleared and rebuilt from albumItems, and the
                        // theme is saved.
                        if (!uris.isEmpty()) {
                            List<AlbumItem> items = MediaManager.Companion.convertSelectedMediaToAlbumItem(uris, context);
                            AppCacheSingleton.getInstance().getSelectedListcontainer().appendAlbumItems(items);
                            albumItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getAlbumItems();
                            albumContainerLayout.removeAllViews();

                            appendMediaItemsToContainerView();
                            handleSave();
                        }
                    });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_theme_item_create, container, false);
        initToolbar();
        initVariables();
        // Stored data must be bound before initViews, because initViews takes its header counts
        // from selectedListContainer.
        if (fromExistingTheme) {
            ThemeSaveHelper.bindCurrentThemeWithAssociatedSelectedData(context, themeId, selectedListContainer);
            fromExistingTheme = false;
        }

        initViews();
        etName.setText(currentTheme.getTitle());
        etDescription.setText(currentTheme.getDescription());
        showOnInfoView.setSwitchChecked(currentTheme.isShowOnInfo());
        // Registering delivers any sticky AlbumItemEvent or ReceiverItemListEvent at once, and
        // those handlers call handleSave, which reads etName, etDescription and showOnInfoView. So
        // registration must come after initViews and after those views are filled.
        EventBus.getDefault().register(this);

        // Listeners are attached after every field is filled, so the setText calls above and in
        // setupViewValues do not reach the TextWatchers and start extra saves.
        setupViewValues();

        setupEventListeners();

        return mainView;
    }


    /**
     * The toolbar belongs to the host activity, found through context, which must be an
     * AppCompatActivity for the cast to work. The back icon runs the activity's normal back
     * handling.
     */
    private void initToolbar() {
        Toolbar toolbar = context.findViewById(R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.events_tabbar_item_title));
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(view -> {
            navigateBack(view);
        });
    }

    void navigateBack(View view) {
        context.onBackPressed();
    }

    /**
     * The container is registered in the cache before anything reads getSelectedListcontainer, so
     * that call returns this fragment's container here and in the event handlers.
     */
    private void initVariables() {
        AppCacheSingleton.getInstance().setSelectedListcontainer(selectedListContainer);
        currentTheme = AppCacheSingleton.getInstance().getCurrentTheme();
        themeId = currentTheme.getThemeId();
        albumItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getAlbumItems();
    }

    private void initViews() {
        albumContainerLayout = mainView.findViewById(R.id.linearlayout_theme_media_container);
        recipientContainerLayout = mainView.findViewById(R.id.linearlayout_theme_recipient_container);
        tagContainerLayout = mainView.findViewById(R.id.linearlayout_theme_tags_container);
        childrenContainerLayout = mainView.findViewById(R.id.linearlayout_theme_children_container);

        etName = mainView.findViewById(R.id.edittext_theme_name);
        etDescription = mainView.findViewById(R.id.edittext_theme_description);
        // Padding for an empty receiver row. appendReceiverItemsToContainerView lowers it to 5
        // once chips are present, and handleReceiverDialogItem puts 40 back when the last chip is
        // removed.
        int padding = 40;

        ViewUtils.setPadding(childrenContainerLayout, padding, context);
        ViewUtils.setPadding(recipientContainerLayout, padding, context);
        ViewUtils.setPadding(tagContainerLayout, padding, context);
        mediaView = mainView.findViewById(R.id.customadditemview_theme_images_and_videos);
        mediaView.init(context.getString(R.string.themeCreator_media_cell_headline), albumItems.size(), true);

        recipientsView = mainView.findViewById(R.id.customadditemview_theme_recipients);
        recipientsView.init(context.getString(R.string.eventCreator_recipient_headline), selectedListContainer.getRecieverItems(ReceiverType.Recipient).size(), false);

        // A global tag theme shows its own title as one more tag chip, so the header counts it.
        // For example, 2 chosen tags show as 3.
        int tagCount = selectedListContainer.getRecieverItems(ReceiverType.Tag).size();
        if (currentTheme.isGlobalTagTheme()) {
            tagCount++;
        }
        tagsView = mainView.findViewById(R.id.customadditemview_theme_tags);
        tagsView.init(context.getString(R.string.eventCreator_tags_headline), tagCount, false);


        childrenView = mainView.findViewById(R.id.customadditemview_theme_children);
        childrenView.init(context.getString(R.string.eventCreator_children_headline), selectedListContainer.getRecieverItems(ReceiverType.Children).size(), false);

        showOnInfoView = mainView.findViewById(R.id.customatoggleitem_show_on_info);
        // Puts the name string into the placeholder of the question text before the toggle shows
        // it.
        String showOnInfoText = String.format(context.getString(R.string.theme_question_cell_shouldshowoninfoscreen), context.getString(R.string.entrenet_info_name));
        showOnInfoView.init(showOnInfoText);
        // Flipping the switch saves the whole theme at once through handleSave.
        showOnInfoView.setOnSwitchListener((buttonView, isChecked) -> switchChangeAction());

    }

    private void setupViewValues() {
        String title = currentTheme.getTitle();
        String description = currentTheme.getDescription();
        boolean showOnInfo = currentTheme.isShowOnInfo();

        etName.setText(title);
        // For a global tag theme the name field is shown in blue and disabled. The same title is
        // also drawn as the gray tag chip in the tag row.
        if (currentTheme.isGlobalTagTheme()) {
            etName.setTextColor(context.getResources().getColor(R.color.primary_blue));
            etName.setEnabled(false);
        }
        etDescription.setText(description);
        showOnInfoView.setSwitchChecked(showOnInfo);

        // Adds rows without clearing the containers first, so it is only called once for each
        // newly inflated view.
        appendViewChildren();
    }

    /**
     * Every edit to the name or description calls handleSave from afterTextChanged. That means one
     * full save, list entry plus content, for each keystroke.
     */
    private void setupEventListeners() {
        setupMediaViewListeners();
        recipientsView.setOnClickListener(view -> {
            showRecipientPicker(view);
        });
        tagsView.setOnClickListener(view -> {
            showTagPicker(view);
        });
        childrenView.setOnClickListener(view -> {
            showChildrenPicker(view);
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handleSave();
            }
        });

        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                handleSave();
            }
        });

    }

    /**
     * Album, camera and sound are three parts of the media header view. Each gets its own listener
     * here.
     */
    private void setupMediaViewListeners() {
        View albumItem = this.mediaView.getAlbumView();
        View cameraItem = this.mediaView.getCameraView();
        View soundItem = this.mediaView.getSoundItem();

        albumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 33 and later the system photo picker is used and no permission is needed.
                // Older versions open the in-app AlbumFragment, but only after storage permission
                // has been granted.
                if (Build.VERSION.SDK_INT >= 33) {
                    pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                            .build());
                } else {
                    // When permission is missing, hasStoragePermission asks for it and returns
                    // false. Nothing opens, so the user has to tap again after granting it.
                    if (hasStoragePermission()) {

                        AlbumFragment galleryFragment = AlbumFragment.newInstance(false, PicturePublishType.Theme);

                        if (context != null) {
                            activityCallback.switchFragment(galleryFragment, false);
                        }
                    }
                }
            }
        });

        cameraItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.startCameraFragment();
            }
        });

        soundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonActionAddSoundToTheme();
            }
        });
    }


    /**
     * Opens the action sheet for one media item. The item's view, this fragment's albumItems list
     * and the media row go with it, so a delete can remove from both the list and the row.
     */
    public void showMediaItemOptions(final ThemeCustomMediaItemView view, final AlbumItem item, View actionView) {
        buildAlbumMultipleChoiceDialog(albumContainerLayout, view, albumItems, item);
    }

    /**
     * The actions depend on the item's category type. When that type is null, the photosound flag
     * is checked first and then the MediaType. An item that matches none of these, such as a null
     * category with MediaType AUDIO, gets an empty choice list.
     */
    private void buildAlbumMultipleChoiceDialog(final LinearLayout parentConainter, final ThemeCustomMediaItemView view, final List<AlbumItem> albumItemsReference, final AlbumItem itemReference) {

        String[] choiceArray = new String[0];
        if (itemReference.getMediaCategoryType() != null) {

            switch (itemReference.getMediaCategoryType()) {
                case Image:
                    choiceArray = getResources().getStringArray(R.array.album_dialog_choices_photo);
                    break;
                case Video:
                    choiceArray = getResources().getStringArray(R.array.album_dialog_choices_video);
                    break;
                case PhotoSound:
                    choiceArray = getResources().getStringArray(R.array.album_dialog_choices_photosound);
                    break;
                case Audio:
                    choiceArray = getResources().getStringArray(R.array.album_dialog_choices_audio);
                    break;
                default:
                    break;
            }
        } else {
            if (itemReference.isPhotoSound()) {
                choiceArray = getResources().getStringArray(R.array.album_dialog_choices_photosound);
            } else if (itemReference.getMediaType() == MediaType.PICTURE) {
                choiceArray = getResources().getStringArray(R.array.album_dialog_choices_photo);
            } else if (itemReference.getMediaType() == MediaType.VIDEO) {
                choiceArray = getResources().getStringArray(R.array.album_dialog_choices_video);
            }
        }
        ArrayList<DialogItemModel> dialogItemModels = DialogUtils.getDialogItemList(this.context, choiceArray);

        final CustomMultipleChoiceDialog multipleChoiceDialog = new CustomMultipleChoiceDialog(context);
        multipleChoiceDialog.init(dialogItemModels, context.getString(R.string.eventCreator_actionsheet_title_image_touched));
        multipleChoiceDialog.setListViewListener((parent, containingView, position, id) ->
                handleAlbumDialogItem(parentConainter, view, albumItemsReference, itemReference, multipleChoiceDialog, parent, containingView, position, id));
        multipleChoiceDialog.show();
    }

    /**
     * Checks RECORD_AUDIO and, when it is missing, asks for it and returns false. The photosound
     * action then does nothing until the user picks it again after granting.
     */
    private boolean hasPhotoSoundPermission() {
        PermissionsManager pm = new PermissionsManager(context, PermissionsManager.RequestType.PhotoSound);


        boolean result = pm.hasPermission(Manifest.permission.RECORD_AUDIO);
        if (!result) {
            pm.requestPermissions();
        }

        return result;
    }

    /**
     * Uses the local getDialogItemList, which colours the delete choice red. The title is filled
     * with the receiver's name, and the chosen action goes to handleReceiverDialogItem with the
     * chip view and its list.
     */
    private void buildReceiverMultipleChoiceDialog(final FlexboxLayout parentConainter, final ThemeCustomReceiverView view, final List<ReceiverItem> receiverItemsReference, final ReceiverItem itemReference) {
        String[] choiceArray = resources.getStringArray(R.array.receiver_dialog_choices);
        ArrayList<DialogItemModel> dialogItems = getDialogItemList(choiceArray);

        final CustomMultipleChoiceDialog multipleChoiceDialog = new CustomMultipleChoiceDialog(context);
        multipleChoiceDialog.init(dialogItems, String.format(this.resources.getString(R.string.eventCreator_actionsheet_title_subject_touched), itemReference.getName()));
        multipleChoiceDialog.setListViewListener((parent, containingView, position, id) ->
                handleReceiverDialogItem(parentConainter, view, receiverItemsReference, itemReference, multipleChoiceDialog, parent, containingView, position, id));
        multipleChoiceDialog.show();
    }

    /**
     * Copies the current name, description, switch state and media into currentTheme and returns
     * that object. The size string is worked out from albumItems by ThemeSaveHelper. Because
     * onPause also calls this, a draft gets its UUID even if nothing was edited.
     */
    private ThemeModel getThemeWithAllCurrentData() {
        if (themeId.equals(SharedPreferenceKeys.THEME_DRAFT)) {
            themeId = UUID.randomUUID().toString(); // A draft gets a real theme ID before it is saved
        }
        String title = etName.getText().toString();
        String size = ThemeSaveHelper.getThemeImageSize(albumItems, context);
        String desc = etDescription.getText().toString();
        boolean showOnInfo = showOnInfoView.isSwitchChecked();
        currentTheme.setThemeId(themeId);
        currentTheme.setTitle(title);
        currentTheme.setDescription(desc);
        currentTheme.setSize(size);
        currentTheme.setShowOnInfo(showOnInfo);
        currentTheme.setAssociatedAlbumItems(albumItems);
        return currentTheme;
    }

    /**
     * The theme must be rebuilt before either write, since getThemeWithAllCurrentData may swap a
     * draft key for a new UUID. Both writes then use that same key: the list entry and the
     * selections.
     */
    private void handleSave() {
        ThemeModel updatedTheme = getThemeWithAllCurrentData();
        themeSharedPreferenceHandler.addOrUpdateThemeInPreferenceList(updatedTheme);
        themeSharedPreferenceHandler.saveThemeContent(selectedListContainer, themeId);
    }

    /**
     * Rows are filled in this order: media, tags, recipients, children. Each call only adds views.
     */
    private void appendViewChildren() {
        appendMediaItemsToContainerView();
        appendReceiverItemsToContainerView(tagContainerLayout, ReceiverType.Tag);
        appendReceiverItemsToContainerView(recipientContainerLayout, ReceiverType.Recipient);
        appendReceiverItemsToContainerView(childrenContainerLayout, ReceiverType.Children);
    }

    /**
     * Adds one view per item and never clears first. Callers that rebuild the row call
     * removeAllViews before this, or else every item would show twice. Each view's click opens the
     * action sheet for that item.
     */
    private void appendMediaItemsToContainerView() {
        for (final AlbumItem item : albumItems) {
            ThemeCustomMediaItemView mediaItemView = new ThemeCustomMediaItemView(context);
            mediaItemView.init(item);
            albumContainerLayout.addView(mediaItemView);
            mediaItemView.clickImage(view -> {
                showMediaItemOptions(mediaItemView, item, view);
            });
        }
    }

    /**
     * Deletes each item's media file on disk by its path. Used when the theme is deleted.
     */
    private void handleThemeFileCleanup(List<AlbumItem> items) {
        for (AlbumItem item : items) {
            FileUtils.deleteFileByUrl(item.getPathForMedia(context));
        }
    }

    /**
     * Header counts are refreshed because a picker may have changed the selections while another
     * screen was on top. The switch is set again from the stored theme.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViewItemDisplaySize();

        boolean showOnInfo = currentTheme.isShowOnInfo();
        showOnInfoView.setSwitchChecked(showOnInfo);

        activityCallback.setStatusBarVisibility(true);
    }

    /**
     * Writes the form values into the cached theme before the screen is left, so editors and a
     * recreated fragment read what is on screen now.
     */
    @Override
    public void onPause() {
        AppCacheSingleton.getInstance().setCurrentTheme(getThemeWithAllCurrentData());
        super.onPause();
    }

    /**
     * Saves on the way out, except after initDeleteTheme, which set isDeleted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isDeleted) handleSave();
    }

    /**
     * Sticky, so media posted while another screen was on top arrives as soon as onCreateView
     * registers, which happens before the rows are built. Removing the sticky event stops the next
     * registration from appending the same items again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraAlbumItemEvent(final AlbumItemEvent event) {
        selectedListContainer.appendAlbumItems(event.getAlbumItems());
        EventBus.getDefault().removeStickyEvent(event);
        handleSave();
    }

    /**
     * Replaces the whole list for the event's receiver type instead of appending to it, so the
     * picker's final selection becomes the stored one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiverItemEvent(final ReceiverItemListEvent event) {
        AppCacheSingleton.getInstance().getSelectedListcontainer().setRecieverItems(event.getType(), event.getReceiverItems());
        EventBus.getDefault().removeStickyEvent(event);
        handleSave();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Registration happens in onCreateView, so events posted after this stay sticky until the
        // next view registers.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Uses the same counting as initViews, including the extra tag for a global tag theme, so the
     * headers match after changes.
     */
    public void updateViewItemDisplaySize() {
        recipientsView.updateTextWithSize(selectedListContainer.getRecieverItems(ReceiverType.Recipient).size());
        mediaView.updateTextWithSize(albumItems.size());

        int tagCount = selectedListContainer.getRecieverItems(ReceiverType.Tag).size();
        if (currentTheme.isGlobalTagTheme()) {
            tagCount++;
        }
        tagsView.updateTextWithSize(tagCount);
        childrenView.updateTextWithSize(selectedListContainer.getRecieverItems(ReceiverType.Children).size());
    }

    /**
     * Use this factory: it calls init, which puts the model into AppCacheSingleton, where
     * initVariables will later look for it.
     */
    public static ThemeItemDetailsFragment newInstance(ThemeModel model, boolean fromExistingTheme) {
        ThemeItemDetailsFragment fragment = new ThemeItemDetailsFragment();
        fragment.init(model, fromExistingTheme);
        return fragment;
    }

    /**
     * Gets the list through the cache, which after initVariables is this fragment's container.
     * Each real chip is tagged with its objectId so handleUnauthorisedResponse can find children
     * chips by id. A color of 0 keeps the default background, while a stored mark such as
     * UNAUTHORISED_COLOR is drawn again.
     */
    private void appendReceiverItemsToContainerView(final FlexboxLayout parentView, final ReceiverType type) {

        List<ReceiverItem> items = AppCacheSingleton.getInstance().getSelectedListcontainer().getRecieverItems(type);

        if (items.size() != 0) {
            ViewUtils.setPadding(parentView, 5, context);
        }

        if (currentTheme.isGlobalTagTheme() && type.equals(ReceiverType.Tag)) {
            // Injecting the theme title as a gray tag
            ThemeCustomReceiverView customGlobalTagReceiverItemView = new ThemeCustomReceiverView(context);
            // The title chip has no tag and no click listener, so it can't be found by id or
            // removed from the sheet.
            customGlobalTagReceiverItemView.init(currentTheme.getTitle());
            customGlobalTagReceiverItemView.setBackgroundColor(getResources().getColor(R.color.html_gray));

            parentView.addView(customGlobalTagReceiverItemView);
            ViewUtils.setPadding(parentView, 5, context);
        }

        for (final ReceiverItem item : items) {
            ThemeCustomReceiverView customReceiverItemView = new ThemeCustomReceiverView(context);
            customReceiverItemView.init(item.getName());
            customReceiverItemView.setTag(item.getObjectId());
            if (item.getColor() != 0) {
                customReceiverItemView.setBackgroundColor(item.getColor());
            }

            parentView.addView(customReceiverItemView);

            // The listener holds the container's own list, so a delete from the sheet also removes
            // the item from the stored selection.
            final List<ReceiverItem> finalReceiverItems = items;
            customReceiverItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buildReceiverMultipleChoiceDialog(parentView, customReceiverItemView, finalReceiverItems, item);
                }
            });
        }
    }

    /**
     * Called before the final save, so no children are stored with the unauthorised mark.
     */
    private void resetDataStatusToDefault() {
        // Resetting the unauthorised marking of the children
        for (ReceiverItem item : selectedListContainer.getRecieverItems(ReceiverType.Children)) {
            item.setColor(0);
        }
    }

    private void switchChangeAction() {
        handleSave();
    }

    /**
     * The result is forced to true on API 33 and later, so no request is made there. On older
     * versions a missing permission is requested and false is returned.
     */
    private boolean hasStoragePermission() {
        PermissionsManager pm = new PermissionsManager(context, PermissionsManager.RequestType.Gallery);
        boolean hasPermission = pm.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= 33) {
            hasPermission = true;
        }

        if (!hasPermission) {
            pm.requestPermissions();
        }

        return hasPermission;
    }

    /**
     * The toast tells the user, and both the visible chips and the stored items are marked. Ids
     * are compared as text, for example objectId 17 matches "17". Because the mark is kept in the
     * item's color, it is drawn again when the rows are rebuilt. Publishing does not go ahead.
     */
    private void handleUnauthorisedResponse(MissingPhotoAuth[] auths) {
        Toast.makeText(context, context.getString(R.string.themeCreator_upload_auth_failed), Toast.LENGTH_LONG).show();
        ArrayList<String> ids = ThemeHelper.getUserIds(auths);
        for (View view : ViewUtils.getViewsByTags(childrenContainerLayout, ids)) {
            ThemeCustomReceiverView receiverView = (ThemeCustomReceiverView) view;
            receiverView.setBackgroundColor(UNAUTHORISED_COLOR);
        }
        // Marking the unauthorised children in the selected data
        List<ReceiverItem> items = selectedListContainer.getRecieverItems(ReceiverType.Children);
        for (String id : ids) {
            for (ReceiverItem item : items) {
                if (String.valueOf(item.getObjectId()).equals(id)) {
                    item.setColor(UNAUTHORISED_COLOR);
                }
            }
        }
    }

    /**
     * Sends one multipart request per media item, and each request carries the full theme data.
     * The counter is a one-element array so the callbacks can change it. Each response, good or
     * failed, removes its item from albumItems, so an empty list means the last response is in.
     * For example, with 3 items and 1 failure, the theme is saved with that one item and the
     * screen closes.
     */
    private void handleThemePublish(boolean isDraft) {
        String description = etDescription.getText().toString();
        String title = etName.getText().toString();
        boolean showOnInfo = showOnInfoView.isSwitchChecked();
        final List<AlbumItem> albumItemsToKeep = new ArrayList<>();
        final TagModel globalTag = currentTheme.getAssosiatedGlobalTag();

        // Counts responses starting at 1. With 3 items, the first response shows progress for 1 of
        // 3.
        final int[] currentNumber = {1};
        final int size = albumItems.size();

        for (final AlbumItem albumItem : albumItems) {
            NemPhotoUploadManager util = new NemPhotoUploadManager();
            NemPhotoUploadHolder multipartObject = util.getThemeMultipartDtm(albumItem, isDraft, description, title, selectedListContainer, showOnInfo, globalTag, context);
            // The cache keeps the holder of the latest request that was built.
            AppCacheSingleton.getInstance().themePhotoUploadHolder = multipartObject;

            VolleyFeedHandles feedHandles = new VolleyFeedHandles(context);

            feedHandles.postMultipartMedia(multipartObject, new NetworkListener<NetworkResponse>() {
                @Override
                public void acceptResponse(NetworkResponse object) {
                    String progressMessage = String.format(context.getString(R.string.eventcreator_upload_progress), currentNumber[0], size);
                    activityCallback.setProgressVisibility(progressMessage, true, mainView);
                    currentNumber[0]++;
                    // A media file is deleted once its upload succeeds, so only the files of
                    // failed items remain on disk.
                    FileUtils.deleteFileByUrl(albumItem.getPathForMedia(context));

                    albumItems.remove(albumItem);
                    if (albumItems.isEmpty()) {
                        // With no failures the local theme is removed (files, stored content, list
                        // entry) and the screen closes.
                        if (albumItemsToKeep.size() == 0) {
                            initDeleteTheme();
                            Toast.makeText(context, context.getString(R.string.eventCreator_event_upload_succeeded), Toast.LENGTH_SHORT).show();
                            activityCallback.removeLastFragment();
                            activityCallback.setProgressVisibility("", false, mainView);
                        } else {
                            logThemeTag();

                            if (OutOfMemoryMediaHelper.wasOutOfMemoryException) {
                                Toast.makeText(context, context.getString(R.string.eventCreator_error_event_upload_failed_out_of_memory), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.eventCreator_error_event_upload_failed), Toast.LENGTH_SHORT).show();
                            }

                            // The out-of-memory flag is static, so it is reset here to stop it
                            // from changing the message of the next upload.
                            OutOfMemoryMediaHelper.wasOutOfMemoryException = false;
                            albumItems = albumItemsToKeep;
                            selectedListContainer.setAlbumItems(albumItems);
                            handleSaveThemeWithCloseAndCleanup();
                            activityCallback.setProgressVisibility("", false, mainView);

                        }
                    }
                }

                @Override
                public void onError(String message, int statusCode) {
                    logThemeTag();

                    NemPhotoUploadHolder multipartObject = AppCacheSingleton.getInstance().themePhotoUploadHolder;

                    String progressMessage = String.format(context.getString(R.string.eventcreator_upload_progress), currentNumber[0], size);
                    activityCallback.setProgressVisibility(progressMessage, true, mainView);
                    currentNumber[0]++;
                    albumItemsToKeep.add(albumItem);
                    albumItems.remove(albumItem);

                    if (albumItems.isEmpty()) {
                        if (OutOfMemoryMediaHelper.wasOutOfMemoryException) {
                            Toast.makeText(context, context.getString(R.string.eventCreator_error_event_upload_failed_out_of_memory), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.eventCreator_error_event_upload_failed), Toast.LENGTH_SHORT).show();
                        }
                        OutOfMemoryMediaHelper.wasOutOfMemoryException = false;
                        albumItems = albumItemsToKeep;
                        selectedListContainer.setAlbumItems(albumItems);
                        handleSaveThemeWithCloseAndCleanup();
                        activityCallback.setProgressVisibility("", false, mainView);
                    }
                }
            });
        }
    }


    /**
     * Sends the chosen recipients and children as strings for an authorisation check. An empty
     * answer means nobody is missing one, and the upload starts while the progress view stays up.
     * Any other answer hides progress and marks the children. A network error hides progress and
     * shows a toast.
     */
    private void tryToPublishTheme(final boolean isDraft) {
        // Check the photo authorisations of the selected receivers before publishing.
        SendRecipientCheck sendRecipientCheck = new SendRecipientCheck();
        sendRecipientCheck.RecipientList = ReceiverUtils.getReceiversAsString(ReceiverType.Recipient, selectedListContainer);
        sendRecipientCheck.ChildrenList = ReceiverUtils.getReceiversAsString(ReceiverType.Children, selectedListContainer);
        activityCallback.setProgressVisibility(resources.getString(R.string.albumcreator_check_photo_authorities), true, mainView);

        new VolleyFeedHandles(context).postChildAuthorityValidation(sendRecipientCheck, new NetworkListener<MissingPhotoAuth[]>() {
            @Override
            public void acceptResponse(MissingPhotoAuth[] object) {
                if (object.length == 0) {
                    handleThemePublish(isDraft);
                } else {
                    activityCallback.setProgressVisibility("", false, mainView);
                    handleUnauthorisedResponse(object);
                }
            }

            @Override
            public void onError(String message, int statusCode) {
                activityCallback.setProgressVisibility("", false, mainView);
                Toast.makeText(context, context.getString(R.string.generic_error_title_with_error_code), Toast.LENGTH_SHORT).show();
                logThemeTag();
            }
        });
    }

    /**
     * For the employee-only choice (isDraft) at least one media item is needed. Publishing to all
     * also needs at least one recipient. For example, 2 items and 0 recipients fail when
     * publishing to all but pass for employee-only.
     */
    private boolean themeHasValidItems(boolean isDraft) {
        boolean salvagable = true;
        if (isDraft) {
            if (albumItems.size() == 0) {
                Toast.makeText(context, context.getString(R.string.albumcreator_error_input_validation_message_employeenet), Toast.LENGTH_SHORT).show();
                salvagable = false;
            }
        } else {
            int recipientCount = selectedListContainer.getRecieverItems(ReceiverType.Recipient).size();
            if (albumItems.size() == 0 || recipientCount == 0) {
                Toast.makeText(context, context.getString(R.string.albumcreator_error_input_validation_message_publish), Toast.LENGTH_SHORT).show();
                salvagable = false;
            }
        }
        return salvagable;
    }

    // Multi choice dialog
    private void buildPublishMultipleChoiceDialog() {
        String[] choiceArray = new String[]{context.getString(R.string.albumcreator_actionsheet_choice_publish_to_all), String.format(context.getString(R.string.albumcreator_actionsheet_choice_publish_to_employee), context.getString(R.string.client_name_for_employee_admin))};
        ArrayList<DialogItemModel> dialogItems = getDialogItemList(choiceArray);

        final CustomMultipleChoiceDialog multipleChoiceDialog = new CustomMultipleChoiceDialog(context);
        multipleChoiceDialog.init(dialogItems, resources.getString(R.string.albumcreator_actionsheet_title_publish_to));
        multipleChoiceDialog.setListViewListener((parent, view, position, id) -> {
            DialogItemModel item = (DialogItemModel) parent.getItemAtPosition(position);
            boolean isDraft = false;
            if (item != null) {
                isDraft = item.getName().equals(choiceArray[1]);
                final boolean draft = item.getName().equals(choiceArray[0]);
            }
            if (themeHasValidItems(isDraft)) {
                tryToPublishTheme(isDraft);
            }
            multipleChoiceDialog.dismiss();
        });
        multipleChoiceDialog.show();
    }

    /**
     * Confirming deletes the theme and closes the screen. Cancelling only closes the dialog.
     */
    private void buildDeleteConfirmDialog() {
        final String title = resources.getString(R.string.eventCreator_alert_prompt_delete_title);
        final String message = resources.getString(R.string.eventCreator_alert_prompt_delete_message);
        final String confirmed = resources.getString(R.string.eventCreator_alert_prompt_delete_accept);
        final String cancelled = resources.getString(R.string.eventCreator_alert_prompt_delete_cancel);

        AlertDialog.Builder builder = new CustomMessageDialog(context, title, message);
        builder.setPositiveButton(confirmed, (dialog, which) -> deleteThemeConfirmed(dialog, which));

        builder.setNegativeButton(cancelled, (dialog, which) -> {
            closeDialog(dialog, which);
        });

        builder.show();
    }

    // Multi choice dialog
    private ArrayList<DialogItemModel> getDialogItemList(String[] arrayReference) {
        ArrayList<DialogItemModel> dialogItemModels = new ArrayList<>();

        for (String choice : arrayReference) {
            DialogItemModel dialogItemModel = new DialogItemModel();
            dialogItemModel.setName(choice);
            if (choice.equals(resources.getString(R.string.eventCreator_action_button_cell_delete))) {
                dialogItemModel.setColorResource(getResources().getColor(R.color.real_red));
            } else {
                dialogItemModel.setColorResource(getResources().getColor(R.color.azure_blue));
            }
            dialogItemModels.add(dialogItemModel);
        }
        return dialogItemModels;
    }


    void showRecipientPicker(View iv) {

        // The recipient picker gets null as its second argument, while the children picker gets
        // albumItems.
        RecipientFragment recipientsPickerFragment = RecipientFragment.newInstance(ReceiverType.Recipient, null);

        if (context != null) {
            activityCallback.switchFragment(recipientsPickerFragment, false);
        }
    }

    void showTagPicker(View iv) {
        // Passes the id of the theme's global tag when there is one, and an empty string
        // otherwise.
        String tagId = currentTheme.isGlobalTagTheme() ? String.valueOf(currentTheme.getAssosiatedGlobalTag().getId()) : "";

        TagPickerFragment tagPickerFragment = TagPickerFragment.newInstance(tagId);

        if (context != null) {
            activityCallback.switchFragment(tagPickerFragment, false);
        }
    }

    void showChildrenPicker(View iv) {
        RecipientFragment recipientsPickerFragment = RecipientFragment.newInstance(ReceiverType.Children, albumItems);

        if (context != null) {
            activityCallback.switchFragment(recipientsPickerFragment, false);
        }
    }

    /**
     * Creates an empty .wav with a random UUID name in the app's external "audio" folder, stores
     * its path, then starts the recorder for that file with request code 699. If the file can't be
     * created, nothing is recorded. The storage check follows the same version rule as
     * hasStoragePermission.
     */
    private void buttonActionAddSoundToTheme() {
        final PermissionsManager pm = new PermissionsManager(this.context, PermissionsManager.RequestType.Gallery);
        boolean hasPermission = pm.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= 33) {
            hasPermission = true;
        }


        if (hasPermission) {
            String fileName = UUID.randomUUID().toString() + ".wav";
            String folder = String.valueOf(context.getExternalFilesDir("audio"));
            File file = new File(folder + "/" + fileName);

            try {

                file.createNewFile();
                pathForAudioRecording = file.getPath();
                int color = ContextCompat.getColor(context, R.color.design_default_color_background); // color of the recorder screen
                int requestCode = 699; // request code for the recording result

                AndroidAudioRecorder.with(this)
                        // Required
                        .setFilePath(file.getPath())
                        .setColor(color)
                        .setRequestCode(requestCode)

                        // Optional
                        .setSource(AudioSource.MIC)
                        .setChannel(AudioChannel.STEREO)
                        .setSampleRate(AudioSampleRate.HZ_48000)
                        .setAutoStart(false)
                        .setKeepDisplayOn(true)

                        // Start recording
                        .recordFromFragment();


            } catch (Exception ioe) {
                // Recording is not started when the file cannot be created
            }
        } else {
            pm.requestPermissions();
        }
    }

    /**
     * Builds an audio AlbumItem for the recorded file. Its size is 0 and the timestamp holds the
     * length read by getDurationOfVideo. The item is appended to the shared container, then the
     * media row is cleared, rebuilt and saved.
     */
    private void handleAudioRecordingOnPath(String path) {

        AlbumItem item = new AlbumItem(path);
        item.setMediaCategoryType(MediaCategoryType.Audio);
        item.setMediaType(MediaType.AUDIO);
        item.setSize(0L);
        item.setChecked(true);

        MediaUtil mediaUtil = new MediaUtil();
        item.setTimestamp(mediaUtil.getDurationOfVideo(item.getPathForMedia(this.context), this.context));

        ArrayList<AlbumItem> itemList = new ArrayList<>();
        itemList.add(item);

        AppCacheSingleton.getInstance().getSelectedListcontainer().appendAlbumItems(itemList);
        albumItems = AppCacheSingleton.getInstance().getSelectedListcontainer().getAlbumItems();
        albumContainerLayout.removeAllViews();

        appendMediaItemsToContainerView();

        handleSave();
    }

    /**
     * Matches the DialogInterface click listener signature so it can serve as the confirm button's
     * action.
     */
    public void deleteThemeConfirmed(DialogInterface dialogInterface, int which) {
        initDeleteTheme();
        activityCallback.removeLastFragment();
    }

    /**
     * isDeleted is set first so the onDestroy that follows removeLastFragment skips saving. The
     * cached theme, the media files, the stored content and the list entry are then removed, in
     * that order, all by themeId.
     */
    public void initDeleteTheme() {
        isDeleted = true;
        ThemeSaveHelper.clearThemeCache();
        handleThemeFileCleanup(this.albumItems);
        themeSharedPreferenceHandler.clearSharedPreferenceContent(themeId);
        themeSharedPreferenceHandler.removeThemeFromPreferenceList(themeId);
    }

    /**
     * Stores the theme only when its title is not empty, and shows a toast otherwise. handleSave
     * does not check the title.
     */
    public void initSaveTheme() {
        ThemeModel themeModel = getThemeWithAllCurrentData();

        if (!themeModel.getTitle().isEmpty()) {
            themeSharedPreferenceHandler.addOrUpdateThemeInPreferenceList(themeModel);
            themeSharedPreferenceHandler.saveThemeContent(selectedListContainer, themeId);
        } else {
            Toast.makeText(context, resources.getString(R.string.eventcreator_forced_event_title_message), Toast.LENGTH_SHORT).show();
        }

    }

    public static void closeDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Only the delete choice changes anything: the chip and the list item are removed, the counts
     * are updated and the theme is saved. When the list becomes empty the padding goes back to 40,
     * except in the tag row of a global tag theme, which still holds the title chip. The dialog
     * closes for any choice.
     */
    void handleReceiverDialogItem(final FlexboxLayout parentContainer, ThemeCustomReceiverView view, final List<ReceiverItem> receiverItemListReference, final ReceiverItem itemReference, CustomMultipleChoiceDialog multipleChoiceDialog, AdapterView<?> parent, View containingView, int position, long id) {
        DialogItemModel item = (DialogItemModel) parent.getItemAtPosition(position);
        if (item != null) {
            if (item.getName().equals(this.resources.getString(R.string.eventCreator_action_button_cell_delete))) {
                parentContainer.removeView(view);
                receiverItemListReference.remove(itemReference);
                updateViewItemDisplaySize();
                handleSave();
                if (receiverItemListReference.size() == 0) {
                    if (!(itemReference.getReceiverType().equals(ReceiverType.Tag) && currentTheme.isGlobalTagTheme())) {
                        ViewUtils.setPadding(parentContainer, 40, context);
                    }
                }
            }
        }
        multipleChoiceDialog.dismiss();
    }

    /**
     * The action is chosen by comparing the choice text with string resources. Editor screens get
     * the item's index in the list, and the theme is cached first so they see the current form
     * values.
     */
    void handleAlbumDialogItem(final LinearLayout parentConainter, final ThemeCustomMediaItemView view, final List<AlbumItem> albumItemsReference, final AlbumItem itemReference, final CustomMultipleChoiceDialog multipleChoiceDialog, final AdapterView<?> parent, final View containingView, final int position, final long id) {
        DialogItemModel selectedItem = (DialogItemModel) parent.getItemAtPosition(position);

        if (selectedItem != null) {
            if (selectedItem.getName().equals(context.getString(R.string.eventCreator_action_button_cell_delete))) {
                parentConainter.removeView(view);
                albumItemsReference.remove(itemReference);
                updateViewItemDisplaySize();
                handleSave();
            } else if (selectedItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_edit_crop))) {
                // Source and destination are the same file, so a finished crop overwrites the
                // media in place. The result comes back in onActivityResult as UCrop.REQUEST_CROP.
                final Uri sourceUri = Uri.fromFile(new File(itemReference.getPathForMedia(context)));
                final Uri destinationUri = Uri.fromFile(new File(itemReference.getPathForMedia(context)));
                UCrop.Options options = new UCrop.Options();
                options.setFreeStyleCropEnabled(true);
                options.setToolbarColor(getResources().getColor(R.color.primary_blue));
                options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                UCrop.of(sourceUri, destinationUri)
                        .useSourceImageAspectRatio()
                        .withOptions(options)
                        .start(context, ThemeItemDetailsFragment.this, UCrop.REQUEST_CROP);
            } else if (selectedItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_edit_image_photosound))) {
                if (hasPhotoSoundPermission()) {
                    AppCacheSingleton.getInstance().setCurrentTheme(getThemeWithAllCurrentData());
                    PhotoSoundFragment fragment = PhotoSoundFragment.newInstance(albumItemsReference.indexOf(itemReference));
                    activityCallback.switchFragment(fragment, FragmentTransitionType.RIGHT_TO_LEFT, false);
                }
            } else if (selectedItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_edit_image_show)) ||
                    selectedItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_play_video)) ||
                    selectedItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_image_touched_play_photosound))) {
                AppCacheSingleton.getInstance().setCurrentTheme(getThemeWithAllCurrentData());
                GallerySlideshowFragment fragment = GallerySlideshowFragment.newInstance(albumItemsReference.indexOf(itemReference));
                activityCallback.switchFragment(fragment, FragmentTransitionType.RIGHT_TO_LEFT, false);
            } else if (selectedItem.getName().equals(context.getString(R.string.eventCreator_actionsheet_edit_image_filter))) {
                // ImageFilterFragment
                AppCacheSingleton.getInstance().setCurrentTheme(getThemeWithAllCurrentData());
                ImageFilterFragment fragment = ImageFilterFragment.newInstance(albumItemsReference.indexOf(itemReference));
                activityCallback.switchFragment(fragment, FragmentTransitionType.RIGHT_TO_LEFT, false);

            } else if (selectedItem.getName().equals(context.getString(R.string.themeCreator_actionsheet_image_touched_play_audio))) {
                // Audio preview opens VideoActivity with the item under the "albumitem" extra.
                Intent audioPreviewIntent = new Intent(context, VideoActivity.class);
                audioPreviewIntent.putExtra("albumitem", itemReference);
                context.startActivity(audioPreviewIntent);
            }
        }

        multipleChoiceDialog.dismiss();
    }

    /**
     * Order matters here: unauthorised marks are cleared before saving, the saved theme is kept,
     * the cached theme is dropped and the screen closes.
     */
    public void handleSaveThemeWithCloseAndCleanup() {
        resetDataStatusToDefault();
        initSaveTheme();
        ThemeSaveHelper.clearThemeCache();
        activityCallback.removeLastFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_documentation_item_create, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item, so any menu click is treated as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_send_theme) {
            buildPublishMultipleChoiceDialog();
        } else if (id == R.id.action_delete_theme) {
            buildDeleteConfirmDialog();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A crop overwrites the file at the same path, so Picasso's cached images for every item's
        // file URI are cleared before the row is rebuilt. Otherwise the old thumbnail would still
        // show.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            for (AlbumItem albumItem : albumItems) {
                Uri uri = Uri.fromFile(new File(albumItem.getPathForMedia(this.context)));
                Picasso.get().invalidate(uri);
            }

            albumContainerLayout.removeAllViews();
            appendMediaItemsToContainerView();
            handleSave();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(context, context.getString(R.string.generic_error_title_with_error_code), Toast.LENGTH_SHORT).show();
        } else if (requestCode == 699 && resultCode == Activity.RESULT_OK) {
            if (pathForAudioRecording != null) {
                handleAudioRecordingOnPath(pathForAudioRecording);
                pathForAudioRecording = null;
            }
        }
    }


    private void logThemeTag() {
        String tag = TAG_DOCUMENTATION_THEME;
    }

    /**
     * Gives default ViewModel factories an empty set of creation extras instead of the fragment's
     * own.
     */
    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
