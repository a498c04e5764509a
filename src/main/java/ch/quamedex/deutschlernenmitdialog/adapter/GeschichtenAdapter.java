/*
 * Binds one row per story from a list it shares with the caller, showing a score line for
 * downloaded stories and a download control for remote ones. Taps on a row and on its download
 * button both go to one listener. The listener gets the adapter position, a flag saying which of
 * the two was tapped, and the row's progress bar, so the caller can show download progress in that
 * row. The list is not copied, so the caller must call the notify methods after changing it.
 */
package ch.quamedex.deutschlernenmitdialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ch.quamedex.deutschlernenmitdialog.R;
import ch.quamedex.deutschlernenmitdialog.room_database.Story;

/**
 * Shows the stories of one level: downloaded ones with their best score, remote ones with a
 * download control.
 */
public class GeschichtenAdapter extends RecyclerView.Adapter<GeschichtenAdapter.ViewHolder> {

    /**
     * downloadClick is true for the download button and false for a tap on the row itself.
     */
    public interface OnGeschichtenListener {
        void onGeschichtenClick(int position, boolean downloadClick, ProgressBar progressBar);
    }

    private final List<Story> list;
    private final Context context;
    private final OnGeschichtenListener listener;

    public GeschichtenAdapter(List<Story> list, Context context, OnGeschichtenListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.geschichten_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Story story = list.get(position);
        holder.tvTitle.setText(story.getTitle());
        // Boolean.TRUE.equals keeps a null isNew from failing and hides the label, just as false
        // does.
        holder.tvNew.setVisibility(Boolean.TRUE.equals(story.getNew()) ? View.VISIBLE : View.GONE);
        if (story.getIsFromNet().equals("no")) {
            // The score is always shown out of 4, so a score of 0 with the label Testergebnis:
            // reads Testergebnis: 0/4.
            holder.tvScore.setText(context.getString(R.string.testErgebnis) + " " + story.getTestScore() + "/4");
            holder.tvScore.setVisibility(View.VISIBLE);
            holder.download.setVisibility(View.GONE);
        } else {
            holder.tvScore.setVisibility(View.GONE);
            holder.download.setVisibility(View.VISIBLE);
            // Rows are recycled, so a bar filled by an earlier download is set back to empty here.
            holder.progressBar.setProgress(0);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvNew, tvScore;
        View download;
        Button btnDownload;
        ProgressBar progressBar;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvNew = itemView.findViewById(R.id.tvNew);
            tvScore = itemView.findViewById(R.id.tvScore);
            download = itemView.findViewById(R.id.download);
            btnDownload = itemView.findViewById(R.id.btnDownload);
            progressBar = itemView.findViewById(R.id.progressBarDownload);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read when the tap happens, not at bind time, so the
                    // index follows later inserts and moves.
                    listener.onGeschichtenClick(getAdapterPosition(), false, progressBar);
                }
            });
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onGeschichtenClick(getAdapterPosition(), true, progressBar);
                }
            });
        }
    }
}
