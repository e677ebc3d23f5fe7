// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlinx.android.extensions.LayoutContainer;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder implements LayoutContainer {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }

        @NonNull
        @Override
        public View getContainerView() {
            return itemView;
        }
    }
}
