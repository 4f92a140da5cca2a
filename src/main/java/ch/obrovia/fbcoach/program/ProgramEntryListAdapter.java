package ch.obrovia.fbcoach.program;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModelPacket;
import ch.obrovia.fbcoach.training.exercises.ExerciseViewModel;
import ch.obrovia.fbcoach.training.exercises.IExerciseListAdapterCallback;

import java.util.List;

/**
 * The exercises of one program: name and additional info per row, a drag handle that starts a
 * drag through touchHelper, taps and long presses reported to the click listener. A packet
 * exercise that is not enabled is shown locked.
 */
public class ProgramEntryListAdapter extends RecyclerView.Adapter<ProgramEntryListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, ExerciseViewModel obj);

        void onItemLongClick(View view, int pos);
    }

    private FragmentActivity activity;
    private ItemTouchHelper touchHelper;
    private List<ExerciseViewModel> items;
    private OnItemClickListener onItemClickListener;

    /**
     * The program's exercises show their players or nothing (ProgramEntryOverviewFragment sets no
     * ActionButton info), so the list callback is not needed for any row.
     */
    public ProgramEntryListAdapter(FragmentActivity activity, ItemTouchHelper touchHelper, List<ExerciseViewModel> items, IExerciseListAdapterCallback callback, OnItemClickListener onItemClickListener) {
        this.activity = activity;
        this.touchHelper = touchHelper;
        this.items = items;
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView infoText;
        TextView lockedText;
        View dragHandle;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.exerciseNameTxt);
            infoText = (TextView) itemView.findViewById(R.id.exerciseInfoTxt);
            lockedText = (TextView) itemView.findViewById(R.id.exerciseLockedTxt);
            dragHandle = itemView.findViewById(R.id.dragHandle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_row_program_exercise, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, items.get(position));
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemLongClick(v, position);
                }
                return true;
            }
        });

        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExerciseViewModel item = items.get(position);
        ExerciseDataModel exercise = item.getExerciseDataModel();

        holder.nameText.setText(exercise.getName());

        // Players are shown as in the PDF: 0 leaves the text blank, 1 is single or partner, 2 is
        // group and anything else is team.
        holder.infoText.setText("");
        if (item.getAdditionalInfo() == ExerciseViewModel.AdditionalInfo.NumberOfPlayers) {
            switch (exercise.getNumberOfPlayers()) {
                case 0:
                    break;
                case 1:
                    holder.infoText.setText(R.string.singlePartnerExercise);
                    break;
                case 2:
                    holder.infoText.setText(R.string.groupExercise);
                    break;
                default:
                    holder.infoText.setText(R.string.teamExercise);
            }
        }

        // Rows are recycled, so the locked look is set or cleared on every bind.
        boolean locked = exercise instanceof ExerciseDataModelPacket && !((ExerciseDataModelPacket) exercise).isEnabled();
        holder.lockedText.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.itemView.setAlpha(locked ? 0.4f : 1f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
