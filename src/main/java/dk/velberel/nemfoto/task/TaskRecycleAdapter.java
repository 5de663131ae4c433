/*
 * Feeds a RecyclerView one row per recipient in a TaskModel. onCreateViewHolder inflates the task
 * item layout into a TaskItemHolder. onBindViewHolder then fetches the recipient at that position,
 * and the holder fills in a formatted title, a fixed missing-photo icon and a click handler that
 * forwards to the listener given at construction. The model's list is read on every count and bind
 * call, so it must be non-null.
 */
package dk.velberel.nemfoto.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;

public class TaskRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnTaskItemClickListener taskItemClickListener;
    private TaskModel taskModel;

    public TaskRecycleAdapter(TaskModel taskModel, Context c, OnTaskItemClickListener taskItemClickListener){
        this.taskModel = taskModel;
        this.taskItemClickListener = taskItemClickListener;
        this.context = c;
    }

    /**
     * It is an inner class rather than a static one, so that bind can reach the adapter's context
     * and click listener.
     */
    public class TaskItemHolder extends RecyclerView.ViewHolder{

        private TextView tvTitle;
        private ImageView ivIcon;

        public TaskItemHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.textview_receiver_item_name);
            ivIcon  = itemView.findViewById(R.id.imageview_rounded_profile_picture);
        }

        /**
         * The recipient name is formatted into the localized pattern, so a pattern with one %s
         * gets the name in its place. A new click handler is set on every bind, which means a
         * recycled row always reports its current recipient.
         */
        public void bind(RecipientModel item){

            String name = item.getName();
            String rStr = context.getString(R.string.task_profile_photo_missing_text);

            String text = String.format(rStr, name);

            tvTitle.setText(text);
            ivIcon.setImageResource(R.drawable.profile_picture_missing_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    taskItemClickListener.onTaskItemClick(item);

                }
            });


        }

    }

    @Override
    public int getItemCount(){
        return taskModel.getRecipientItems().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        RecipientModel item = taskModel.getRecipientItems().get(position);

        // The cast holds because onCreateViewHolder only ever creates TaskItemHolder instances.
        TaskItemHolder itemHolder = (TaskItemHolder) holder;

        itemHolder.bind(item);


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches rows itself; the parent still
        // supplies the layout params.
        View viewRef = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_custom_task_item, parent, false);

        TaskItemHolder taskItemholder = new TaskItemHolder(viewRef);

        return taskItemholder;

    }
}
