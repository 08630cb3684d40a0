/*
 * Wraps a 3D cube view as an App Inventor non-visible component whose blocks forward to that view.
 * SetupRubiksCube must run first: it creates the view inside the arrangement's layout, registers
 * this object as the view's model listener and records the starting state as the solved reference.
 * After that, each model update from the view fires CubeChanged, then CubeSolved when the current
 * digit string equals that reference. The whole view state can be saved as Base64 text (Bundle to
 * Parcel bytes) and restored from it, with the restore done under the view's stateLock.
 */
package com.eldelor.rubikscube;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.widget.FrameLayout;

import com.eldelor.rubikscube.repack.AnimCubeView;
import com.eldelor.rubikscube.repack.CubeMathUtil;
import com.eldelor.rubikscube.repack.CubeModelListener;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

public class RubiksCube extends AndroidNonvisibleComponent implements CubeModelListener {
    /**
     * Stays empty until SetupRubiksCube stores the view's digit string there; IsSolved compares
     * the current string with it.
     */
    public String solvedModel = "";
    /**
     * The second character names the axis, so R and L share X; randomFace uses it so that two
     * moves in a row never turn the same axis.
     */
    private static final String[] faceMoves = {"RX", "LX", "UY", "DY", "FZ", "BZ"};
    public Context context;
    /**
     * Stays null until SetupRubiksCube, so any method that uses it throws NullPointerException
     * before then.
     */
    public AnimCubeView cube;

    public RubiksCube(ComponentContainer container) {
        super(container.$form());
        context = container.$context();
    }

    public void CubeChanged() {
        EventDispatcher.dispatchEvent(this, "CubeChanged");
    }

    public void CubeSolved() {
        EventDispatcher.dispatchEvent(this, "CubeSolved");
    }

    public void AnimateMove() {
        cube.startAnimation(2);
    }

    public void AnimateMoveReversed() {
        cube.startAnimation(3);
    }

    public void AnimateMoveSequence() {
        cube.startAnimation(0);
    }

    public void AnimateMoveSequenceReversed() {
        cube.startAnimation(1);
    }

    public void ApplyMove() {
        cube.startAnimation(6);
    }

    public void ApplyMoveReversed() {
        cube.startAnimation(7);
    }

    public void ApplyMoveSequence() {
        cube.startAnimation(4);
    }

    public void ApplyMoveSequenceReversed() {
        cube.startAnimation(5);
    }

    public String GenerateRandomMoves(int count) {
        return generateScramble(count);
    }

    public boolean IsSolved() {
        // Solved means the current model prints to exactly the string captured at setup, e.g.
        // "0011" against "0011".
        return solvedModel.equals(stringrepresentation());
    }

    public void RefreshWithNewProperties() {
        cube.refresh();
    }

    public void ResetToInitialState() {
        // The stop, the movePos reset and the copy of initialCube into cube all happen under
        // stateLock, so the model is never seen half copied.
        synchronized (cube.stateLock) {
            boolean wasAnimating = cube.isAnimating;
            if (wasAnimating) {
                cube.stopAnimation();
            }
            cube.movePos = 0;
            CubeMathUtil.copyArray2D(cube.initialCube, cube.cube);
            // The model listener is notified here only when no animation was running at the time
            // of the call.
            if (!wasAnimating) {
                cube.notifyCubeModelUpdate();
            }
        }
        // The redraw request is made after the lock is released.
        cube.refresh();
    }

