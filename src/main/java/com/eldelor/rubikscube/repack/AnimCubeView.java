/*
 * Keeps a 6 x 9 colour model of the cube, a move sequence with a position in it, and three view
 * vectors, and draws and edits them. startAnimation either applies moves at once or starts a
 * thread that, holding stateLock, steps originalAngle every 20 ms, asks for a frame with refresh
 * and applies each finished move with applyMove. onDraw calls project, which builds the squares
 * under the same lock, sorts them far to near and paints them in that order. Touch events either
 * turn the view vectors or, on an editable cube, turn the touched face. Model changes reach
 * cubeModelListener through handler, which is built on the main looper.
 */
package com.eldelor.rubikscube.repack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Draws a Rubik's cube in 3D and turns its layers. The model holds faces R L U D F B, each with 9
 * facelets row by row as seen from outside, each a colour number. A move is face * 4 + quarter
 * turns clockwise. Space is measured in half facelets: the cube spans -3 to 3.
 */
public class AnimCubeView extends View {
    /** Outward normal, column axis and row axis of each face. */
    private static final double[][][] FACES = {
        {{1, 0, 0}, {0, 0, -1}, {0, -1, 0}},
        {{-1, 0, 0}, {0, 0, 1}, {0, -1, 0}},
        {{0, 1, 0}, {1, 0, 0}, {0, 0, 1}},
        {{0, -1, 0}, {1, 0, 0}, {0, 0, -1}},
        {{0, 0, 1}, {1, 0, 0}, {0, -1, 0}},
        {{0, 0, -1}, {-1, 0, 0}, {0, -1, 0}}};
    /**
     * Frame interval: each animation step waits this long, and a turn's step count is its speed
     * divided by this, so 400 ms gives 20 steps.
     */
    private static final int STEP_MILLIS = 20;

    /**
     * Guards the model, move, movePos, the animation fields and the view vectors; the animation
     * thread holds it except while it waits between frames.
     */
    public final Object stateLock = new Object();
    public boolean isAnimating;
    /**
     * Index in move of the next move forward; the moves before it are done. startAnimation keeps
     * it between 0 and move.length.
     */
    public int movePos;
    public int[][] cube = new int[6][9];
    public int[][] initialCube = new int[6][9];
    public int[] move = new int[0];
    /**
     * Current angle in radians of the turning layer; 0 whenever no turn is under way.
     */
    public double originalAngle;
    /** Unit vectors towards the viewer, right and up on the screen. */
    public double[] eye = CubeMathUtil.normalize(new double[]{0.5, 0.6, 1});
    /**
     * eyeX is built perpendicular to world up and eye, then eyeY perpendicular to both;
     * onTouchEvent rebuilds them the same way after each drag.
     */
    public double[] eyeX = CubeMathUtil.normalize(CubeMathUtil.crossProduct(new double[3], new double[]{0, 1, 0}, eye));
    public double[] eyeY = CubeMathUtil.crossProduct(new double[3], eye, eyeX);
    /**
     * Lets a drag that starts on a face turn that face instead of the view.
     */
    public boolean editable;
    /** In facelets; 0 hides the faces turned away. */
    public int backfacesDistance;
    /** Milliseconds a quarter turn takes. */
    public int singleRotationSpeed = 400;
    /** Milliseconds a half turn takes. */
    public int doubleRotationSpeed = 600;
    public boolean isDebuggable;
    /**
     * Indexed by the colour numbers in cube; in the starting model face n holds colour n, so the
     * entries go in face order R L U D F B.
     */
    public int[] cubeColors = {Color.RED, 0xffff8000, Color.WHITE, Color.YELLOW, 0xff00a000, Color.BLUE};
    public int faceletsBorderColor = Color.BLACK;
    public CubeModelListener cubeModelListener;

