/*
 * Lists an institution's themes in a RecyclerView. A header comes first with the user themes
 * stored as JSON in shared preferences, then a second header with one theme per global tag; each
 * tag theme restores its saved details from a stored tag theme with the same id. onCreateView runs
 * initViews, getData, getTagData and initToolbar in that order. getTagData takes tags from the
 * shared cache or the server and ends in initAdapter, which publishes the theme rows to
 * AppCacheSingleton and builds or refreshes the adapter. Static entry points let the listener
 * classes reach private handlers that open a theme or name a new one.
 */
package dk.velberel.nemfoto.theme.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import dk.velberel.commonmodules.logincomponent.api.DialogClickHandler;
import dk.velberel.nemfoto.AlbumItemEvent;
import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.FragmentTransitionType;
import dk.velberel.nemfoto.Profile;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.activities.MultiDialogClickListener;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.FragmentClickListener;
import dk.velberel.nemfoto.api.NetworkListener;
import dk.velberel.nemfoto.api.VolleyFeedHandles;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.tags.models.TagModel;
import dk.velberel.nemfoto.theme.ThemeRecycleAdapter;
import dk.velberel.nemfoto.theme.ThemeSharedPreferenceHandler;
import dk.velberel.nemfoto.theme.models.ThemeModel;
import dk.velberel.nemfoto.theme.models.ThemeRecycleItemType;
import dk.velberel.nemfoto.utils.SharedPreferenceManager;
import dk.velberel.nemfoto.utils.Keys.SharedPreferenceKeys;
import dk.velberel.nemfoto.utils.ThemeSharedPreferenceAdapter;
import dk.velberel.nemfoto.views.CustomInputDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemesFragment extends BaseFragment {

    /**
     * Inflated once and kept, so a later onCreateView returns the same hierarchy and re-runs
     * initData on it.
     */
    private View mainView;
    /**
     * Rows shown by the adapter, in order: the user-themes header, user themes, then the
     * tag-themes header and global tag themes. This same list object is handed to the adapter.
     */
    private List<ThemeModel> myThemeDataList;
    /**
     * Stored themes flagged as global tag themes. They are not shown as rows;
     * prepareTagDataAsTheme only reads them to restore size, description, info flag and album
     * items.
     */
    private List<ThemeModel> tagThemeDataList;
    private ThemeRecycleAdapter recyleAdapter;
    private RecyclerView recyclerView;
    /**
     * Set to true by the sticky AlbumItemEvent subscriber and passed to updateAdapter; initAdapter
     * and onPause reset it to false.
     */
    public boolean areThemesInAddingState;

    // Entry points used by the click listener classes
    public static void showNameDialogFromAdapter(ThemesFragment fragment, ThemeModel themeModel){
        // The clicked model is not passed on; an add click only opens the name dialog.
        fragment.handleAddThemeClick(themeModel);
    }

    public static void openThemeDetails(ThemesFragment fragment, ThemeModel themeModel){
        fragment.showThemeDetails(themeModel);
    }

    public static void navigateBack(ThemesFragment fragment, View view){
        fragment.handleNavigationClick(view);
    }

    public static void confirmThemeName(ThemesFragment fragment, CustomInputDialog customInputDialog, DialogInterface dialogInterface, int which){
        fragment.saveNewTheme(customInputDialog, dialogInterface, which);
    }

    public static void cancelThemeName(DialogInterface dialogInterface, int which){
        dismissNameDialog(dialogInterface, which);
    }

    /**
     * Builds a theme from the typed name, with empty size and description and THEME_DRAFT in the
     * id position. It opens the theme with false as the second newInstance argument, where
     * showThemeDetails passes true for an existing theme.
     */
    private void saveNewTheme(CustomInputDialog customInputDialog, DialogInterface dialogInterface, int which){
        ThemeModel themeModel = new ThemeModel(customInputDialog.getInputValue(), "", SharedPreferenceKeys.THEME_DRAFT,"");
        themeModel.setGlobalTagTheme(false);
        ThemeItemDetailsFragment themeItemDetailsFragment = ThemeItemDetailsFragment.newInstance(themeModel, false);
        activityCallback.switchFragment(themeItemDetailsFragment, false);
    }

    private static void dismissNameDialog(DialogInterface dialogInterface, int which){
        dialogInterface.dismiss();
    }

    private void showThemeDetails(ThemeModel themeModel){
        ThemeItemDetailsFragment themeItemDetailsFragment = ThemeItemDetailsFragment.newInstance(themeModel, true);
        activityCallback.switchFragment(themeItemDetailsFragment, FragmentTransitionType.RIGHT_TO_LEFT, false);
    }

    /**
     * themeModel is not read; any add click leads to the same empty name dialog.
     */
    private void handleAddThemeClick(ThemeModel themeModel){
        buildInputThemeNameDialog();
    }


    /**
     * context is the host activity (it is also cast to AppCompatActivity in initToolbar), so this
     * uses the activity's own back handling.
     */
    private void handleNavigationClick(View view){
        context.onBackPressed();
    }

    /**
     * Caches the tags as receiver items, then appends the tag-themes header and one theme per tag
     * whose category is global; tags with a null category are skipped. Example: institution 12 and
     * a global tag 7 named summer give a theme named #summer with id 12_7. If a stored tag theme
     * has id 12_7, its details are copied; otherwise the defaults below are used. The header is
     * added even when no tag is global.
     */
    private void prepareTagDataAsTheme(List<TagModel> tagList){
        // Stored in the shared cache under ReceiverType.Tag, where getTagData finds it on later
        // visits and skips the network call.
        List<ReceiverItem> tagItems = new ArrayList<>( tagList );
        AppCacheSingleton.getInstance().getListContainer().setRecieverItems( ReceiverType.Tag, tagItems );

        ThemeModel headderTagTheme =  new ThemeModel(ThemeRecycleItemType.TYPE_HEADDER, context.getResources().getString(R.string.tagthemes_defaults_header_cell_title));
        myThemeDataList.add(headderTagTheme);
        for (TagModel tagModel: tagList) {
            if(tagModel.getCategory() != null && tagModel.getCategory().getIsGlobal()){
                ThemeModel theme;
                String tagThemeName = "#" + tagModel.getName();
                String tagId = String.valueOf( tagModel.getId() );
                String institutionId = String.valueOf( Profile.getInstance().getInstitutionId() );
                String tagThemeID = institutionId + "_" + tagId;
                List<AlbumItem> associatedAlbumItems = new ArrayList<>();
                // Used when no saved theme has this id: empty size and description, not shown on
                // info, no album items.
                String tagThemeSize = "";
                String tagDescription = "";
                boolean isShownOnInfo = false;
                // Linear search by id; the first stored theme with a matching id wins.
                for ( ThemeModel themetag: tagThemeDataList) {
                    if( themetag.getThemeId().equals( tagThemeID)){
                        tagThemeSize = themetag.getSize();
                        tagDescription = themetag.getDescription();
                        isShownOnInfo = themetag.isShowOnInfo();
                        associatedAlbumItems = themetag.getAssociatedAlbumItems();
                        break;
                    }
                }
                theme = new ThemeModel(tagThemeName, tagThemeSize, tagThemeID, tagDescription);
                theme.setGlobalTagTheme( true );
                theme.setShowOnInfo( isShownOnInfo );
                theme.setAssosiatedGlobalTag( tagModel );
                theme.setAssociatedAlbumItems( associatedAlbumItems );
                myThemeDataList.add(theme);
            }
        }
    }

    /**
     * Rebuilds both lists from scratch, because onCreateView can run again on this fragment and
     * would otherwise duplicate rows. The user-themes header goes first, then the themes stored
     * under the institution id in THEME_COMMON_PREF, split by their global tag flag.
     */
    private void getData() {
        myThemeDataList.clear();
        tagThemeDataList.clear();
        ThemeModel headderMyTheme =  new ThemeModel(ThemeRecycleItemType.TYPE_HEADDER, context.getResources().getString(R.string.themes_defaults_header_cell_title));
        myThemeDataList.add(headderMyTheme);

        SharedPreferences sp = context.getSharedPreferences( SharedPreferenceKeys.THEME_COMMON_PREF, Context.MODE_PRIVATE);
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager( sp );

        Type type = new TypeToken<List<ThemeModel>>() {}.getType();
        Profile profile = Profile.getInstance();
        String institutionID = String.valueOf( profile.getInstitutionId() );
        List<ThemeModel> myThemeList = sharedPreferenceManager.getListFromGson( institutionID, type );
        ThemeSharedPreferenceAdapter.adaptThemeListWithMediaCategory( myThemeList );
        ThemeSharedPreferenceHandler themePrefHandler = new ThemeSharedPreferenceHandler(context, institutionID);
        // Re-save each stored theme through the preference handler

        for(ThemeModel theme : myThemeList)
        {
            themePrefHandler.addOrUpdateThemeInPreferenceList(theme);
            themePrefHandler.updateThemeAlbumContent(theme.getThemeId());
        }

        // Global tag themes are held back rather than shown, so prepareTagDataAsTheme can match
        // them to the current tag list by id.
        for (ThemeModel model: myThemeList) {
            if(model.isGlobalTagTheme()){
                tagThemeDataList.add(model);
            }else {
                myThemeDataList.add(model);
            }
        }
    }

    /**
     * Publishes only TYPE_ITEM rows, dropping both headers, so user themes and global tag themes
     * end up in one cached list.
     */
    private void cacheThemeList(){
        List<ThemeModel> themeList = new ArrayList<>();
        for (ThemeModel tModel: myThemeDataList) {
            if(tModel.getRecycleItemType().equals( ThemeRecycleItemType.TYPE_ITEM)){
                themeList.add(tModel);
            }
        }
        AppCacheSingleton.getInstance().setThemes(themeList);
    }

    /**
     * Takes the tags from the shared cache when it holds any; otherwise it fetches the
     * institution's tags while showing progress. Every path calls initAdapter, including a server
     * error or an empty reply, so the user themes still appear.
     */
    private void getTagData(){
        List<ReceiverItem> oldList = AppCacheSingleton.getInstance().getListContainer().getRecieverItems( ReceiverType.Tag );

        if(oldList == null || oldList.size() == 0) {
            activityCallback.setProgressVisibility("", true, null);
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(context);

            volleyFeedHandles.getTagsFromInstitutionId( Profile.getInstance().getInstitutionId(), new NetworkListener<TagModel[]>() {

                @Override
                public void onError(String errorString, int errorCode) {
                    // On error no tag header or tag themes are added; the list shows user themes
                    // only.
                    activityCallback.setProgressVisibility("", false, null);
                    initAdapter();
                }

                @Override
                public void acceptResponse(TagModel[] myTagModels) {
                    // A null or empty reply skips prepareTagDataAsTheme, so no tag-themes header
                    // is added.
                    if(myTagModels != null && myTagModels.length > 0)
                    {
                        prepareTagDataAsTheme(Arrays.asList( myTagModels ));
                    }
                    initAdapter();
                    activityCallback.setProgressVisibility("", false, null);

                }
            } );
        } else {
            List<TagModel> tagList = new ArrayList<>();
            for (ReceiverItem object: oldList) {
                // Only items reporting the Tag receiver type are cast to TagModel.
                if(!object.getReceiverType().equals(ReceiverType.Tag)){
                    continue;
                }
                tagList.add((TagModel)object);
            }
            prepareTagDataAsTheme(tagList);
            initAdapter();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; getData clears rather than replaces them, which
        // keeps the adapter's list reference valid.
        myThemeDataList = new ArrayList<>();
        tagThemeDataList = new ArrayList<>();
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * The flag is reset before registering. A pending sticky AlbumItemEvent is delivered on the
     * main thread during register and sets it back to true before updateAdapter reads it. The
     * isRegistered check is needed because EventBus throws when an already registered subscriber
     * registers again. A tag reply that arrives after the screen was left (no longer added) does
     * not register it again once its onStop has unregistered it.
     */
    private void initAdapter(){
        // Runs after prepareTagDataAsTheme on every path, so the cache also receives the tag
        // themes added just before.
        cacheThemeList();
        areThemesInAddingState = false;
        if(!EventBus.getDefault().isRegistered(this) && isAdded()){
            EventBus.getDefault().register(this);
        }
        if(myThemeDataList != null){
            // The adapter is built once and later receives the refreshed list. Its listeners call
            // back into this fragment: code 0 opens a theme's details and code 1 asks for a new
            // theme's name.
            if(recyleAdapter == null){
                ThemesFragmentItemClickListener myClickListener = new ThemesFragmentItemClickListener( this, 0 );
                ThemesFragmentItemClickListener myAddClickListener = new ThemesFragmentItemClickListener( this, 1 );
                recyleAdapter = new ThemeRecycleAdapter(myThemeDataList, context, myClickListener, myAddClickListener);
                recyclerView.setAdapter( recyleAdapter );
            }else{
                recyleAdapter.updateAdapter(myThemeDataList, areThemesInAddingState);
            }
        }
    }

    /**
     * initViews must run before getTagData, because initAdapter, possibly called synchronously
     * from the cache path, needs recyclerView. getData must run before getTagData, because
     * prepareTagDataAsTheme reads tagThemeDataList and appends after the user themes.
     */
    private void initData(){
        initViews();
        getData();
        getTagData();
        initToolbar();
    }

    /**
     * The toolbar belongs to the activity layout. Its navigation click goes through
     * FragmentClickListener with code 4 on this fragment.
     */
    private void initToolbar(){
        Toolbar toolbar = context.findViewById(R.id.toolbar);
        toolbar.setTitle(  context.getResources().getString(R.string.events_tabbar_item_title) );
        AppCompatActivity appCompatActivity = ((AppCompatActivity)context);
        appCompatActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon( R.drawable.ic_action_logout );
        toolbar.setNavigationOnClickListener( new FragmentClickListener( this, 4 ) );
    }

    private void initViews(){
        // Looked up on every onCreateView call, even though mainView is reused.
        recyclerView = mainView.findViewById( R.id.recycleview_theme_item_list );
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager( layoutManager );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_theme, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; initData still runs on every call.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_themes, container, false);
        }
        initData();
        return mainView;
    }

    public static ThemesFragment newInstance(){
        ThemesFragment fragment = new ThemesFragment();
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any other item, including one with an unknown id, is still reported as handled below.
        if (id == R.id.action_theme_camera) {
            activityCallback.startCameraFragment();
        }

        return true;
    }

    /**
     * Sticky, so an event posted before registration is still delivered when initAdapter
     * registers. This method does not remove the event, so it stays sticky for later
     * registrations.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraAlbumItemEvent(AlbumItemEvent albumItemEvent) {
        areThemesInAddingState = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops the adding state; only a fresh sticky delivery on the next
        // registration sets it again.
        areThemesInAddingState = false;
    }

    /**
     * The OK handler receives this fragment and the dialog object; saveNewTheme reads the typed
     * name from such a dialog with getInputValue. The dialog starts with an empty input value.
     */
    public void buildInputThemeNameDialog(){
        String alert_message = context.getResources().getString(R.string.events_name_event_message);
        String btn_ok = context.getResources().getString(R.string.events_name_event_message_ok_button);
        String btn_cancel = context.getResources().getString(R.string.events_name_event_message_cancel_button);
        CustomInputDialog alertDialogBuilder = new CustomInputDialog( context, alert_message, "", "" );

        DialogClickHandler fragmentClickListenerBtnOk = new DialogClickHandler(1, this, alertDialogBuilder);

        alertDialogBuilder.setPositiveButton( btn_ok,  fragmentClickListenerBtnOk);
        alertDialogBuilder.setNegativeButton( btn_cancel,
                new MultiDialogClickListener(4) );

        alertDialogBuilder.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, a sticky AlbumItemEvent posted while the fragment is stopped is delivered
        // when initAdapter registers again.
        EventBus.getDefault().unregister(this);
    }
}
