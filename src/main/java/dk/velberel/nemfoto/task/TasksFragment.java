/*
 * Shows the recipients who lack a profile picture and lets the user supply one. The list comes
 * from the app cache when one is present. Otherwise the host activity is asked for the data, and
 * the result arrives as a sticky EventBus event, which is cached and then displayed. Tapping a row
 * opens an image-source dialog through a PortraitController. On Android 13 and later, a picked
 * photo is converted and sent to cropping, and a successful crop result publishes the portrait and
 * then reloads the task data.
 */
package dk.velberel.nemfoto.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.nemfoto.AppCacheSingleton;
import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.PortraitController;
import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverItemEvent;
import dk.velberel.nemfoto.contentreceivers.RecipientItemListEvent;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.utils.MediaManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TasksFragment extends BaseFragment implements OnTaskItemClickListener {

    private static final String TAG = "task_fragment";
    private TaskModel taskModel;
    private LinearLayoutManager linearLayoutManager;
    private TaskRecycleAdapter recyleAdapter;
    private RecyclerView recyclerView;

    private View mainView;

    /**
     * This is replaced on every row tap and again when a picked photo returns. The picker callback
     * reads the current receiver from the instance that was created by the tap.
     */
    protected PortraitController portraitController;

    private boolean isSending = false;

    /**
     * This is registered only on Android 13 and later, so it stays null on older versions, where
     * the controller is built without it.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia = null;

    public static TasksFragment newInstance() {
        TasksFragment fragment = new TasksFragment();
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // 69 is the crop request code
        if(resultCode == Activity.RESULT_OK && requestCode == 69) {

            // Publishing runs only on Android 13 and later. Once it finishes, the host is asked
            // for task data again so that the list refreshes.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
                portraitController.handlePortraitPublish(mainView, new PortraitController.OnFinished() {
                    @Override
                    public void onFinished() {
                        activityCallback.getTaskData();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering before the view exists can deliver a sticky recipient list early, in which
        // case it is cached and shown later by getData.
        EventBus.getDefault().register(this);

        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {
            // This registration happens in onCreate because result launchers must be registered
            // before the fragment is started.
            pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {

                if (uri != null) {

                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    uris.add(uri);
                    List<AlbumItem> selectedMedia = MediaManager.Companion.convertSelectedMediaToAlbumItem(uris, context);
                    if (selectedMedia != null) {
                        // The receiver comes from the controller that opened the picker, so this
                        // must run before portraitController is replaced below.
                        ReceiverItemEvent receiverItemEvent = new ReceiverItemEvent(portraitController.currentPortraitReceiver, ReceiverType.Recipient);
                        EventBus.getDefault().postSticky(receiverItemEvent);

                        ReceiverItem item = receiverItemEvent.getReceiverItem();

                        // An empty conversion result sends nothing to cropping; when there are
                        // items, only the first one is used.
                        if (selectedMedia.size() > 0) {
                            portraitController = new PortraitController(activityCallback, context, selectedMedia.get(0), this, item);
                            portraitController.sendToCrop();
                        }
                    }
                }
            });
        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_tasks, container, false);

        initToolbar();

        // This call must come after mainView is assigned, because initAdapter looks up the
        // RecyclerView inside it.
        getData();

        return mainView;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_task, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Receives the recipients missing a profile picture, caches them and shows them.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRecipientItemEvent(@NonNull final RecipientItemListEvent receiverItemListEvent) {

        List<RecipientModel> recipientItems = receiverItemListEvent.getRecipientItems();

        AppCacheSingleton.getInstance().setMissingProfilePictureRecipients(recipientItems);

        // Before onCreateView has run, the list is only cached here.
        if(mainView != null) {

            taskModel = new TaskModel(recipientItems, TaskType.TASK_PROFILE_PHOTO);

            initAdapter(taskModel);

        }

        // Removing the sticky event stops it from being redelivered on the next register, which
        // would otherwise rebuild the adapter again.
        EventBus.getDefault().removeStickyEvent(receiverItemListEvent);

    }

    @Override
    public void onResume() {
        super.onResume();

        // onStop unregisters, so this re-registers when the fragment comes back; the guard avoids
        // EventBus's error on double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTaskItemClick(ReceiverItem item) {

        handlePortraitItemClick(item);

    }

    // cache
    private void getData(){

        TaskModel taskModel = null;

        List<RecipientModel>recipientItems = AppCacheSingleton.getInstance().getMissingProfilePictureRecipients();

        if(recipientItems != null){
            taskModel = new TaskModel(recipientItems, TaskType.TASK_PROFILE_PHOTO);
            this.taskModel = taskModel;
            initAdapter(taskModel);

        }else{
            activityCallback.getTaskData();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }


    }

    private void handlePortraitItemClick(ReceiverItem item){
        // On Android 13 and later, the controller receives the picker launcher registered in
        // onCreate.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU) {

            portraitController = new PortraitController(activityCallback, context, pickMedia);
            portraitController.buildChooseImageSourceDialog(item);

        } else {
            portraitController = new PortraitController(activityCallback, context);
            portraitController.buildChooseImageSourceDialog(item);
        }
    }



    /**
     * The toolbar is looked up through context rather than mainView, so the view holding
     * R.id.toolbar must be reachable from context.
     */
    private void initToolbar(){

        String titleStr = context.getResources().getString(R.string.tabbar_item_tasks_title);
        Toolbar toolbar = context.findViewById(R.id.toolbar);
        toolbar.setTitle(titleStr);
        toolbar.setNavigationIcon(R.drawable.ic_action_logout);

    }

    /**
     * Each call builds a new layout manager and adapter, replacing whatever the RecyclerView
     * showed before; mainView must already be inflated.
     */
    private void initAdapter(TaskModel taskModel) {

        this.linearLayoutManager = new LinearLayoutManager(context);
        this.recyclerView = mainView.findViewById(R.id.recycleview_task_item_list);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        this.recyleAdapter = new TaskRecycleAdapter(taskModel, context, this);
        this.recyclerView.setAdapter(recyleAdapter);

    }

}