    /**
     * Takes the main looper; refresh and notifyCubeModelUpdate go through it so their work reaches
     * the main thread even when called from the animation thread.
     */
    private final MainThreadHandler handler = new MainThreadHandler(this, Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Thread animationThread;
    /**
     * -1 when no animation thread runs; otherwise the mode given to startAnimation.
     */
    private int animationMode = -1;
    /**
     * The move now turning; project reads its face as the layer to draw turned.
     */
    private int turningMove;
    /** Pixels per half facelet. */
    private double scale;
    private float downX, downY, lastX, lastY;
    /**
     * Face under the finger at ACTION_DOWN on an editable cube, else -1, which makes finger moves
     * turn the view.
     */
    private int touchedFace = -1;

    public AnimCubeView(Context context) {
        super(context);
        // Face n gets colour n, a solved cube, which also becomes the initial state.
        for (int face = 0; face < 6; face++) {
            Arrays.fill(cube[face], face);
        }
        CubeMathUtil.copyArray2D(cube, initialCube);
    }

    /**
     * Returns the live array, not a copy, so a listener holding it sees later changes.
     */
    public int[][] getCubeModel() {
        return cube;
    }

    /**
     * Each of the letters R L U D F B makes one move and every other character is skipped; a
     * following 2 makes a half turn, a following apostrophe three quarters (counter-clockwise),
     * anything else one quarter. Example: R U' F2 gives 0*4+1 = 1, 2*4+3 = 11 and 4*4+2 = 18. The
     * array is sized for one move per character and trimmed to count.
     */
    public static int[] parseMoveSequence(String text) {
        int[] moves = new int[text.length()];
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            int face = "RLUDFB".indexOf(text.charAt(i));
            if (face >= 0) {
                char suffix = i + 1 < text.length() ? text.charAt(i + 1) : ' ';
                moves[count++] = face * 4 + (suffix == '2' ? 2 : suffix == '\'' ? 3 : 1);
            }
        }
        return Arrays.copyOf(moves, count);
    }

    /** Modes 0 and 1 animate the rest of move forward or back, 2 and 3 one move; 4 to 7 do so at once. */
    public void startAnimation(int mode) {
        synchronized (stateLock) {
            // Only a restored animation starts part way through its move: stopping sets originalAngle to 0.
            stopAnimation();
            // Clamps a position left out of range, for instance by a shorter sequence set since,
            // so hasNext and nextMove index move within bounds.
            movePos = Math.max(0, Math.min(movePos, move.length));
            if (!hasNext(mode)) {
                return;
            }
            // Modes 4 and 5 loop until the sequence is done, 6 and 7 stop after one move; the
            // listener hears once, after all of them.
            if (mode >= 4) {
                do {
                    advance(mode);
                } while (mode < 6 && hasNext(mode));
                notifyCubeModelUpdate();
                refresh();
                return;
            }
            isAnimating = true;
            animationMode = mode;
            // The new thread blocks on stateLock until this method returns.
            animationThread = new Thread(this::runAnimation);
            animationThread.start();
        }
    }

    public void stopAnimation() {
        synchronized (stateLock) {
            // Ending drops the half-done move: movePos is unchanged and originalAngle returns to
            // 0, so the model stays as it was before that move, yet the listener is still told.
            if (isAnimating) {
                endAnimation();
                notifyCubeModelUpdate();
                refresh();
            }
        }
    }

    public void notifyCubeModelUpdate() {
        // Queued on handler rather than called here, so the listener runs on the main looper and
        // not inside the animation thread.
        handler.sendEmptyMessage(2424);
    }

    void handleMainThreadMessage() {
        if (cubeModelListener != null) {
            cubeModelListener.onCubeModelUpdate(getCubeModel());
        }
    }

    public void refresh() {
        // invalidate belongs on the main thread, so the redraw is posted there; this lets the
        // animation thread ask for frames.
        handler.post(new CubeRefresher(this));
    }

    static void redraw(AnimCubeView view) {
        view.invalidate();
    }

    /** Runs on the main thread when an animation has ended; nothing is left to do there. */
    static void animationEnded() {
    }

