package com.eldelor.rubikscube;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HVArrangement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The host's part: a screen with one arrangement and the cube on it, scrambled and solved again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleScreen {
    /** A screen whose only handler prints each event. */
    public static class Screen extends Form {
        @Override
        public boolean dispatchEvent(Object component, String eventName, Object[] args) {
            System.out.println("event: " + eventName);
            return true;
        }
    }

    @Test
    public void run() throws Exception {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        HVArrangement arrangement = new HVArrangement(screen);
        RubiksCube rubiksCube = new RubiksCube(screen);
        rubiksCube.SetupRubiksCube(arrangement);

        String scramble = rubiksCube.GenerateRandomMoves(20);
        System.out.println("scramble: " + scramble);
        rubiksCube.SetMoveSequence(scramble);
        rubiksCube.SetSingleRotationSpeed(100);
        rubiksCube.SetDoubleRotationSpeed(150);
        rubiksCube.AnimateMoveSequence();
        while (rubiksCube.cube.isAnimating) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("model: " + rubiksCube.stringrepresentation() + " solved: " + rubiksCube.IsSolved());

        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        rubiksCube.ApplyMoveSequenceReversed();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("model: " + rubiksCube.stringrepresentation() + " solved: " + rubiksCube.IsSolved());
    }
}
