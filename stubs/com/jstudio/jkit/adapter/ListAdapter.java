// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter over a list: each row inflates [setViewLayout] and is filled by [fillContent]. */
public abstract class ListAdapter<T> extends BaseRecyclerAdapter<T> {
    protected Context context;
    protected List<T> collection;

    public ListAdapter(Context context, List<T> collection) {
        this.context = context;
        this.collection = collection;
    }

    public abstract int setViewLayout(int type);

    public abstract void fillContent(@NonNull Holder holder, int position, T entity);

    public void setData(List<T> data) {
        collection = data instanceof ArrayList ? data : new ArrayList<>(data);
        notifyDataSetChanged();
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
    }
}