    public void setBackFacesDistance(int distance) {
        backfacesDistance = distance;
        refresh();
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        String key = "AnimCubeState::";
        // Read under the lock so a running animation can't change the model between entries;
        // isAnimating, animationMode and originalAngle let a restore resume a turn part way.
        synchronized (stateLock) {
            for (int i = 0; i < cube.length; i++) {
                state.putIntArray(key + "cube" + i, cube[i]);
                state.putIntArray(key + "initialCube" + i, initialCube[i]);
            }
            state.putIntArray(key + "move", move);
            state.putInt(key + "movePos", movePos);
            state.putDouble(key + "originalAngle", originalAngle);
            state.putDoubleArray(key + "eye", eye);
            state.putDoubleArray(key + "eyeX", eyeX);
            state.putDoubleArray(key + "eyeY", eyeY);
            state.putBoolean(key + "editable", editable);
            state.putInt(key + "backfacesDistance", backfacesDistance);
            state.putInt(key + "singleRotationSpeed", singleRotationSpeed);
            state.putInt(key + "doubleRotationSpeed", doubleRotationSpeed);
            state.putBoolean(key + "isDebuggable", isDebuggable);
            state.putBoolean(key + "isAnimating", isAnimating);
            state.putInt(key + "animationMode", animationMode);
        }
        return state;
    }

    private boolean hasNext(int mode) {
        // Forward (even mode) needs a move at movePos, backward one just before it.
        return mode % 2 == 0 ? movePos < move.length : movePos > 0;
    }

    /** The next move forward, or the last one done, undone. */
    private int nextMove(int mode) {
        if (mode % 2 == 0) {
            return move[movePos];
        }
        int done = move[movePos - 1];
        // Keeps the face and turns the quarter count q into 4 - q: U' = 11 gives 8 + 4 - 3 = 9,
        // which is U; a half turn stays a half turn.
        return done - done % 4 + 4 - done % 4;
    }

    private void advance(int mode) {
        applyMove(nextMove(mode));
        movePos += mode % 2 == 0 ? 1 : -1;
    }

    private void runAnimation() {
        Thread self = Thread.currentThread();
        // The lock is held for the whole run except inside wait, so drawing never sees the model
        // and angle mid-update.
        synchronized (stateLock) {
            try {
                // Ends once endAnimation or a new startAnimation replaces animationThread.
                while (animationThread == self) {
                    turningMove = nextMove(animationMode);
                    int quarters = turningMove % 4;
                    // Three quarters turn one quarter the other way, so R' animates through -90
                    // degrees rather than 270.
                    double fullAngle = (quarters == 3 ? -1 : quarters) * Math.PI / 2;
                    // Example: a quarter turn at 400 ms takes 20 steps of 4.5 degrees; at least 1
                    // step, so speeds under 20 ms still finish.
                    int steps = Math.max(1, (quarters == 2 ? doubleRotationSpeed : singleRotationSpeed) / STEP_MILLIS);
                    // Starts past 0 when originalAngle was restored: angle pi/4 of a quarter turn
                    // in 20 steps resumes at step 10.
                    for (long step = Math.round(originalAngle / fullAngle * steps); step < steps && animationThread == self; step++) {
                        originalAngle = fullAngle * step / steps;
                        refresh();
                        // Waiting lets go of stateLock, so stopAnimation never waits for this thread.
                        stateLock.wait(STEP_MILLIS);
                    }
                    // Stopped or replaced: this move is not applied.
                    if (animationThread != self) {
                        return;
                    }
                    // The finished turn is then shown by the turned model at angle 0 in place of a
                    // last frame.
                    originalAngle = 0;
                    advance(animationMode);
                    notifyCubeModelUpdate();
                    refresh();
                    // Single-move modes 2 and 3 stop after one move, whole-sequence modes at its
                    // end; 4242 goes to the main thread as the end signal.
                    if (animationMode >= 2 || !hasNext(animationMode)) {
                        endAnimation();
                        handler.sendEmptyMessage(4242);
                    }
                }
            } catch (InterruptedException e) {
                stopAnimation();
            }
        }
    }

