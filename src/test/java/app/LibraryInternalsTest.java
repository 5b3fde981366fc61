/*
 * Exercises internals of bundled library classes under Robolectric. The tests cover TaskRunnable
 * completion and cancel-by-name against a work database, the IO dispatchers, and card layer insets
 * and padding. They also cover carousel guide drawing and chip accessibility nodes. Library fields
 * are set directly rather than through XML attributes, so each test builds exactly the state it
 * checks.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.SystemClock;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkName;
import androidx.work.impl.model.WorkSpec;
import app.cardview.MaterialCardHelper;
import app.carousel.CarouselGuideDecoration;
import app.carousel.Guide;
import app.scheduler.IoDispatcher;
import app.worker.core.TaskRunnable;
import app.worker.core.Worker;
import cardcompat.RoundRectDrawable;
import chip.ui.ChipAccessibilityHelper;
import chip.ui.FontCallback;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.chip.Chip;
import futures.Completer;
import futures.ResultFuture;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import shape.AbsoluteCornerSize;
import shape.ShapeAppearanceBuilder;
import workimpl.StartStopToken;
import workimpl.WorkManagerImpl;
import workimpl.WorkProcessor;
import workmodel.WorkGenerationalId;

@RunWith(RobolectricTestRunner.class)
public class LibraryInternalsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void taskRunnableCompletesAndCancelsByName() throws Exception {
        Completer ok = new Completer();
        new TaskRunnable(new AtomicBoolean(false), ok, () -> "done").run();
        // The callable's result completes the completer's future.
        assertEquals("done", ok.future.get());
        Completer failed = new Completer();
        new TaskRunnable(new AtomicBoolean(false), failed, () -> { throw new IllegalStateException("boom"); }).run();
        try {
            failed.future.get();
            throw new AssertionError("expected failure");
        } catch (ExecutionException e) {
            // An exception from the callable fails the future, and get rethrows it wrapped in an
            // ExecutionException.
            assertTrue(e.getCause() instanceof IllegalStateException);
        }

        WorkDatabase db = WorkDatabase.create(context, Runnable::run, new SystemClock(), true);
        db.workSpecDao().insertWorkSpec(new WorkSpec("named", "Sync"));
        db.workSpecDao().insertWorkSpec(new WorkSpec("other", "Sync"));
        // Both specs use the same worker class, but only "named" is tied to the name "sync".
        // Cancelling "sync" must therefore leave "other" enqueued.
        db.workNameDao().insert(new WorkName("sync", "named"));
        // "named" runs a worker that never finishes; cancelling it by name tells the listeners.
        ExecutorService pool = Executors.newCachedThreadPool();
        WorkProcessor processor = new WorkProcessor(db, pool, spec -> new Worker(context, null) {
            public ResultFuture getForegroundInfo() { return new ResultFuture(); }
            // The worker's futures never complete, so the work keeps running until it is
            // cancelled.
            public ResultFuture startWork() { return new ResultFuture(); }
        });
        BlockingQueue<Boolean> heard = new LinkedBlockingQueue<>();
        // Each listener call records the reschedule flag; cancellation must report false.
        processor.listeners.add((id, reschedule) -> heard.add(reschedule));
        // The work must be running before the cancel, so the listener has something to hear.
        assertTrue(processor.startWork(new StartStopToken(new WorkGenerationalId("named")), null));
        new TaskRunnable(db, "sync", new WorkManagerImpl(db, processor), 4).run();
        // Waits up to 5 s; a null from a timed-out poll fails the equality check.
        assertEquals(Boolean.FALSE, heard.poll(5, TimeUnit.SECONDS));
        // shutdownNow interrupts the pool's threads, which ends the never-finishing worker.
        pool.shutdownNow();
        assertEquals(WorkInfo.State.CANCELLED, db.workSpecDao().getState("named"));
        assertEquals(WorkInfo.State.ENQUEUED, db.workSpecDao().getState("other"));
    }

    @Test
    public void dispatchersRunTheirBlocks() throws Exception {
        CountDownLatch ran = new CountDownLatch(2);
        // The latch starts at 2, so both the plain and the parallelism-limited dispatcher must run
        // their block within 5 s.
        IoDispatcher.INSTANCE.dispatch(null, ran::countDown);
        IoDispatcher.INSTANCE.limitedParallelism(1).dispatch(null, ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void cardHelperInsetsForegroundAndPadding() {
        MaterialCardView card = new MaterialCardView(context);
        card.useCompatPadding = true;
        ((RoundRectDrawable) card.mCardViewDelegate.cardBackground).padding = 4;
        MaterialCardHelper helper = new MaterialCardHelper(card, null);
        ShapeAppearanceBuilder shape = helper.shapeAppearance.toBuilder();
        // All four corners get an absolute size of 8 px.
        shape.topLeftCornerSize = shape.topRightCornerSize = new AbsoluteCornerSize(8);
        shape.bottomRightCornerSize = shape.bottomLeftCornerSize = new AbsoluteCornerSize(8);
        helper.setShapeAppearance(shape.build());
        helper.setContentDrawable(new ColorDrawable());
        helper.rippleColor = ColorStateList.valueOf(0x33000000);
        helper.paddingStart = 16;
        helper.paddingEnd = 24;

        LayerDrawable layers = helper.createCardLayer();
        // Insets are computed for a card 300 wide and 200 high.
        helper.updateLayerInsets(300, 200);
        // A rounded corner's inset, (1 - cos 45) * radius 8 = 2.34, plus elevation 4, or 6
        // vertically, doubled for both sides and rounded up.
        assertEquals(16, layers.getLayerInsetLeft(2));
        assertEquals(300 - 16 - 24 - 13, layers.getLayerInsetRight(2));
        assertEquals(200 - 16 - 24 - 17, layers.getLayerInsetBottom(2));

        helper.updateContentPadding();
        // Shadow padding 4 / 6 plus a content padding of the corner inset, truncated to 2.
        assertEquals(6, card.getPaddingLeft());
        assertEquals(8, card.getPaddingTop());
    }

    @Test
    public void guideDecorationDrawsAndChipHelperFillsNodes() {
        RecyclerView list = new RecyclerView(context);
        CarouselLayoutManager layout = new CarouselLayoutManager(0);
        list.setLayoutManager(layout);
        // The height is set directly; the guide line drawn must span down to it.
        layout.height = 120;
        CarouselGuideDecoration decoration = new CarouselGuideDecoration();
        // Only the library fills the list behind guides.
        ((List<Guide>) ReflectionHelpers.getField(decoration.guides, "list")).add(new Guide());
        List<float[]> lines = new ArrayList<>();
        // This Canvas subclass records each drawLine call, storing the paint colour alongside the
        // coordinates.
        decoration.onDraw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines.add(new float[] {x0, y0, x1, y1, paint.getColor()});
            }
        }, list, new RecyclerView.State());
        assertEquals(1, lines.size());
        assertEquals(120f, lines.get(0)[3], 0f);
        // The expected colour goes through the same int-to-float conversion as the recorded value,
        // so the two compare equal.
        assertEquals((float) 0xFFFF00FF, lines.get(0)[4], 0f);

        Chip chip = new Chip(context);
        chip.setText("Kids");
        // Delivering a retrieved font must leave the chip's text unchanged.
        new FontCallback(0, chip).onFontRetrieved(Typeface.DEFAULT, false);
        assertEquals("Kids", chip.getText().toString());
        chip.closeIcon = new ColorDrawable();
        chip.chipDrawable.closeIconVisible = true;
        chip.onCloseIconClickListener = v -> { };
        // A visible close icon with a click listener and a content description gives the chip a
        // second virtual view.
        chip.closeIconContentDescription = "Remove";
        ChipAccessibilityHelper helper = new ChipAccessibilityHelper(chip, chip);
        ArrayList ids = new ArrayList();
        helper.getVisibleVirtualViews(ids);
        // The chip exposes virtual views 0 and 1; the next assertions show that 1 is the close
        // icon.
        assertEquals(List.of(0, 1), ids);
        AccessibilityNodeInfo close = helper.getAccessibilityNodeProvider(chip).createAccessibilityNodeInfo(1);
        assertEquals("Remove", close.getContentDescription().toString());
        assertTrue(close.getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK));
        // View.NO_ID asks for the host's own node, which has both virtual views as children.
        AccessibilityNodeInfo host = helper.getAccessibilityNodeProvider(chip).createAccessibilityNodeInfo(View.NO_ID);
        assertEquals(2, host.getChildCount());
    }
}
