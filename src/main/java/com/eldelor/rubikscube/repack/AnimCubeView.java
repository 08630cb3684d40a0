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
 * Draws a Rubik's cube in 3D, turns its layers (animated or at once) and tells its
 * CubeModelListener, on the main thread, of each change of its model.
 *
 * The model holds 6 faces in the order R L U D F B, each with 9 facelets row by row as the face is
 * seen from outside; a facelet holds a colour number, an index into cubeColors. A move is
 * face * 4 + quarter turns clockwise (1, 2 or 3). Space is measured in half facelets, so the cube
 * spans -3 to 3 on each axis.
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
    private static final String FACE_LETTERS = "RLUDFB";
    /** Milliseconds between two frames of a turn. */
    private static final int STEP_MILLIS = 20;
    /** Radians the view turns for each pixel that a finger drags. */
    private static final double DRAG_ANGLE = 0.01;

    public final Object stateLock = new Object();
    public boolean isAnimating;
    /** How many moves of move are done. */
    public int movePos;
    public int[][] cube = new int[6][9];
    public int[][] initialCube = new int[6][9];
    public int[] move = new int[0];
    /** How far the move under way has turned, in radians. */
    public double originalAngle;
    /** Unit vectors: towards the viewer, right and up on the screen. */
    public double[] eye = CubeMathUtil.normalize(new double[]{0.5, 0.6, 1});
    public double[] eyeX = CubeMathUtil.normalize(CubeMathUtil.crossProduct(new double[3], new double[]{0, 1, 0}, eye));
    public double[] eyeY = CubeMathUtil.crossProduct(new double[3], eye, eyeX);
    public boolean editable;
    /** Distance, in facelets, at which the faces turned away are shown beyond the cube; 0 hides them. */
    public int backfacesDistance;
    /** Milliseconds that a quarter turn takes. */
    public int singleRotationSpeed = 400;
    /** Milliseconds that a half turn takes. */
    public int doubleRotationSpeed = 600;
    public boolean isDebuggable;
    public int[] cubeColors = {Color.RED, 0xffff8000, Color.WHITE, Color.YELLOW, 0xff00a000, Color.BLUE};
    public int faceletsBorderColor = Color.BLACK;
    public CubeModelListener cubeModelListener;

    private final MainThreadHandler handler = new MainThreadHandler(this, Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Thread animationThread;
    private int animationMode = -1;
    private int turningMove;
    /** Pixels per half facelet in the last projection. */
    private double scale;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int touchedFace = -1;

    public AnimCubeView(Context context) {
        super(context);
        for (int face = 0; face < 6; face++) {
            Arrays.fill(cube[face], face);
        }
        CubeMathUtil.copyArray2D(cube, initialCube);
    }

    public int[][] getCubeModel() {
        return cube;
    }

    /** Faces R L U D F B alone turn clockwise, with ' back and with 2 twice; other characters are skipped. */
    public static int[] parseMoveSequence(String text) {
        int[] moves = new int[text.length()];
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            int face = FACE_LETTERS.indexOf(text.charAt(i));
            if (face >= 0) {
                char suffix = i + 1 < text.length() ? text.charAt(i + 1) : ' ';
                moves[count++] = face * 4 + (suffix == '2' ? 2 : suffix == '\'' ? 3 : 1);
            }
        }
        return Arrays.copyOf(moves, count);
    }

    /**
     * Modes 0 and 1 run the rest of move forward or back to its start, 2 and 3 one move forward or
     * back, animated; 4 to 7 do the same at once.
     */
    public void startAnimation(int mode) {
        synchronized (stateLock) {
            // Only a restored animation starts part way through its move.
            double resumeAngle = isAnimating ? 0 : originalAngle;
            stopAnimation();
            movePos = Math.max(0, Math.min(movePos, move.length));
            if (!hasNext(mode)) {
                return;
            }
            if (mode >= 4) {
                do {
                    applyMove(nextMove(mode));
                    movePos += mode % 2 == 0 ? 1 : -1;
                } while (mode < 6 && hasNext(mode));
                notifyCubeModelUpdate();
                refresh();
                return;
            }
            isAnimating = true;
            animationMode = mode;
            originalAngle = resumeAngle;
            turningMove = nextMove(mode);
            animationThread = new Thread(this::runAnimation);
            animationThread.start();
        }
    }

    public void stopAnimation() {
        synchronized (stateLock) {
            if (isAnimating) {
                endAnimation();
                notifyCubeModelUpdate();
                refresh();
            }
        }
    }

    public void notifyCubeModelUpdate() {
        handler.sendEmptyMessage(2424);
    }

    void handleMainThreadMessage() {
        CubeModelListener listener = cubeModelListener;
        if (listener != null) {
            listener.onCubeModelUpdate(getCubeModel());
        }
    }

    /** Redraws on the main thread; any thread may call it. */
    public void refresh() {
        handler.post(new CubeRefresher(this));
    }

    static void access$2200(AnimCubeView view) {
        view.invalidate();
    }

    /** Runs on the main thread once an animation has ended by itself; nothing more is due there. */
    static void access$2500() {
    }

    public void setBackFacesDistance(int distance) {
        backfacesDistance = distance;
        refresh();
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        String key = "AnimCubeState::";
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
        return mode % 2 == 0 ? movePos < move.length : movePos > 0;
    }

    /** The move that mode takes from movePos: the next one, or the last one done, undone. */
    private int nextMove(int mode) {
        if (mode % 2 == 0) {
            return move[movePos];
        }
        int done = move[movePos - 1];
        return done - done % 4 + 4 - done % 4;
    }

    /** The thread of an animation: turns each move step by step, then applies it. */
    private void runAnimation() {
        Thread self = Thread.currentThread();
        synchronized (stateLock) {
            try {
                while (animationThread == self) {
                    int quarters = turningMove % 4;
                    double fullAngle = (quarters == 3 ? -1 : quarters) * Math.PI / 2;
                    int steps = Math.max(1, (quarters == 2 ? doubleRotationSpeed : singleRotationSpeed) / STEP_MILLIS);
                    for (long step = Math.round(Math.abs(originalAngle / fullAngle) * steps); step < steps && animationThread == self; step++) {
                        originalAngle = fullAngle * step / steps;
                        refresh();
                        stateLock.wait(STEP_MILLIS);
                    }
                    if (animationThread != self) {
                        return;
                    }
                    originalAngle = 0;
                    applyMove(turningMove);
                    movePos += animationMode % 2 == 0 ? 1 : -1;
                    notifyCubeModelUpdate();
                    refresh();
                    if (animationMode >= 2 || !hasNext(animationMode)) {
                        endAnimation();
                        handler.sendEmptyMessage(4242);
                    } else {
                        turningMove = nextMove(animationMode);
                    }
                }
            } catch (InterruptedException e) {
                stopAnimation();
            }
        }
    }

    /** Called with stateLock held; the thread sees it at its next step and ends without waiting. */
    private void endAnimation() {
        animationThread = null;
        isAnimating = false;
        animationMode = -1;
        originalAngle = 0;
        stateLock.notifyAll();
    }

    /** The point at distance from the centre along face's normal, moved by col and row along its axes. */
    private static double[] point(int face, double distance, double col, double row) {
        double[] point = CubeMathUtil.scale(CubeMathUtil.copyVector(new double[3], FACES[face][0]), distance);
        CubeMathUtil.addVector(point, CubeMathUtil.scale(CubeMathUtil.copyVector(new double[3], FACES[face][1]), col));
        return CubeMathUtil.addVector(point, CubeMathUtil.scale(CubeMathUtil.copyVector(new double[3], FACES[face][2]), row));
    }

    /** Turns vector by angle clockwise, as face is seen from outside. */
    private static double[] turn(double[] vector, int face, double angle) {
        double[] normal = FACES[face][0];
        double sign = normal[0] + normal[1] + normal[2];
        if (normal[0] != 0) {
            return CubeMathUtil.rotateX(vector, -sign * angle);
        }
        // rotateY turns the other way round its axis.
        return normal[1] != 0 ? CubeMathUtil.rotateY(vector, sign * angle) : CubeMathUtil.rotateZ(vector, -sign * angle);
    }

    private static boolean inLayer(double[] point, int face) {
        return CubeMathUtil.dotProduct(point, FACES[face][0]) > 1;
    }

    /** Turns the layer of face move / 4 by move % 4 quarter turns: its face and 12 facelets around. */
    private void applyMove(int move) {
        int layer = move / 4;
        double angle = move % 4 * Math.PI / 2;
        int[][] turned = new int[6][9];
        CubeMathUtil.copyArray2D(cube, turned);
        for (int face = 0; face < 6; face++) {
            for (int i = 0; i < 9; i++) {
                double[] centre = point(face, 3, 2 * (i % 3) - 2, 2 * (i / 3) - 2);
                if (inLayer(centre, layer)) {
                    turn(centre, layer, angle);
                    double[] normal = turn(CubeMathUtil.copyVector(new double[3], FACES[face][0]), layer, angle);
                    int to = 0;
                    while (CubeMathUtil.dotProduct(normal, FACES[to][0]) < 0.5) {
                        to++;
                    }
                    long col = Math.round(CubeMathUtil.dotProduct(centre, FACES[to][1]) / 2) + 1;
                    long row = Math.round(CubeMathUtil.dotProduct(centre, FACES[to][2]) / 2) + 1;
                    turned[to][(int) (row * 3 + col)] = cube[face][i];
                }
            }
        }
        CubeMathUtil.copyArray2D(turned, cube);
    }

    private double screenX(double[] point) {
        return getWidth() / 2.0 + scale * CubeMathUtil.dotProduct(point, eyeX);
    }

    private double screenY(double[] point) {
        return getHeight() / 2.0 - scale * CubeMathUtil.dotProduct(point, eyeY);
    }

    /**
     * Every facelet that is drawn, farthest first, each as its 4 corners on the screen (x, y), its
     * depth, colour and face: -1 for a face turned away, 6 for the cut inside a turning cube.
     */
    private ArrayList<double[]> project() {
        ArrayList<double[]> shapes = new ArrayList<>();
        synchronized (stateLock) {
            double far = 3 + 2 * backfacesDistance;
            scale = Math.min(getWidth(), getHeight()) / 2.0 / Math.sqrt(18 + far * far);
            int layer = isAnimating ? turningMove / 4 : -1;
            for (int face = 0; face < 6; face++) {
                for (int i = 0; i < 9; i++) {
                    int col = 2 * (i % 3) - 2;
                    int row = 2 * (i / 3) - 2;
                    boolean turning = layer >= 0 && inLayer(point(face, 3, col, row), layer);
                    addShape(shapes, face, 3, col, row, 1, FACES[face][0], cubeColors[cube[face][i]], face, turning ? layer : -1);
                }
            }
            if (layer >= 0) {
                // The still part and the turning layer, each closed where they meet.
                double[] inwards = CubeMathUtil.scale(CubeMathUtil.copyVector(new double[3], FACES[layer][0]), -1);
                addShape(shapes, layer, 1, 0, 0, 3, FACES[layer][0], faceletsBorderColor, 6, -1);
                addShape(shapes, layer, 1, 0, 0, 3, inwards, faceletsBorderColor, 6, layer);
            }
        }
        shapes.sort(Comparator.comparingDouble(shape -> shape[8]));
        return shapes;
    }

    /** Adds the square of side 2 * half at col, row on the plane of face; turning is the layer it turns with. */
    private void addShape(ArrayList<double[]> shapes, int face, double distance, int col, int row, int half, double[] normal, int colour, int id, int turning) {
        double[] facing = CubeMathUtil.copyVector(new double[3], normal);
        double[][] corners = {point(face, distance, col - half, row - half), point(face, distance, col + half, row - half),
            point(face, distance, col + half, row + half), point(face, distance, col - half, row + half)};
        if (turning >= 0) {
            turn(facing, turning, originalAngle);
            for (double[] corner : corners) {
                turn(corner, turning, originalAngle);
            }
        }
        if (CubeMathUtil.dotProduct(facing, eye) <= 0) {
            if (backfacesDistance == 0 || id == 6) {
                return;
            }
            // Seen from the front, a face moved out beyond the cube shows as its mirror image.
            CubeMathUtil.scale(facing, 2 * backfacesDistance);
            for (double[] corner : corners) {
                CubeMathUtil.addVector(corner, facing);
            }
            colour = CubeMathUtil.darken(colour);
            id = -1;
        }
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
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(faceletsBorderColor);
            canvas.drawPath(path, paint);
        }
    }

    /** The face drawn on top at x, y, or -1 where none is. */
    private int faceAt(float x, float y) {
        int face = -1;
        for (double[] shape : project()) {
            boolean left = false;
            boolean right = false;
            for (int k = 0; k < 8; k += 2) {
                int next = (k + 2) % 8;
                double cross = (shape[next] - shape[k]) * (y - shape[k + 1]) - (shape[next + 1] - shape[k + 1]) * (x - shape[k]);
                left |= cross < 0;
                right |= cross > 0;
            }
            if (!(left && right)) {
                face = shape[10] < 6 ? (int) shape[10] : -1;
            }
        }
        return face;
    }

    /** Turns a towards b by angle, in the plane they span. */
    private static void turnPair(double[] a, double[] b, double angle) {
        double[] oldA = CubeMathUtil.copyVector(new double[3], a);
        double[] oldB = CubeMathUtil.copyVector(new double[3], b);
        CubeMathUtil.addVector(CubeMathUtil.scale(a, Math.cos(angle)), CubeMathUtil.scale(oldB, Math.sin(angle)));
        CubeMathUtil.subtractVector(CubeMathUtil.scale(b, Math.cos(angle)), CubeMathUtil.scale(oldA, Math.sin(angle)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchedFace = editable ? faceAt(x, y) : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedFace < 0) {
                    synchronized (stateLock) {
                        // Across the screen about its up axis, up or down about its right axis.
                        turnPair(eye, eyeX, -(x - lastX) * DRAG_ANGLE);
                        turnPair(eye, eyeY, (y - lastY) * DRAG_ANGLE);
                        CubeMathUtil.normalize(eye);
                        CubeMathUtil.normalize(CubeMathUtil.crossProduct(eyeX, eyeY, eye));
                        CubeMathUtil.crossProduct(eyeY, eye, eyeX);
                    }
                    refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchedFace >= 0) {
                    double[] centre = point(touchedFace, 3, 0, 0);
                    double centreX = screenX(centre);
                    double centreY = screenY(centre);
                    // Positive where the drag goes clockwise round the face's centre on the screen.
                    double cross = (downX - centreX) * (y - centreY) - (downY - centreY) * (x - centreX);
                    if (cross != 0) {
                        synchronized (stateLock) {
                            applyMove(touchedFace * 4 + (cross > 0 ? 1 : 3));
                            notifyCubeModelUpdate();
                        }
                        refresh();
                    }
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