    private void endAnimation() {
        animationThread = null;
        isAnimating = false;
        animationMode = -1;
        originalAngle = 0;
        // Wakes the animation thread from its frame wait so it sees it has been replaced and exits
        // at once.
        stateLock.notifyAll();
    }

    /** The point at distance along face's normal, moved by col and row along its axes. */
    private static double[] point(int face, double distance, double col, double row) {
        // Example: point(0, 3, -2, -2) is 3*(1,0,0) - 2*(0,0,-1) - 2*(0,-1,0) = (3, 2, 2), the
        // centre of facelet 0 of R, at its top front.
        double[][] axes = FACES[face];
        double[] point = new double[3];
        for (int k = 0; k < 3; k++) {
            point[k] = axes[0][k] * distance + axes[1][k] * col + axes[2][k] * row;
        }
        return point;
    }

    /** Turns vector clockwise as face is seen from outside. */
    private static double[] turn(double[] vector, int face, double angle) {
        double[] normal = FACES[face][0];
        // +1 or -1, since each normal has one non-zero component.
        double sign = normal[0] + normal[1] + normal[2];
        if (normal[0] != 0) {
            return CubeMathUtil.rotateX(vector, -sign * angle);
        }
        // rotateY turns the other way round its axis.
        return normal[1] != 0 ? CubeMathUtil.rotateY(vector, sign * angle) : CubeMathUtil.rotateZ(vector, -sign * angle);
    }

    private static boolean inLayer(double[] point, int face) {
        // True for the slab more than one half facelet out along the normal, the outer third:
        // facelet centres at 2 or 3 along it belong to that face's layer, those at 0 or less
        // don't.
        return CubeMathUtil.dotProduct(point, FACES[face][0]) > 1;
    }

    private void applyMove(int move) {
        int layer = move / 4;
        double angle = move % 4 * Math.PI / 2;
        // Writes into a copy so facelets outside the layer keep their colours and moved ones never
        // overwrite colours still to be read from cube.
        int[][] turned = new int[6][9];
        CubeMathUtil.copyArray2D(cube, turned);
        for (int face = 0; face < 6; face++) {
            for (int i = 0; i < 9; i++) {
                // Centre of facelet i: columns and rows at -2, 0 and 2 half facelets.
                double[] centre = point(face, 3, 2 * (i % 3) - 2, 2 * (i / 3) - 2);
                if (inLayer(centre, layer)) {
                    turn(centre, layer, angle);
                    // The facelet's face normal, turned with it, tells which face it now lies on.
                    double[] normal = turn(point(face, 1, 0, 0), layer, angle);
                    int to = 0;
                    // Rounding leaves the turned normal near a unit axis, so the matching face
                    // gives a dot near 1 and the others near 0 or -1; 0.5 separates them.
                    while (CubeMathUtil.dotProduct(normal, FACES[to][0]) < 0.5) {
                        to++;
                    }
                    // Coordinates -2, 0, 2 along the new face's axes map to indexes 0, 1, 2: -2 /
                    // 2 rounds to -1, plus 1 gives 0. Rounding absorbs the floating error of the
                    // turn.
                    long col = Math.round(CubeMathUtil.dotProduct(centre, FACES[to][1]) / 2) + 1;
                    long row = Math.round(CubeMathUtil.dotProduct(centre, FACES[to][2]) / 2) + 1;
                    turned[to][(int) (row * 3 + col)] = cube[face][i];
                }
            }
        }
        CubeMathUtil.copyArray2D(turned, cube);
    }

    private double screenX(double[] point) {
        // Orthographic projection with the cube's centre at the view's centre.
        return getWidth() / 2.0 + scale * CubeMathUtil.dotProduct(point, eyeX);
    }

    private double screenY(double[] point) {
        // Minus because screen y grows downward while eyeY points up.
        return getHeight() / 2.0 - scale * CubeMathUtil.dotProduct(point, eyeY);
    }

