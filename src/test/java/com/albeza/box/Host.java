package com.albeza.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app under Robolectric: starts the activities the app asks for, keeps the
 * back stack (cleared down to a screen started again with FLAG_ACTIVITY_CLEAR_TOP), hands results back to
 * the caller, and lets the main looper and the HTTP threads run.
 * The start command and the tests drive the app through it.
 */
public class Host {

    /** One started activity, with the intent that started it and the request code, -1 when not for a result. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        /** Covered by another screen (onStop called), as Android stops an activity that is no longer visible. */
        boolean stopped;
    }

    private final List<Screen> stack = new ArrayList<>();

    /** The backend runs before any screen opens, so the JVM's first HTTPS connection finds its trust store. */
    public Host() {
        backend();
        freshLocalBroadcasts();
        dropLateReplies();
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
    }

    /**
     * Each test runs a new Application, as a new process would, but the support library's LocalBroadcastManager is
     * static: the receivers of the screens a test left (a quick-pay screen's card-list listener) would still answer
     * a late reply's broadcast in the next one. They are dropped, as the process that held them is gone.
     */
    private static void freshLocalBroadcasts() {
        try {
            Object lbm = field("mInstance").get(null);
            if (lbm == null || field("mAppContext").get(lbm) == RuntimeEnvironment.getApplication()) return;
            java.util.Map<?, ?> receivers = (java.util.Map<?, ?>) field("mReceivers").get(lbm);
            synchronized (receivers) { // the lock the manager takes
                receivers.clear();
                ((java.util.Map<?, ?>) field("mActions").get(lbm)).clear();
            }
            field("mInstance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Likewise the HTTP threads are static: a reply to a request that the last test left in flight would reach a
     * screen of that test (and the user and dialogs it sets) in this one. Its requests are let finish, and their
     * replies dropped.
     */
    private static void dropLateReplies() {
        java.util.concurrent.ThreadPoolExecutor pool = pool();
        long deadline = System.currentTimeMillis() + 20000;
        while (pool.getActiveCount() > 0 && System.currentTimeMillis() < deadline) pause();
        for (android.os.Message m : replies()) m.getTarget().removeCallbacks(m.getCallback());
    }

    /** The replies to the app's HTTP requests that wait on the main looper, not yet handed on. */
    private static List<android.os.Message> replies() {
        List<android.os.Message> out = new ArrayList<>();
        try {
            java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages"), next = android.os.Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
            synchronized (queue) {
                for (android.os.Message m = (android.os.Message) head.get(queue); m != null; m = (android.os.Message) next.get(m)) {
                    if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(com.div.android.api.HttpTaskUtil.class.getName())) out.add(m);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Waits until a reply to an HTTP request of the app waits on the main looper, and returns it, not yet handed on. */
    public static Runnable reply() {
        long deadline = System.currentTimeMillis() + 20000;
        while (replies().isEmpty()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no reply came");
            pause();
        }
        return replies().get(0).getCallback();
    }

    /** Hands on what waits on the main looper up to and including the reply, and nothing queued after it. */
    public void hand(Runnable reply) {
        while (replies().stream().anyMatch(m -> m.getCallback() == reply)) shadowOf(Looper.getMainLooper()).runOneTask();
        settle();
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static java.util.concurrent.ThreadPoolExecutor pool() {
        try {
            java.lang.reflect.Field f = com.div.android.api.HttpTaskUtil.class.getDeclaredField("pool");
            f.setAccessible(true);
            return (java.util.concurrent.ThreadPoolExecutor) f.get(com.div.android.api.HttpTaskUtil.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field field(String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Android's media provider as far as intents need it: for an app targeting an SDK below 30, Android scans a
     * file:// uri handed to the camera (MediaStore.EXTRA_OUTPUT); the scan gives the file's uri back.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
    /** Every activity started so far, in order (for the start command's printout). */
    public final List<Activity> history = new ArrayList<>();
    public boolean print;

    private static boolean backendUp;

    /** Starts the backend stand-in when it isn't running (once per JVM). */
    public static void backend() {
        if (backendUp) return;
        try {
            Process p = new ProcessBuilder("bash", "stubs/backend/start").inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("stubs/backend/start failed");
            backendUp = true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts an activity as the launcher (or anything else outside the app) would. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        Screen s = new Screen();
        s.controller = c;
        s.intent = intent;
        s.requestCode = -1;
        push(s);
        return c.get();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startNext(ShadowActivity.IntentForResult next) {
        Intent intent = next.intent;
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        Class<? extends Activity> cls = null;
        try {
            if (name != null) cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) { // an intent for another app (dialer, browser, installer): recorded only
            outside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) { // the screens above the one on the stack, and it, finish
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass() != cls) continue;
                while (stack.size() > i) {
                    Screen gone = stack.remove(stack.size() - 1);
                    gone.controller.get().finish();
                    if (gone.stopped) gone.controller.destroy();
                    else gone.controller.pause().stop().destroy();
                }
                break;
            }
        }
        Screen covered = stack.isEmpty() ? null : top();
        if (covered != null && !covered.stopped) covered.controller.pause();
        Screen s = new Screen();
        s.controller = Robolectric.buildActivity((Class) cls, intent);
        s.intent = intent;
        s.requestCode = next.requestCode;
        push(s);
        if (covered != null && !covered.stopped && !translucent(s.controller.get())) {
            covered.controller.stop();
            covered.stopped = true;
        }
    }

    /** A translucent screen leaves the one below it visible (paused, not stopped). */
    private static boolean translucent(Activity a) {
        android.content.res.TypedArray t = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return t.getBoolean(0, false);
        } finally {
            t.recycle();
        }
    }

    /** Intents the app sent to other apps (the dialer, the browser, the installer...). */
    public final List<Intent> outside = new ArrayList<>();

    /** Another app (camera, album...) answers an intent the screen in front sent it for a result. */
    public void answer(Intent request, int resultCode, Intent data) {
        shadowOf(current()).receiveResult(request, resultCode, data);
        settle();
    }

    private void push(Screen s) {
        stack.add(s);
        s.controller.setup();
        history.add(s.controller.get());
        if (print) printScreen(s.controller.get());
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity in front. */
    public Activity current() {
        return stack.isEmpty() ? null : top().controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity a = current();
        if (!cls.isInstance(a)) throw new AssertionError("in front: " + (a == null ? "nothing" : a.getClass().getName())
                + ", expected " + cls.getName() + "; toast: " + ShadowToast.getTextOfLatestToast());
        return (T) a;
    }

    /** Lets time pass: runs the main looper (fake clock) and gives the HTTP threads real time, moving between screens. */
    public void run(long fakeMillis) {
        long end = fakeMillis / 50;
        for (long i = 0; i < end; i++) step();
    }

    /** Runs until the condition holds, for at most 20 s of real time. */
    public void until(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out; in front: "
                    + (current() == null ? "nothing" : current().getClass().getSimpleName())
                    + ", toast: " + ShadowToast.getTextOfLatestToast());
            step();
        }
    }

    /** Runs until no HTTP request of the app is in flight and every reply has been handed to the screens. */
    public void quiet() {
        java.util.concurrent.ThreadPoolExecutor pool = pool();
        until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs until an activity of the class is in front. */
    public <T extends Activity> T until(Class<T> cls) {
        until(() -> cls.isInstance(current()));
        return current(cls);
    }

    private void step() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        pause();
        settle();
    }

    /** Starts what the app asked to start, and closes what it finished. */
    public void settle() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            startNext(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean returned = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing()) continue;
            stack.remove(i);
            ShadowActivity sa = shadowOf(a);
            if (s.stopped) s.controller.destroy();
            else s.controller.pause().stop().destroy();
            if (i == stack.size() && !stack.isEmpty()) {
                Screen caller = top();
                if (caller.stopped) caller.controller.restart();
                caller.stopped = false;
                if (s.requestCode >= 0) {
                    shadowOf(caller.controller.get()).receiveResult(s.intent, sa.getResultCode(), sa.getResultIntent());
                }
                caller.controller.resume();
                if (print) printScreen(caller.controller.get());
                returned = true;
            }
        }
        if (returned) settle(); // what a screen started on getting back in front
    }

    // ---- what a person sees and does ----

    public View view(int id) {
        View v = current().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + current().getClass().getSimpleName());
        return v;
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void click(int id) {
        View v = view(id);
        if (!v.isEnabled()) throw new AssertionError("a tap on a disabled " + v + " does nothing");
        if (!v.performClick()) throw new AssertionError("nothing happened on a click of " + v);
        settle();
    }

    /** Taps the visible view showing the text: on the dialog in front (of this screen, or of none) if one shows, else on the screen. */
    public void tap(String text) {
        Dialog d = dialog();
        boolean inFront = d != null && d.isShowing() && (owner(d) == null || owner(d) == current());
        View root = inFront ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
        View v = find(root, text);
        if (v == null || !v.isEnabled()) throw new AssertionError("no enabled \"" + text + "\" among " + texts(current()));
        v.performClick();
        settle();
    }

    /** The activity a dialog was made for, null for one made on the application (a system alert). */
    private static Activity owner(Dialog d) {
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The list shown on the screen in front (the first visible ListView whose parents are all visible). */
    public android.widget.ListView list() {
        android.widget.ListView l = findList(current().getWindow().getDecorView());
        if (l == null) throw new AssertionError("no list shown on " + current().getClass().getSimpleName());
        return l;
    }

    private static android.widget.ListView findList(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Scrolls the pull-to-refresh list to its end and drags it up, as a finger does to load more. */
    public void pullUp(int id) {
        com.handmark.pulltorefresh.library.PullToRefreshListView pull = (com.handmark.pulltorefresh.library.PullToRefreshListView) view(id);
        android.widget.ListView lv = pull.getRefreshableView();
        lv.setSelection(lv.getCount() - 1);
        run(100);
        float drag = 200 * pull.getResources().getDisplayMetrics().density;
        long t = android.os.SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        float[] ys = {y, y - 30, y - drag / 2, y - drag, y - drag};
        for (int i = 0; i < actions.length; i++) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** The texts of each row of the shown list (headers left out), as the adapter draws them; none while no list shows. */
    public List<String> rows() {
        android.widget.ListView l = findList(current().getWindow().getDecorView());
        List<String> out = new ArrayList<>();
        if (l == null) return out;
        for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(l.getAdapter().getView(i, null, l), t);
            out.add(String.join(" ", t));
        }
        return out;
    }

    /** Whether the view and all its parents are visible (the window need not be attached). */
    public static boolean shown(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (((View) p).getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /** Taps a radio button or check box (they check themselves; no click listener needed). */
    public void check(int id) {
        view(id).performClick();
        settle();
    }

    /** Taps row i (headers left out) of the shown list. */
    public void clickRow(int i) {
        android.widget.ListView l = list();
        int pos = l.getHeaderViewsCount() + i;
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getAdapter().getItemId(pos));
        settle();
    }

    /** Taps the list item at position in the list view with that id. */
    public void pick(int listId, int position) {
        android.widget.ListView list = (android.widget.ListView) view(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown on the activity (and on a dialog in front of it). */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        Dialog d = dialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public static void printScreen(Activity a) {
        System.out.println("== " + a.getClass().getName() + ": " + String.join(" | ", texts(a)));
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
