/*
 * A Glide listener for GIF loads that starts the animation whenever the resource is ready;
 * returning false in both callbacks lets Glide still deliver the result or error to the target.
 */
package com.tellatec.WebexpensesUI3;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class GifDrawableRequestListener  implements RequestListener<GifDrawable> {
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        // A GIF already running is stopped and its callbacks cleared before it is started again.
        if(resource.isRunning()) {
            resource.stop();
            resource.clearAnimationCallbacks();
        }
        resource.start();
        return false;
    }
}
