/*
 * Adapts a live Firebase list of ChatClass messages to three row kinds chosen by msgType. "image"
 * maps to IMG (1), "audio" maps to ADIO (2), and anything else, including null, maps to TEXT (0).
 * getItemViewType picks the code, onCreateViewHolder inflates the matching row, and
 * onBindViewHolder casts the holder by checking msgType again. The two string checks must stay in
 * step, or a cast fails.
 */
package com.lorbelix.NewFiles.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbelix.NewFiles.Holders.AudioHolder;
import com.lorbelix.NewFiles.Holders.ImageHolder;
import com.lorbelix.NewFiles.Holders.TextHolder;
import com.lorbelix.a3qarat.Datas.ChatClass;
import com.lorbelix.a3qarat.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

public class ChatAdapter extends FirebaseRecyclerAdapter<ChatClass, RecyclerView.ViewHolder> {

    private static final String IMAGE = "image";
    private static final String AUDIO = "audio";
    private static final int TEXT = 0;
    private static final int IMG = 1;
    private static final int ADIO = 2;
    /**
     * Set only by the two-argument constructor; onCreateViewHolder uses it for every inflation.
     */
    private Context context;

    public ChatAdapter(FirebaseRecyclerOptions<ChatClass> options, Context context) {
        super(options);
        this.context = context;
    }

    public ChatAdapter(@NonNull FirebaseRecyclerOptions<ChatClass> options) {
        super(options);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull ChatClass model) {
        // A null msgType skips binding entirely, so its row, a TextHolder by getItemViewType,
        // keeps whatever the inflated layout or a recycled row last showed.
        if (model.getMsgType() != null) {
            // The same strings as getItemViewType, so the holder here is always the type created
            // for this row; for example, "audio" gives view type 2, then an AudioHolder, then this
            // cast.
            if (model.getMsgType().equals(IMAGE)) {
                ((ImageHolder) holder).setData(model);
            }else if (model.getMsgType().equals(AUDIO)) {
                ((AudioHolder) holder).setData(model,position);
            } else {
                ((TextHolder) holder).setData(model);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            // Any other view type returns null, which RecyclerView rejects.
            case TEXT:
                View view = LayoutInflater.from(context).inflate(R.layout.row_chat_text,
                        parent, false);
                return new TextHolder(view);

            case IMG:
                view = LayoutInflater.from(context).inflate(R.layout.row_chat_img,
                        parent, false);
                return new ImageHolder(view);

            case ADIO:
                view = LayoutInflater.from(context).inflate(R.layout.row_chat_audio,
                        parent, false);
                return new AudioHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a message with msgType "video" falls to the default branch, gets TEXT (0), and
        // is shown as plain text.
        ChatClass chatClass = getItem(position);
        String msgType = chatClass.getMsgType();
        if (msgType != null) {
            switch (msgType) {
                case IMAGE:
                    return IMG;
                case AUDIO:
                    return ADIO;
                default:
                    return TEXT;
            }
        } else {
            return TEXT;
        }
    }

}
