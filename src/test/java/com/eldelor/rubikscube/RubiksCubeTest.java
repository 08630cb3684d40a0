/*
 * Checks RubiksCube and its AnimCubeView on a Robolectric screen whose recorded event names show
 * what the host would see. Each test starts from a new solved cube; events() idles the main looper
 * so queued model updates turn into CubeChanged and CubeSolved before they are read. apply gives
 * the model string a sequence produces from the initial state, which lets tests compare sequences
 * by their results. Animation tests poll fields of the view because the turning runs on its own
 * thread.
 */
package com.eldelor.rubikscube;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldelor.rubikscube.repack.AnimCubeView;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RubiksCubeTest {
    /**
     * Face n's nine facelets all hold colour n, in face order.
     */
    static final String SOLVED = "000000000111111111222222222333333333444444444555555555";
    static final List<String> CHANGED_AND_SOLVED = List.of("CubeChanged", "CubeSolved");
    ExampleScreen.Screen screen;
    HVArrangement arrangement;
    RubiksCube rubiksCube;
    AnimCubeView view;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(ExampleScreen.Screen.class).setup().get();
        rubiksCube = newCube();
        view = rubiksCube.cube;
    }

    RubiksCube newCube() {
        RubiksCube newCube = new RubiksCube(screen);
        arrangement = new HVArrangement(screen);
        newCube.SetupRubiksCube(arrangement);
        // Drops the events raised by setup.
        events();
        return newCube;
    }

    /** Events raised since the last call. */
    List<String> events() {
        ShadowLooper.idleMainLooper();
        List<String> events = new ArrayList<>(screen.events);
        screen.events.clear();
        return events;
    }

    String apply(String moves) {
        rubiksCube.ResetToInitialState();
        rubiksCube.SetMoveSequence(moves);
        rubiksCube.ApplyMoveSequence();
        return rubiksCube.stringrepresentation();
    }

    void waitForAnimation() throws InterruptedException {
        // Polls without the lock; the animation thread clears isAnimating when it ends.
        while (view.isAnimating) {
            Thread.sleep(10);
        }
    }

    void animateSlowly(String moves) throws InterruptedException {
        // 100000 ms a quarter turn is 5000 steps, so the first move stays under way for the rest
        // of the test.
        rubiksCube.SetSingleRotationSpeed(100000);
        rubiksCube.SetMoveSequence(moves);
        rubiksCube.AnimateMoveSequence();
        // Nonzero once the thread has taken its first frame step.
        while (view.originalAngle == 0) {
            Thread.sleep(10);
        }
    }

    int[] draw() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[view.getWidth() * view.getHeight()];
        bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
        return pixels;
    }

    static long count(int[] pixels, int colour) {
        return Arrays.stream(pixels).filter(pixel -> pixel == colour).count();
    }

    @Test
    public void setupPutsACubeAtItsSetupStateInTheArrangement() {
        assertSame(arrangement.getView(), view.getParent());
        assertEquals(SOLVED, rubiksCube.stringrepresentation());
        assertTrue(rubiksCube.IsSolved());
    }

    @Test
    public void setMoveSequenceReadsMovesThatTurnLayersAsARealCube() {
        // Expects text from the semicolon on to be ignored.
        assertEquals(apply("R U' F2"), apply("R U' F2;L B"));
        for (String face : "RLUDFB".split("")) {
            // Four quarter turns of any face give back the solved cube.
            assertEquals(SOLVED, apply(face.repeat(4)));
        }
        assertEquals(apply("R R R U U"), apply("R' U2"));
        // Opposite layers commute.
        assertEquals(apply("R L"), apply("L R"));
        // R U has order 105: repeated 105 times it solves, but not at 15, 21 or 35 (105 over 7, 5
        // and 3), and every smaller divisor of 105 divides one of these.
        assertEquals(SOLVED, apply("R U ".repeat(105)));
        for (int times : new int[]{15, 21, 35}) {
            assertNotEquals(SOLVED, apply("R U ".repeat(times)));
        }
    }

    @Test
    public void applyModesStepThroughTheSequenceAndRaiseEvents() {
        rubiksCube.SetMoveSequence("R U F");
        // One move, R, and one CubeChanged.
        rubiksCube.ApplyMove();
        assertEquals(List.of("CubeChanged"), events());
        rubiksCube.ApplyMoveSequence();
        // The sequence is done, so this changes nothing.
        rubiksCube.ApplyMove();
        assertEquals(apply("R U F"), rubiksCube.stringrepresentation());
        rubiksCube.ApplyMoveReversed();
        assertEquals(apply("R U"), rubiksCube.stringrepresentation());
        events();
        rubiksCube.ApplyMoveSequenceReversed();
        // At the start nothing is left to undo, so only reaching solved shows in the events.
        rubiksCube.ApplyMoveReversed();
        assertEquals(CHANGED_AND_SOLVED, events());
    }

    @Test
    public void animateModesTurnEachMoveInItsTime() throws InterruptedException {
        String turned = apply("R U2");
        rubiksCube.ResetToInitialState();
        // R takes 500 ms and is still turning after 200 ms; U2 takes 40 ms.
        rubiksCube.SetSingleRotationSpeed(500);
        rubiksCube.SetDoubleRotationSpeed(40);
        rubiksCube.AnimateMove();
        Thread.sleep(200);
        assertEquals(0, view.movePos);
        waitForAnimation();
        assertEquals(1, view.movePos);
        rubiksCube.AnimateMoveSequence();
        waitForAnimation();
        assertEquals(turned, rubiksCube.stringrepresentation());
        rubiksCube.SetSingleRotationSpeed(40);
        // Undoes only U2: one move back.
        rubiksCube.AnimateMoveReversed();
        waitForAnimation();
        assertEquals(1, view.movePos);
        events();
        rubiksCube.AnimateMoveSequenceReversed();
        waitForAnimation();
        assertEquals(CHANGED_AND_SOLVED, events());
    }

    @Test
    public void aTurnIsDrawnUnderWayAndStopAnimationEndsItAtOnce() throws InterruptedException {
        int[] still = draw();
        animateSlowly("R U");
        assertFalse(Arrays.equals(still, draw()));
        events();
        rubiksCube.StopAnimation();
        // A second stop finds no animation and raises nothing more.
        rubiksCube.StopAnimation();
        // The half-done R is dropped, so the cube draws as before.
        assertArrayEquals(still, draw());
        assertEquals(CHANGED_AND_SOLVED, events());
    }

    @Test
    public void resetToInitialStateBringsBackTheSetupStateAndStopsAnAnimation() throws InterruptedException {
        apply("F");
        events();
        rubiksCube.ResetToInitialState();
        assertEquals(CHANGED_AND_SOLVED, events());
        rubiksCube.ApplyMove();
        animateSlowly("R U");
        events();
        rubiksCube.ResetToInitialState();
        assertFalse(view.isAnimating);
        // Gives a thread still running time to raise events, which the check would then show.
        Thread.sleep(100);
        assertEquals(CHANGED_AND_SOLVED, events());
    }

    @Test
    public void generateRandomMovesMakesASequenceThatParses() {
        assertEquals("", rubiksCube.GenerateRandomMoves(0));
        rubiksCube.SetMoveSequence(rubiksCube.GenerateRandomMoves(20));
        // Each of the 20 generated moves parses as one move.
        assertEquals(20, view.move.length);
    }

    @Test
    public void restoreCubeBringsBackASavedCubeAndItsAnimation() throws InterruptedException {
        apply("R U F");
        // movePos is now 2, so the restored cube continues with F.
        rubiksCube.ApplyMoveReversed();
        String saved = rubiksCube.SaveCube();
        RubiksCube restored = newCube();
        restored.RestoreCube(saved);
        restored.ApplyMoveSequence();
        assertEquals(apply("R U F"), restored.stringrepresentation());
        animateSlowly("R U");
        // Saved mid-turn, the restored cube resumes the animation on its own thread, so stopping
        // the source leaves it running.
        restored.RestoreCube(rubiksCube.SaveCube());
        rubiksCube.StopAnimation();
        assertTrue(restored.cube.isAnimating);
        // Stopped so its thread doesn't outlive the test.
        restored.StopAnimation();
    }

    @Test
    public void looksShowTheColoursSet() {
        rubiksCube.SetCubeColors(new YailList(0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xff00ffff));
        rubiksCube.SetFaceletsBorderColor(0xff808080);
        rubiksCube.SetBackgroundColor(0xff404040);
        rubiksCube.RefreshWithNewProperties();
        int[] pixels = draw();
        // R, U and F face the viewer.
        for (int face : new int[]{0, 2, 4}) {
            assertTrue(count(pixels, view.cubeColors[face]) > 1000);
            // Opposite faces L, D and B are hidden while backfacesDistance is 0.
            assertEquals(0, count(pixels, view.cubeColors[face + 1]));
        }
        assertTrue(count(pixels, 0xff808080) > 1000);
        assertTrue(count(pixels, 0xff404040) > 1000);
        rubiksCube.SetBackFacesDistance(2);
        // Face L's colour at 60%.
        assertTrue(count(draw(), 0xff009900) > 1000);
    }

    @Test
    public void dragsTurnTheViewOrOnAnEditableCubeAFace() {
        String turned = apply("F");
        rubiksCube.ResetToInitialState();
        double[] eye = view.eye.clone();
        // The first drag, not editable, turns the view; the second, editable, turns F clockwise
        // and raises the only CubeChanged.
        for (boolean editable : new boolean[]{false, true}) {
            events();
            rubiksCube.SetEditable(editable);
            // The view's centre shows face F, up and right of F's centre: this drag goes clockwise round it.
            float x = view.getWidth() / 2f;
            float y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 20, y + 20, 0));
        }
        // The view drag moved eye.
        assertNotEquals(eye[0], view.eye[0], 0.1);
        assertEquals(turned, rubiksCube.stringrepresentation());
        assertEquals(List.of("CubeChanged"), events());
    }

    @Test
    public void setStringCubeModelInternalReadsSixFacesOfNine() {
        assertArrayEquals(view.cube, rubiksCube.setStringCubeModelInternal(apply("R")));
        // A one-character string gives null.
        assertNull(rubiksCube.setStringCubeModelInternal("0"));
    }
}