    /**
     * The squares drawn, farthest first: 4 corners on the screen, depth, colour and face (-1 for a
     * face turned away, 6 for the cut in a turning cube).
     */
    private ArrayList<double[]> project() {
        ArrayList<double[]> shapes = new ArrayList<>();
        synchronized (stateLock) {
            // The farthest point drawn is a corner (far, 3, 3) of a moved-out back face, sqrt(18 +
            // far^2) from the centre; with backfacesDistance 0 that is sqrt(27), the cube's own
            // corner. Example: a 400 px view at distance 2 gives far 7 and 200 / sqrt(67), about
            // 24.4 px.
            double far = 3 + 2 * backfacesDistance;
            scale = Math.min(getWidth(), getHeight()) / 2.0 / Math.sqrt(18 + far * far);
            // -1 when still, so no facelet counts as turning.
            int layer = isAnimating ? turningMove / 4 : -1;
            for (int face = 0; face < 6; face++) {
                for (int i = 0; i < 9; i++) {
                    int col = 2 * (i % 3) - 2;
                    int row = 2 * (i / 3) - 2;
                    boolean turning = layer >= 0 && inLayer(point(face, 3, col, row), layer);
                    addSquare(shapes, face, 3, col, row, 1, cubeColors[cube[face][i]], face, turning ? layer : -1);
                    if (face == layer) {
                        // The still part and the turning layer, each closed where they meet.
                        addSquare(shapes, face, 1, col, row, 1, faceletsBorderColor, 6, -1);
                        addSquare(shapes, face, 1, col, row, -1, faceletsBorderColor, 6, layer);
                    }
                }
            }
        }
        // Depth is the summed eye component of the corners, larger nearer, so ascending order
        // paints far squares first and near ones over them.
        shapes.sort(Comparator.comparingDouble(shape -> shape[8]));
        return shapes;
    }