    public void RestoreCube(String text) {
        // Malformed text throws IllegalArgumentException.
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        Bundle bundle = bytesToBundle(bytes);
        synchronized (cube.stateLock) {
            for (int i = 0; i < cube.cube.length; i++) {
                // Rows are read from keys "AnimCubeState::cube0", "...cube1" and so on, up to the
                // current row count, and the decoded arrays replace the rows.
                cube.cube[i] = bundle.getIntArray("AnimCubeState::cube" + i);
            }
            for (int i = 0; i < cube.initialCube.length; i++) {
                cube.initialCube[i] = bundle.getIntArray("AnimCubeState::initialCube" + i);
            }
            cube.move = bundle.getIntArray("AnimCubeState::move");
            cube.movePos = bundle.getInt("AnimCubeState::movePos");
            cube.originalAngle = bundle.getDouble("AnimCubeState::originalAngle");
            // eye, eyeX and eyeY keep their existing arrays and take three values each; a stored
            // array shorter than three throws.
            System.arraycopy(bundle.getDoubleArray("AnimCubeState::eye"), 0, cube.eye, 0, 3);
            System.arraycopy(bundle.getDoubleArray("AnimCubeState::eyeX"), 0, cube.eyeX, 0, 3);
            System.arraycopy(bundle.getDoubleArray("AnimCubeState::eyeY"), 0, cube.eyeY, 0, 3);
            cube.editable = bundle.getBoolean("AnimCubeState::editable");
            cube.backfacesDistance = bundle.getInt("AnimCubeState::backfacesDistance");
            // The distance goes through the setter as well as the field, so whatever the setter
            // applies also takes effect.
            cube.setBackFacesDistance(cube.backfacesDistance);
            cube.singleRotationSpeed = bundle.getInt("AnimCubeState::singleRotationSpeed");
            cube.doubleRotationSpeed = bundle.getInt("AnimCubeState::doubleRotationSpeed");
            cube.isDebuggable = bundle.getBoolean("AnimCubeState::isDebuggable");
            cube.refresh();
            // An animation is restarted only when the state was saved as animating and its mode is
            // not -1.
            if (bundle.getBoolean("AnimCubeState::isAnimating")) {
                int animationMode = bundle.getInt("AnimCubeState::animationMode");
                if (animationMode != -1) {
                    cube.startAnimation(animationMode);
                }
            }
        }
    }

    public String SaveCube() {
        // Base64.DEFAULT wraps the output with line breaks; RestoreCube decodes with the same
        // flag, so the text can be passed back unchanged.
        return Base64.encodeToString(bundleToBytes(cube.saveState()), Base64.DEFAULT);
    }

    public void SetBackFacesDistance(int distance) {
        cube.setBackFacesDistance(distance);
    }

    public void SetBackgroundColor(int color) {
        cube.setBackgroundColor(color);
    }

    public void SetCubeColors(YailList colorList) {
        // Each list item must be a decimal integer, or Integer.parseInt throws
        // NumberFormatException.
        int[] colors = getIntArray(colorList.toStringArray());
        // isInEditMode is true only in a layout editor; otherwise only the first six colors are
        // copied, and a list shorter than six throws.
        if (cube.isInEditMode()) {
            for (int i = 0; i < colors.length; i++) {
                cube.cubeColors[i] = colors[i];
            }
        } else {
            for (int i = 0; i < 6; i++) {
                cube.cubeColors[i] = colors[i];
            }
        }
    }

    public void SetDoubleRotationSpeed(int speed) {
        cube.doubleRotationSpeed = speed;
    }

    public void SetEditable(boolean editable) {
        cube.editable = editable;
    }

    public void SetFaceletsBorderColor(int color) {
        cube.faceletsBorderColor = color;
    }

    public void SetMoveSequence(String text) {
        // Sequences are separated by ';'; only the first one is applied
        int count = 1;
        // The count is one more than the number of ';' characters, e.g. "R U;F" gives 2.
        for (int index = text.indexOf(';'); index != -1; index = text.indexOf(';', index + 1)) {
            count++;
        }
        int[][] sequences = new int[count][];
        int start = 0;
        int index = text.indexOf(';');
        int n = 0;
        // For "R U;F" this loop parses "R U" into sequences[0], and the code after it parses the
        // tail "F" into sequences[1].
        for (; index != -1; index = text.indexOf(';', start)) {
            sequences[n++] = AnimCubeView.parseMoveSequence(text.substring(start, index));
            start = index + 1;
        }
        sequences[n] = AnimCubeView.parseMoveSequence(text.substring(start));
        cube.move = sequences[0];
        // Resetting movePos makes the next animation or apply start at the first move of the new
        // sequence.
        cube.movePos = 0;
    }

