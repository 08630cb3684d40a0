/*
 * Runs the cube end to end on a Robolectric activity: a scramble of 20 random moves, animated at
 * 100 ms a quarter and 150 ms a half turn, a saved picture, then an undo. The animation runs on
 * its own thread while redraws and events are posted to the main looper, so the test idles that
 * looper as it polls. Screen prints and records each event name.
 */
package com.eldelor.rubikscube;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HVArrangement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The host's part: a screen with a cube, scrambled and solved again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleScreen {
    public static class Screen extends Form {
        public final List<String> events = new ArrayList<>();

        @Override
        public boolean dispatchEvent(Object component, String eventName, Object[] args) {
            System.out.println("event: " + eventName);
            // ArrayList.add returns true, so every event is reported as handled.
            return events.add(eventName);
        }
    }

    @Test
    public void run() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        RubiksCube rubiksCube = new RubiksCube(screen);
        rubiksCube.SetupRubiksCube(new HVArrangement(screen));
        rubiksCube.SetMoveSequence(rubiksCube.GenerateRandomMoves(20));
        rubiksCube.SetSingleRotationSpeed(100);
        rubiksCube.SetDoubleRotationSpeed(150);
        rubiksCube.AnimateMoveSequence();
        while (rubiksCube.cube.isAnimating) {
            // Runs posted redraws and model updates; without this they would wait until the end.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        System.out.println("model: " + rubiksCube.stringrepresentation() + " solved: " + rubiksCube.IsSolved());
        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Writes the drawn screen as a PNG under target; NATIVE graphics mode makes Robolectric
        // draw real pixels.
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Undoes the whole sequence at once, so the model should print as solved.
        rubiksCube.ApplyMoveSequenceReversed();
        ShadowLooper.idleMainLooper();
        System.out.println("model: " + rubiksCube.stringrepresentation() + " solved: " + rubiksCube.IsSolved());
    }
}
