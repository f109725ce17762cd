/*
 * Tests the calculator screen under Robolectric by clicking its buttons and then checking the
 * flags line, the display text, the text sizes and how many tones were played. Before each test,
 * start builds a fresh activity. The test types a key string through press and compares both text
 * views with assertShows. Tone counts come from ShadowToneGenerator's played-tones list, and the
 * start test shows that setup alone already plays one tone.
 */
package nl.evlemex.calculator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private static final int[] DIGITS = { R.id.ButDig0, R.id.ButDig1, R.id.ButDig2, R.id.ButDig3,
            R.id.ButDig4, R.id.ButDig5, R.id.ButDig6, R.id.ButDig7, R.id.ButDig8, R.id.ButDig9 };
    /**
     * KEYS and OTHERS are parallel, so a key's index in KEYS picks its button id in OTHERS; for
     * example, 'x' sits at index 2 and maps to ButOpMul.
     */
    private static final String KEYS = "+-x/=Cs";
    private static final int[] OTHERS = { R.id.ButOpAdd, R.id.ButOpMin, R.id.ButOpMul, R.id.ButOpDiv,
            R.id.ButAnswer, R.id.ButClr, R.id.ButSign };

    private CalculatorActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
    }

    /** Clicks the layout's buttons: digits, + - x / =, C for clear and s for sign. */
    private void press(String keys) {
        for (char k : keys.toCharArray()) {
            // A digit indexes DIGITS by its offset from '0'. Any other character missing from KEYS
            // gives index -1 and throws ArrayIndexOutOfBoundsException.
            int id = Character.isDigit(k) ? DIGITS[k - '0'] : OTHERS[KEYS.indexOf(k)];
            activity.findViewById(id).performClick();
        }
    }

    /**
     * The flags line is compared first, so a wrong flags line fails the test before the display is
     * checked.
     */
    private void assertShows(String flags, String display) {
        assertEquals(flags, ((TextView) activity.findViewById(R.id.TvFlags)).getText().toString());
        assertEquals(display, ((TextView) activity.findViewById(R.id.TvDisplay)).getText().toString());
    }

    private int tones() {
        return ShadowToneGenerator.getPlayedTones().size();
    }

    @Test
    public void startShowsZeroSizesTextAndBeeps() {
        assertShows("", "0");
        // The integer steps run in this order: a 1000-pixel height gives 1000/5=200, then
        // 200*70/100=140. The display is expected at 140*65/100=91.
        int font = activity.getWindowManager().getDefaultDisplay().getHeight() / 5 * 70 / 100;
        assertEquals(font * 65 / 100, ((TextView) activity.findViewById(R.id.TvDisplay)).getTextSize(), 0);
        assertEquals(font, ((TextView) activity.findViewById(R.id.ButAnswer)).getTextSize(), 0);
        assertEquals(1, tones());
    }

    @Test
    public void digitsBuildGroupedNumberAndOverflowingDigitBeeps() {
        press("1234567");
        assertShows("", "1 234 567");
        // 2147483647 is Integer.MAX_VALUE, so the extra 1 must be refused with a beep, which makes
        // two tones counting the start one.
        press("C2147483647");
        press("1");
        assertShows("", "2 147 483 647");
        assertEquals(2, tones());
    }

    @Test
    public void operatorShowsInFlagsAndSecondOneReplacesIt() {
        press("12+");
        assertShows("12 +", "12");
        press("-");
        assertShows("12 -", "12");
    }

    @Test
    public void operatorAfterSecondNumberChainsWithPendingOperator() {
        press("2+3x");
        // The pending 2+3 is computed when x arrives, so the flags carry 5 while the display keeps
        // the last entry, 3.
        assertShows("5 x", "3");
        press("C8-2/");
        assertShows("6 /", "2");
    }

    @Test
    public void equalsComputes() {
        press("12+34=");
        assertShows("", "46");
        press("6x=");
        assertShows("", "36");
    }

    @Test
    public void equalsAgainAppliesKeptOperandToAnswer() {
        press("10-3=");
        assertShows("", "7");
        // A repeated = applies the kept operand again: 7-3 gives 4, and for the second case 100/5
        // gives 20, then 20/5 gives 4.
        press("=");
        assertShows("", "4");
        press("C100/5==");
        assertShows("", "4");
    }

    @Test
    public void equalsWithoutOperatorDoesNothing() {
        press("=");
        assertShows("", "0");
        // The 5 typed after a result starts a new number with no pending operator, so = leaves it
        // as it is.
        press("2+3=5=");
        assertShows("", "5");
    }

    @Test
    public void signNegatesAndDigitsExtendNegativeNumber() {
        press("12s");
        assertShows("", "-12");
        press("3");
        assertShows("", "-123");
        // 12 is negated to -12 and then extended to -123, and 5 + (-123) gives -118.
        press("C5+12s3=");
        assertShows("", "-118");
        // Negating first lets the final 8 reach Integer.MIN_VALUE, which the positive 2147483648
        // could never reach.
        press("C214748364s8");
        assertShows("", "-2 147 483 648");
    }

    @Test
    public void signRightAfterOperatorBeeps() {
        press("5+s");
        assertShows("5 +", "5");
        assertEquals(2, tones());
    }

    @Test
    public void clearLeavesErrorAndPendingOperation() {
        press("5/0=C");
        assertShows("", "0");
        press("2+3C=");
        assertShows("", "0");
    }

    @Test
    public void errorsShowMessageAndOnlyClearLeaves() {
        press("5/0=");
        assertShows("Division by zero error", "Error");
        press("7+s=");
        assertShows("Division by zero error", "Error");
        assertEquals(5, tones());
        press("C2147483647+1=");
        assertShows("Overflow on addition", "Error");
        press("C2147483647s-2=");
        assertShows("Overflow on substraction", "Error");
        // 65536 squared is 2^32, which lies beyond the int range.
        press("C65536x=");
        assertShows("Overflow on multiplication", "Error");
        // A pending division by zero is also evaluated when another operator is pressed, not only
        // on =.
        press("C5/0+");
        assertShows("Division by zero error", "Error");
    }
}
