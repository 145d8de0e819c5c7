package com.tellatec.WebexpensesUI3;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start under Robolectric (see README): boots the launcher activity, lets the
 * start-up run, then prints the screen it reached and writes target/screen.png.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity front = host.run(Long.getLong("app.run.millis", 5000));
        System.out.println("== screen: " + front.getClass().getName());
        System.out.print(AppHost.visibleTexts(front));
        AppHost.screenshot(front, new File("target/screen.png"));
        System.out.println("== screenshot: target/screen.png");
    }
}
