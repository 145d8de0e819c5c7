/*
 * Runs the onboarding tutorial. It builds five pages from drawable names and title and content
 * strings, shows them in a ViewPager2 with a tab indicator, and leaves for HomeActivity through a
 * skip button. The page-change callback and each fragment call back into loadImage and
 * clearImageView. Those stop any running animation on an ImageView and reload its drawable through
 * Glide as a GIF, so a page's animation starts over when it is shown. The skip button is exposed
 * so the callback can restyle it for each page.
 */
package com.tellatec.WebexpensesUI3;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.tellatec.WebexpensesUI3.rewrite.adapters.TutorialPagerFragmentAdapter;
import com.tellatec.WebexpensesUI3.rewrite.models.Tutorial;

import java.util.ArrayList;
import java.util.List;

public class TutorialBaseActivity extends AppCompatActivity {

    /**
     * Drawables are found by name with getIdentifier, which gives 0 when no drawable of that name
     * exists. The list order is the page order.
     */
    private List<Tutorial> getTutorialList() {
        List<Tutorial> tutorialList = new ArrayList<>();

        tutorialList.add(
                new Tutorial(
                        getResources().getIdentifier(
                                "tutorial_animation_dashboard",
                                "drawable",
                                getPackageName()
                        ),
                        getString(R.string.tutorial_title_0),
                        getString(R.string.tutorial_content_0)
                )
        );
        tutorialList.add(
                new Tutorial(
                        getResources().getIdentifier(
                                "tutorial_animation_navigation",
                                "drawable",
                                getPackageName()
                        ),
                        getString(R.string.tutorial_title_1),
                        getString(R.string.tutorial_content_1)
                )
        );
        tutorialList.add(
                new Tutorial(
                        getResources().getIdentifier(
                                "tutorial_animation_gesture",
                                "drawable",
                                getPackageName()
                        ),
                        getString(R.string.tutorial_title_2),
                        getString(R.string.tutorial_content_2)
                )
        );
        tutorialList.add(
                new Tutorial(
                        getResources().getIdentifier(
                                "tutorial_animation_acr",
                                "drawable",
                                getPackageName()
                        ),
                        getString(R.string.tutorial_title_3),
                        getString(R.string.tutorial_content_3)
                )
        );
        tutorialList.add(
                new Tutorial(
                        getResources().getIdentifier(
                                "tutorial_image_notifications",
                                "drawable",
                                getPackageName()
                        ),
                        getString(R.string.tutorial_title_4),
                        getString(R.string.tutorial_content_4)
                )
        );

        return tutorialList;
    }

    private Button skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial_base);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager = findViewById(R.id.pager);

        List<Tutorial> tutorialList = this.getTutorialList();
        // Builds one fragment per tutorial at the same index, so a page position selects matching
        // entries in both lists.
        List<Fragment> fragmentList = new ArrayList<>();
        for (Tutorial tutorial : tutorialList) {
            fragmentList.add(tutorial.createFragment());
        }
        TutorialPagerFragmentAdapter tutorialPagerAdapter =
                new TutorialPagerFragmentAdapter(
                        this,
                        fragmentList
                );

        viewPager.setAdapter(tutorialPagerAdapter);

        // The tab configurator does nothing, so tabs carry no text and serve only as position dots
        // that follow the pager.
        new TabLayoutMediator(
                tabLayout,
                viewPager,
                (tab, position) -> { }
        ).attach();

        // The callback receives both lists and relies on their shared indices.
        viewPager.registerOnPageChangeCallback(
                new TutorialOnPageChangeCallback(
                        this,
                        tabLayout,
                        fragmentList,
                        tutorialList
                )
        );

        skipButton = findViewById(R.id.tutorial_skip_button);
        // Starts HomeActivity from any page. This activity is not finished here, so it stays on
        // the back stack.
        skipButton.setOnClickListener(
                v -> startActivity(new Intent(this, HomeActivity.class))
        );
    }

    public Button getSkipButton() {
        return skipButton;
    }

    /**
     * Fades the view in, then loads the drawable through Glide as a GIF. An Animatable or bitmap
     * drawable currently shown by the view is kept as the error fallback.
     */
    public void loadImage(ImageView imageView, int drawableId) {
        // Stops a running animation and its Glide request first, so the new GIF load starts fresh.
        clearImageView(imageView);

        imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

        Drawable errorDrawable = imageView.getDrawable();
        if (!((imageView.getDrawable() instanceof Animatable) ||
                (imageView.getDrawable() instanceof BitmapDrawable))
        ) {
            errorDrawable = null;
        }

        Glide.with(this)
                .asGif()
                .load(Integer.valueOf(drawableId))
                .listener(new GifDrawableRequestListener())
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(errorDrawable) // Using the default image in case of a loading error.
                .into(imageView);
    }

    /**
     * Does nothing unless the view shows an Animatable that is running. Only then does it stop it
     * and clear Glide's request on the view, leaving the view ready for a new load.
     */
    public void clearImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof Animatable)) {
            return;
        }

        Animatable animatable = ((Animatable) drawable);
        if (!animatable.isRunning()) {
            return;
        }

        animatable.stop();
        Glide.with(this).clear(imageView);
    }
}
