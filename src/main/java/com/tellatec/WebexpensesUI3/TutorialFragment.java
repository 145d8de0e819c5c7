/*
 * Shows one tutorial page, with title, text and image taken from its arguments. The image's GIF is
 * restarted each time the page resumes and each time the image is tapped, and the loading is
 * handed to the hosting TutorialBaseActivity. The host must be that activity, because the code
 * casts getActivity() to it.
 */
package com.tellatec.WebexpensesUI3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * One tutorial page. Its image, title and text travel in its arguments, so that the system can
 * create the page again after a rotation.
 */
public class TutorialFragment extends Fragment {

    private int drawableId;
    private String title;
    private String content;
    private View view;
    private ImageView imageView;

    /**
     * No-argument constructor the system uses when it recreates the page; the values then come
     * back from the saved arguments.
     */
    public TutorialFragment() {
    }

    public TutorialFragment(int drawableId, String title, String content) {
        Bundle arguments = new Bundle();
        arguments.putInt("drawableId", drawableId);
        arguments.putString("title", title);
        arguments.putString("content", content);
        setArguments(arguments);
    }

    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Read from the arguments rather than the constructor, so recreated pages get the same
        // values. requireArguments throws if none were set.
        this.drawableId = requireArguments().getInt("drawableId");
        this.title = requireArguments().getString("title");
        this.content = requireArguments().getString("content");
        this.view = inflater.inflate(R.layout.tutorial_fragment, container, false);
        ((TextView) this.view.findViewById(R.id.tutorial_title)).setText(this.title);
        ((TextView) this.view.findViewById(R.id.tutorial_content)).setText(this.content);
        this.imageView = this.view.findViewById(R.id.tutorial_image);
        this.imageView.setImageResource(this.drawableId);

        // Attaches the tap listener that restarts the animation.
        onImageViewClick(this.view);

        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up again because onPause clears the reference. The GIF restarts every time the
        // page becomes active.
        this.imageView = this.view.findViewById(R.id.tutorial_image);
        this.imageView.setImageResource(this.drawableId);

        ((TutorialBaseActivity) Objects.requireNonNull(getActivity())).clearImageView(this.imageView);
        ((TutorialBaseActivity) Objects.requireNonNull(getActivity())).loadImage(this.imageView, this.drawableId);

        onImageViewClick(this.view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reference is dropped while paused; onResume and the tap listener look it up again.
        imageView = null;
    }

    private void onImageViewClick(View v) {
        this.imageView.setOnClickListener(
                v1 -> {
                    // Resets the view to the still drawable, then stops and reloads it, so each
                    // tap plays the animation from the start.
                    this.imageView = this.view.findViewById(R.id.tutorial_image);
                    this.imageView.setImageResource(this.drawableId);

                    ((TutorialBaseActivity) Objects.requireNonNull(getActivity())).clearImageView(this.imageView);
                    ((TutorialBaseActivity) Objects.requireNonNull(getActivity())).loadImage(this.imageView, this.drawableId);

                    // Inflates the layout again without attaching it.
                    getLayoutInflater().inflate(
                            R.layout.tutorial_fragment,
                            (ViewGroup) this.view.findViewById(((View) this.view.getParent()).getId()),
                            false
                    );
                    this.view.performClick();
                }
        );
    }
}
