/*
 * Connects SignSetActivity to its layout. bind looks up each required view in the given source,
 * casts it into the matching field on the target, and attaches listeners. Item clicks in the
 * signer list go to onSignerSelected, and debounced clicks on the toolbar layout go to
 * showSignerList. unbind clears the three view fields.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.view.ImageRecyclerView;

public class SignSetActivity$$ViewBinder<T extends SignSetActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is passed along so that a missing view produces an error naming
        // the field and method that need it.
        view = (View) finder.findRequiredView(source, R.id.signset_signerListView, "field 'signerListView' and method 'onSignerSelected'");
        target.signerListView = (ListView) finder.castView(view, R.id.signset_signerListView, "field 'signerListView'");
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View itemView,
                    int position,
                    long id
            ) {
                target.onSignerSelected(parent, itemView, position, id);
            }
        });
        target.recyclerView = (ImageRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.signset_recyclerView, "field 'recyclerView'"), R.id.signset_recyclerView, "field 'recyclerView'");
        target.subTitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.signset_subtitle, "field 'subTitleView'"), R.id.signset_subtitle, "field 'subTitleView'");
        // The toolbar layout is looked up only to attach a click listener; it is never stored in a
        // field.
        view = (View) finder.findRequiredView(source, R.id.signset_toolbar_layout, "method 'showSignerList'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showSignerList(clickedView);
            }
        });
    }

    /**
     * Only the fields are cleared here; the listeners set in bind stay attached to their views.
     */
    @Override
    public void unbind(T target) {
        target.signerListView = null;
        target.recyclerView = null;
        target.subTitleView = null;
    }
}