    /** A facelet's square on face's plane, facing out (1) or in (-1), turning with a layer or -1. */
    private void addSquare(ArrayList<double[]> shapes, int face, int distance, int col, int row, int out, int colour, int id, int layer) {
        // Unit normal, out or in, used only to test whether the square faces the viewer.
        double[] normal = point(face, out, 0, 0);
        double[][] corners = new double[4][];
        for (int k = 0; k < 4; k++) {
            // Corners go round the square, (-1,-1), (1,-1), (1,1), (-1,1) from its centre, so the
            // path never crosses itself and faceAt's edge test sees one winding.
            corners[k] = point(face, distance, col + (k % 3 == 0 ? -1 : 1), row + (k < 2 ? -1 : 1));
        }
        if (layer >= 0) {
            turn(normal, layer, originalAngle);
            for (double[] corner : corners) {
                turn(corner, layer, originalAngle);
            }
        }
        if (CubeMathUtil.dotProduct(normal, eye) <= 0) {
            // Cut squares facing away are never drawn, nor any face turned away while
            // backfacesDistance is 0.
            if (backfacesDistance == 0 || id == 6) {
                return;
            }
            // Moved out beyond the cube, a face turned away shows as its mirror image.
            CubeMathUtil.scale(normal, 2 * backfacesDistance);
            // The normal has length 1, so this moves the square 2 * backfacesDistance half
            // facelets, that is backfacesDistance facelets, away from the cube.
            for (double[] corner : corners) {
                CubeMathUtil.addVector(corner, normal);
            }
            colour = CubeMathUtil.darken(colour);
            // -1 keeps faceAt from picking a mirrored face.
            id = -1;
        }
        // Layout: 0 to 7 screen corners x, y; 8 depth; 9 colour; 10 id.
        double[] shape = new double[11];
        for (int k = 0; k < 4; k++) {
            shape[2 * k] = screenX(corners[k]);
            shape[2 * k + 1] = screenY(corners[k]);
            shape[8] += CubeMathUtil.dotProduct(corners[k], eye);
        }
        shape[9] = colour;
        shape[10] = id;
        shapes.add(shape);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ArrayList<double[]> shapes = project();
        // Border width is a sixth of a half facelet.
        paint.setStrokeWidth((float) scale / 6);
        for (double[] shape : shapes) {
            path.rewind();
            path.moveTo((float) shape[0], (float) shape[1]);
            for (int k = 2; k < 8; k += 2) {
                path.lineTo((float) shape[k], (float) shape[k + 1]);
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor((int) shape[9]);
            // Fill, then outline, square by square, so a nearer square covers both of a farther
            // one.
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(faceletsBorderColor);
            canvas.drawPath(path, paint);
        }
    }

    /** Positive where a to b turns clockwise round o on the screen. */
    private static double cross(double oX, double oY, double aX, double aY, double bX, double bY) {
        return (aX - oX) * (bY - oY) - (aY - oY) * (bX - oX);
    }

    /** The face drawn on top at x, y, or -1. */
    private int faceAt(float x, float y) {
        int face = -1;
        // Later shapes are nearer, so the last one containing the point wins.
        for (double[] shape : project()) {
            boolean left = false;
            boolean right = false;
            for (int k = 0; k < 8; k += 2) {
                double cross = cross(shape[k], shape[k + 1], shape[(k + 2) % 8], shape[(k + 3) % 8], x, y);
                left |= cross < 0;
                right |= cross > 0;
            }
            // Inside a convex square when no two edges put the point on opposite sides; a point on
            // an edge counts as inside.
            if (!(left && right)) {
                // Cut squares (6) give -1, so a touch there turns the view.
                face = shape[10] < 6 ? (int) shape[10] : -1;
            }
        }
        return face;
    }

    /** Turns a towards b by angle in their plane. */
    private static void turnPair(double[] a, double[] b, double angle) {
        double[] oldA = CubeMathUtil.copyVector(new double[3], a);
        double[] oldB = CubeMathUtil.copyVector(new double[3], b);
        // a cos + b sin and b cos - a sin, worked from copies of the old values, keep the pair
        // orthogonal.
        CubeMathUtil.addVector(CubeMathUtil.scale(a, Math.cos(angle)), CubeMathUtil.scale(oldB, Math.sin(angle)));
        CubeMathUtil.subtractVector(CubeMathUtil.scale(b, Math.cos(angle)), CubeMathUtil.scale(oldA, Math.sin(angle)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            touchedFace = editable ? faceAt(x, y) : -1;
        } else if (action == MotionEvent.ACTION_MOVE && touchedFace < 0) {
            synchronized (stateLock) {
                // 0.01 radian a pixel: across about the screen's up axis, up or down about its right axis.
                turnPair(eye, eyeX, (lastX - x) * 0.01);
                turnPair(eye, eyeY, (y - lastY) * 0.01);
                // Renormalised, and the right and up vectors rebuilt from eye, so rounding can't
                // let the three drift apart.
                CubeMathUtil.normalize(eye);
                CubeMathUtil.normalize(CubeMathUtil.crossProduct(eyeX, eyeY, eye));
                CubeMathUtil.crossProduct(eyeY, eye, eyeX);
            }
            refresh();
        } else if (action == MotionEvent.ACTION_UP && touchedFace >= 0) {
            // The direction comes from the drag as seen round the touched face's centre on the
            // screen.
            double[] centre = point(touchedFace, 3, 0, 0);
            double cross = cross(screenX(centre), screenY(centre), downX, downY, x, y);
            // 0 when the finger ends where it began or on the line through the centre, and then
            // nothing turns.
            if (cross != 0) {
                synchronized (stateLock) {
                    // Applied at once and outside the move sequence: movePos is unchanged.
                    applyMove(touchedFace * 4 + (cross > 0 ? 1 : 3));
                    notifyCubeModelUpdate();
                }
                refresh();
            }
        }
        lastX = x;
        lastY = y;
        // Consumes every event so the view keeps getting the rest of each gesture.
        return true;
    }
}
