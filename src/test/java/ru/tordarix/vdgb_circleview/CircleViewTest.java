/*
 * Renders a CircleView into a 200×200 bitmap with native graphics and counts the pixels in the arc
 * colour, checking that the drawn arc grows with the model's percent. A second test checks that a
 * very thick line in a tiny view still draws without throwing. The view is measured and laid out
 * before draw so that it has a size to paint into.
 */
package ru.tordarix.vdgb_circleview;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.tordarix.lombard.TestHost;

/** Job 15: CircleView draws its ring and an arc as long as the model's percent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleViewTest {

    /**
     * Only exact colour matches count, so anti-aliased edge pixels are left out; the ring is light
     * grey so it never matches the arc colour.
     */
    private static int countPixels(float percent, int color) {
        CircleView view = new CircleView(TestHost.app());
        view.setModel(new CircleViewModel().setPercent(percent).setPercentColor(color)
                .setStrokeColor(Color.LTGRAY).setCount(3).setTitleText("билета"));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    @Test
    public void arcGrowsWithThePercent() {
        int quarter = countPixels(0.25f, Color.RED);
        int threeQuarters = countPixels(0.75f, Color.RED);
        assertTrue(quarter > 0);
        // Three times the percent must give more than twice the pixels, a margin that tolerates
        // the uncounted edge pixels.
        assertTrue(threeQuarters > 2 * quarter);
        // At zero percent almost nothing red may remain: fewer than a tenth of the quarter count
        // plus one, so exactly zero also passes.
        assertTrue(countPixels(0f, Color.RED) < quarter / 10 + 1);
    }

    @Test
    public void lineTooThickForTheTextStillDraws() {
        CircleView view = new CircleView(TestHost.app());
        view.setModel(new CircleViewModel().setPercent(0.5f).setLineWidth(40).setCount(3).setTitleText("билета"));
        view.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 60, 60);
        // A 40-pixel line in a 60-pixel view leaves no room for the text; the test passes as long
        // as draw returns.
        view.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
    }
}
