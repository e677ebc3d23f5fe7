// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/** A RecyclerView adapter over a list: each row inflates [setViewLayout] and is filled by [fillContent]. */
public abstract class ListAdapter<T> extends BaseRecyclerAdapter<T> {
    protected Context context;
    protected List<T> collection;
    private Function3<? super View, ? super Integer, ? super T, Unit> onItemClickBlock;

    public ListAdapter(Context context, List<T> collection) {
        this.context = context;
        this.collection = collection;
    }

    public abstract int setViewLayout(int type);

    public abstract void fillContent(@NonNull Holder holder, int position, T entity);

    public void setData(List<T> data) {
        setData(data, null, false);
    }

    /** Shows [data]; the rows are redrawn whole, so [diffCallback] and [detectMoves] change nothing here. */
    public void setData(List<T> data, DiffUtil.Callback diffCallback, boolean detectMoves) {
        collection = data == null || data instanceof ArrayList ? data : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public Function3<? super View, ? super Integer, ? super T, Unit> getOnItemClickBlock() {
        return onItemClickBlock;
    }

    /** Called with the row's view, position and item when a row is tapped. */
    public void setOnItemClickBlock(Function3<? super View, ? super Integer, ? super T, Unit> block) {
        onItemClickBlock = block;
    }

    public void removeData(int position) {
        collection.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, collection.size() - position);
    }

    public T getItem(int position) {
        return collection.get(position);
    }

    @Override
    public int getItemCount() {
        return collection == null ? 0 : collection.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(setViewLayout(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        fillContent(holder, position, getItem(position));
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (onItemClickBlock != null && at != RecyclerView.NO_POSITION) onItemClickBlock.invoke(v, at, getItem(at));
        });
    }
}
