/*
 * Runs the app under Robolectric as a scripted host and prints what each screen shows. It launches
 * the manifest's launcher activity and keeps its own back stack of ActivityControllers. After each
 * step it lets time pass and prints the top screen. settle opens each activity the app starts,
 * creates started services and destroys finishing activities, resuming the one beneath. act and
 * show both walk roots, which lists the top activity's showing dialogs before its own window, so a
 * dialog's views are found and printed first.
 */
package com.welvivel.oulinpurifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host: starts the manifest's launcher activity under Robolectric and prints what the
 * screen shows. -Dserver=URL points the app at a server; -Dsteps="a;b" acts on the screen, each
 * step one of: id (tap), id:n (tap the n-th view with that id), id=text (type), id>n (tap the
 * n-th link in a text), wait:s (let s seconds pass), back.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 is the bottom of the stack and the last entry is the top that top() returns.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Compared by identity, so the same toast is printed once, not on every show.
     */
    private CharSequence lastToast;

    @Test
    public void start() throws Exception {
        // Applied before launch so the very first request already goes to the given server.
        if (System.getProperty("server") != null) SPUtils.getInstance().put("serverHost", System.getProperty("server"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        settle(1);
        // After the first second the bottom of the stack must still be the launcher class; if it
        // has already finished and been removed, the check fails.
        assertEquals(launch.getComponent().getClassName(), stack.get(0).get().getClass().getName());
        show();
        // Steps are split on ";" and trimmed, and empty ones are skipped. A "wait:5" step settles
        // five seconds; every other step settles one.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            act(step.trim());
            settle(step.startsWith("wait:") ? Integer.parseInt(step.substring(5)) : 1);
            show();
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // Needs an explicit component; settle prints intents without one instead of calling this.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int flags = intent.getFlags();
        // Scans from the top down. With CLEAR_TASK the first entry pops the whole stack. With
        // CLEAR_TOP and a matching class at i, everything above i is destroyed. For example,
        // [Main, Device, Setting] with CLEAR_TOP to Main destroys Setting and Device.
        for (int i = stack.size() - 1; i >= 0; i--) {
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.get(i).get().getClass() == cls;
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0 && !clearTop) continue;
            while (stack.size() > (clearTop ? i + 1 : 0)) stack.remove(stack.size() - 1).pause().stop().destroy();
            if (clearTop) {
                // The kept instance receives the intent and returns to the foreground instead of a
                // new instance being built.
                stack.get(i).newIntent(intent).restart().start().resume();
                return;
            }
            break;
        }
        // Without either flag the scan ends unchanged; the current top is paused and stopped as a
        // new screen covers it.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        // setup drives the new activity through create, start, postCreate and resume, so initView
        // and initData have run by the time it returns.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets the seconds pass on the main looper, opening what the app starts. */
    @SuppressWarnings("unchecked")
    private void settle(int seconds) throws Exception {
        // Each round idles 50 ms of looper time and sleeps 50 ms of real time; "wait:3" runs 60
        // rounds.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without a component, such as the update dialog's ACTION_VIEW link, are
                // only printed.
                if (intent.getComponent() == null) System.out.println("(hands on to the system: " + intent + ")");
                else open(intent);
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Each start builds a new service instance and sends it one start command, with
                // startId 1.
                Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().startCommand(0, 1);
            }
            // Only removing the top resumes the entry beneath it; removing a lower finished entry
            // leaves the top alone.
            for (int j = stack.size() - 1; j >= 0; j--) {
                if (!stack.get(j).get().isFinishing()) continue;
                boolean wasTop = j == stack.size() - 1;
                stack.remove(j).pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
            }
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Repeated entries are dropped while the order in which dialogs were shown is kept.
        for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            Context context = dialog.getContext();
            while (context != top() && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == top()) roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private void act(String step) {
        if (step.equals("back")) {
            top().onBackPressed();
            return;
        }
        if (step.startsWith("wait:")) return;
        // Splits at the first "=", ":" or ">", so "et_phone=138" gives the id name and the text.
        // The operator is the character right after the id name.
        String[] parts = step.split("[=:>]", 2);
        List<View> found = new ArrayList<>();
        // An unknown name yields 0, which no view's id matches, so found stays empty and the
        // lookup below throws.
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        for (View root : roots()) collect(root, id, found);
        char op = parts.length > 1 ? step.charAt(parts[0].length()) : ' ';
        // Only ":" picks an index; the other steps take the first match, which comes from a dialog
        // when one is showing.
        View view = found.get(op == ':' ? Integer.parseInt(parts[1]) : 0);
        if (op == '=') {
            ((EditText) view).setText(parts[1]);
        } else if (op == '>') {
            // The index counts clickable spans in the text, so "tv_x>1" clicks the second link.
            TextView text = (TextView) view;
            ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[Integer.parseInt(parts[1])].onClick(text);
        } else {
            // Climbs to the nearest ancestor with a listener, so tapping a label inside a
            // clickable row reaches the row. A CompoundButton ends the climb because it toggles
            // itself on click.
            while (!view.hasOnClickListeners() && !(view instanceof CompoundButton) && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // Setting the view pressed around the click mirrors a real touch for views that react
            // to the pressed state.
            view.setPressed(true);
            view.performClick();
            view.setPressed(false);
        }
    }

    private static void collect(View view, int id, List<View> found) {
        // Hidden views are skipped, so they do not shift the ":" index.
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private void show() throws Exception {
        System.out.println("== " + top().getClass().getSimpleName());
        if (ShadowToast.getLatestToast() != null) {
            CharSequence toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText();
            // Compared by identity, so a new toast with the same text is still printed.
            if (toast != lastToast) System.out.println("toast: " + toast);
            lastToast = toast;
        }
        for (View root : roots()) print(root);
    }

    private void print(View view) throws Exception {
        if (!view.isShown()) return;
        // Only positive ids are named; views without an id get no bracket.
        String id = view.getId() > 0 ? "[" + app.getResources().getResourceEntryName(view.getId()) + "] " : "";
        if (view instanceof CompoundButton) {
            System.out.println("  " + id + (((CompoundButton) view).isChecked() ? "(on) " : "(off) ") + ((TextView) view).getText());
        } else if (view instanceof EditText) {
            System.out.println("  " + id + "<" + ((EditText) view).getText() + "> " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + id + ((TextView) view).getText());
        } else if (view instanceof ImageView && id.length() > 0) {
            ImageView image = (ImageView) view;
            // The name of the resource the drawable was created from, if any; for other drawables
            // res is not positive and the name is left blank.
            int res = shadowOf(image.getDrawable()).getCreatedFromResId();
            System.out.println("  " + id + "image " + (res > 0 ? app.getResources().getResourceEntryName(res) : ""));
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("  " + id + "page " + url);
            // The shadow WebView only records the URL, so the page is fetched here and printed
            // with tags stripped and whitespace collapsed.
            try (InputStream in = new URL(url).openStream()) {
                System.out.println("    " + new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            } catch (Exception e) {
                // A failed fetch is printed inline and the walk goes on.
                System.out.println("    (not loaded: " + e + ")");
            }
        }
        if (view instanceof ViewGroup) {
            // Children print after their parent in child order, and the early return at the top
            // skips a whole hidden subtree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
