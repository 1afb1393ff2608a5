/*
 * A dialog pinned to the bottom of the screen that lists cached seal bitmaps in a horizontal row.
 * Tapping one passes the bitmap and the signType argument to the host through
 * OnSealSelectListener. The dialog reads two lists from AppCache, existing seals and newly added
 * ones, and shows whichever are non-empty; when both are empty it shows a tips view instead. The
 * host must implement the listener, or onAttach throws. The adapter keeps the listener captured in
 * onCreateView, which runs after onAttach. The button only closes the dialog.
 */
package com.zenlevex.cloud.sign.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.AppCache;

import java.util.ArrayList;
import java.util.List;

public class SealsChooserDialog extends DialogFragment{

    private OnSealSelectListener listener;
    @Bind(R.id.dialog_seals_sealsRecyclerView) RecyclerView recyclerView;

    public static SealsChooserDialog newInstance(String signType){
        SealsChooserDialog chooserDialog = new SealsChooserDialog();
        Bundle args = new Bundle();
        args.putString("signType", signType);
        chooserDialog.setArguments(args);
        return chooserDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        ViewGroup vg = (ViewGroup) window.findViewById(android.R.id.content);
        View view = inflater.inflate(R.layout.fragment_dialog, vg, false);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(null);
        ButterKnife.bind(this, view);

        List<Bitmap> oldSeals = AppCache.getSeals();
        List<Bitmap> upSeals = AppCache.getNewAddSeals();
        // A null list and an empty list are treated the same, as nothing to show.
        boolean showOldSeals = oldSeals != null && oldSeals.size()>0;
        boolean showUpSeals = upSeals != null && upSeals.size()>0;

        // With no seals at all the list is hidden and the tips view in the layout is shown.
        if( !showOldSeals && !showUpSeals){
            recyclerView.setVisibility(View.GONE);
            view.findViewById(R.id.dialog_seals_tips).setVisibility(View.VISIBLE);

        }else{
            // At least one flag is true here, so one of the three branches below always replaces
            // this empty list.
            List<Bitmap> list = new ArrayList<>();
            if(showOldSeals && !showUpSeals) list=oldSeals;
            if(!showOldSeals && showUpSeals) list=upSeals;
            // For example, 2 existing seals and 1 new seal give 3 items, with the existing ones
            // first.
            if(showOldSeals && showUpSeals) {
                // Append the newly added seals to the existing ones
                for(int i=0; i<upSeals.size(); i++)
                    oldSeals.add(upSeals.get(i));
                list = oldSeals;
            }
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(llm);
            // getArguments() is assumed non-null, as newInstance sets it. The adapter keeps its
            // own listener reference, so nulling the dialog's field in onDetach does not reach the
            // adapter.
            SealsAdapter adapter = new SealsAdapter(list, listener, getArguments().getString("signType"));
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if( context instanceof OnSealSelectListener ){
            listener = (OnSealSelectListener) context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnSealSelectListeners");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.dialog_seals_btn)
    public void dismissDialog(View v){
        dismiss();
    }

    public interface OnSealSelectListener{
        void onSealSelected(Bitmap seal, String extraValue);
    }


    /**
     * Shows one ImageView per bitmap and reports taps with the signType given at construction.
     */
    static final class SealsAdapter extends RecyclerView.Adapter{

        private List<Bitmap> bitmaps;
        private OnSealSelectListener listener;
        private String signType;

        private SealsAdapter(List<Bitmap> bitmaps, OnSealSelectListener listener, String signType){
            this.bitmaps = bitmaps;
            this.listener = listener;
            this.signType = signType;
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SealViewHolder sealViewHolder = (SealViewHolder) holder;
            sealViewHolder.bind(position, bitmaps.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each item is a plain ImageView created in code; setMargins takes pixels, giving 8 on
            // the sides and 16 above and below.
            ImageView imageView = new ImageView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 16, 8, 16);
            imageView.setLayoutParams(params);
            // The holder is final so the click listener can read the position field it holds at
            // the moment of the click.
            final SealViewHolder h = new SealViewHolder(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // h.position is updated on every bind, so a recycled view reports the bitmap
                    // it currently shows.
                    listener.onSealSelected(bitmaps.get(h.position), signType);
                }
            });
            return h;
        }
    }

    /**
     * Remembers the last position bound to it, and the adapter's click listener reads that field.
     */
    static class SealViewHolder extends RecyclerView.ViewHolder{

        int position;
        ImageView imageView;

        private SealViewHolder(View v){
            super(v);
            imageView = (ImageView) v;
        }

        void bind(int position, Bitmap value){
            this.position = position;
            imageView.setImageBitmap(value);
        }
    }
}
