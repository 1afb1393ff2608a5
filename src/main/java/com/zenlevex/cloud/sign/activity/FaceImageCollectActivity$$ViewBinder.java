/*
 * Binds the face-collection page's five required views to the target's fields. Clicks on the face
 * image and on the confirm button go, debounced, to OnClick, and unbind nulls the five fields
 * again. bind must run before those fields are used.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anton46.stepsview.StepsView;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.view.Toolbar;

public class FaceImageCollectActivity$$ViewBinder<T extends FaceImageCollectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    // Unlike the identity page's binder, this one attaches no click listener to the toolbar.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.faceImage_view, "field 'faceImageView' and method 'OnClick'");
    target.faceImageView = finder.castView(view, R.id.faceImage_view, "field 'faceImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // Both click targets share one handler, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.faceImage_button, "field 'faceImageButton' and method 'OnClick'");
    target.faceImageButton = finder.castView(view, R.id.faceImage_button, "field 'faceImageButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // The step view is only stored; the page redraws it itself.
    view = finder.findRequiredView(source, R.id.faceImage_stepView, "field 'faceImageStepView'");
    target.faceImageStepView = finder.castView(view, R.id.faceImage_stepView, "field 'faceImageStepView'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the listeners remain on the views.
    target.toolbarTitle = null;
    target.toolbar = null;
    target.faceImageView = null;
    target.faceImageButton = null;
    target.faceImageStepView = null;
  }
}