    public void SetSingleRotationSpeed(int speed) {
        cube.singleRotationSpeed = speed;
    }

    public void SetupRubiksCube(HVArrangement arrangement) {
        // The arrangement's view must be a FrameLayout, otherwise ClassCastException is thrown.
        FrameLayout layout = (FrameLayout) arrangement.getView();
        cube = new AnimCubeView(context);
        layout.addView(cube, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        synchronized (cube.stateLock) {
            // The listener is set under stateLock, the same lock the other model changes use.
            cube.cubeModelListener = this;
        }
        // The fresh view's model becomes the solved reference for IsSolved.
        solvedModel = stringrepresentation();
    }

    public void StopAnimation() {
        cube.stopAnimation();
    }

    public byte[] bundleToBytes(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public Bundle bytesToBundle(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it must go back to 0
        // before readBundle.
        parcel.setDataPosition(0);
        // AnimCubeView's class loader is passed so that readBundle can resolve any classes stored
        // in the bundle.
        Bundle bundle = parcel.readBundle(AnimCubeView.class.getClassLoader());
        parcel.recycle();
        return bundle;
    }

    public int[] getIntArray(String[] texts) {
        int[] values = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            values[i] = Integer.parseInt(texts[i]);
        }
        return values;
    }

    @Override
    public void onCubeModelUpdate(int[][] model) {
        // CubeChanged fires on every update and comes before CubeSolved; the solved check rereads
        // the view's model through IsSolved.
        CubeChanged();
        if (IsSolved()) {
            CubeSolved();
        }
    }

    public int[][] setStringCubeModelInternal(String text) {
        int[][] model = new int[6][9];
        // Any length other than 54 returns null (six faces of nine facelets).
        if (text.length() != 54) {
            return null;
        }
        for (int face = 0; face < 6; face++) {
            for (int facelet = 0; facelet < 9; facelet++) {
                for (int color = 0; color < 6; color++) {
                    // The character for face 2, facelet 4 is at index 2*9+4 = 22; a digit outside
                    // 0–5 leaves the default 0, and a non-digit throws NumberFormatException.
                    if (Integer.parseInt(text.charAt((face * 9) + facelet) + "") == color) {
                        model[face][facelet] = color;
                    }
                }
            }
        }
        return model;
    }

    public String stringrepresentation() {
        String text = "";
        // Values are joined in face order with no separator, e.g. {{0,0},{1,1}} gives "0011".
        for (int face = 0; face < cube.getCubeModel().length; face++) {
            for (int facelet = 0; facelet < cube.getCubeModel()[face].length; facelet++) {
                text = text + Integer.toString(cube.getCubeModel()[face][facelet]);
            }
        }
        return text;
    }

    public static String randomFace(String previous) {
        while (true) {
            String face = faceMoves[(int) (Math.random() * faceMoves.length)];
            // The starting value "  " has a space as its axis character, so any face is accepted
            // for the first move.
            if (face.charAt(1) != previous.charAt(1)) {
                return face;
            }
        }
    }

    public static String randomDirection() {
        // Math.random() is in [0,1), so the index is 0, 1 or 2, each with equal chance.
        switch ((int) (Math.random() * 3.0d)) {
            case 0:
                return "";
            case 1:
                return "'";
            default:
                return "2";
        }
    }

    public static String generateScramble(int count) {
        String scramble = "";
        String face = "  ";
        for (int i = 0; i < count; i++) {
            // Passing the previous pick forces each move onto a different axis from the move
            // before it.
            face = randomFace(face);
            // Each move ends with a space, so the result has a trailing space, e.g. "R U2 F' ".
            // When count <= 0 the result is "".
            scramble = scramble + face.charAt(0) + randomDirection() + " ";
        }
        return scramble;
    }
}
