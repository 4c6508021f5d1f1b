/*
 * Tests the purchase screen opened from the main screen's btnToBuy. It shows a four-digit code
 * kept in user_info between openings, ignores short or wrong answers without any feedback, reports
 * broken data when a stored digit is missing, and shows an answer already kept as read-only.
 */
package com.EvneLia.magicbeat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.EvneLia.tools.Inspect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToSignTest {
    /**
     * The same user_info preferences the screens use, read here to check what confirming stored.
     */
    private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);

    private ToSign openFromMain() {
        MainActivity main = MainActivityTest.open();
        main.findViewById(R.id.btnToBuy).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ToSign.class, intent).setup().get();
    }

    private static String code(ToSign a) {
        return ((TextView) a.findViewById(R.id.txtView2)).getText().toString();
    }

    private static void confirm(ToSign a, String answer) {
        ((EditText) a.findViewById(R.id.editText)).setText(answer);
        a.findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void showsFourDigitsKeptAcrossOpenings() {
        ToSign a = openFromMain();
        assertEquals(a.getString(R.string.toSign), ((TextView) a.findViewById(R.id.txtView1)).getText().toString());
        // The code shows the prefix and then four digits from 1 to 9, never 0. A second opening
        // shows the same four digits.
        assertTrue(code(a).matches("串码：[1-9]{4}"));
        assertEquals(code(a), code(openFromMain()));
    }

    @Test
    public void shortOrWrongCodesUnlockNothing() {
        ToSign a = openFromMain();
        // Neither a two-character answer nor a wrong four-digit one gives a toast, disables the
        // button, sets the application's alreadP, counts a use or stores answerKeyStr.
        confirm(a, "12");
        confirm(a, "0000");
        assertNull(ShadowToast.getLatestToast());
        assertTrue(a.findViewById(R.id.btnConfirm).isEnabled());
        assertFalse(((Inspect) a.getApplication()).alreadP);
        assertEquals(0, sp.getInt("freeUseCounter", -1));
        assertEquals("", sp.getString("answerKeyStr", ""));
    }

    @Test
    public void missingDigitsAreReportedBroken() {
        ToSign a = openFromMain();
        // With one stored digit, doubtChar3, removed, confirming a four-digit answer reports
        // dataBroken and counts nothing.
        sp.edit().remove("doubtChar3").commit();
        confirm(a, "1234");
        assertEquals(a.getString(R.string.dataBroken), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sp.getInt("freeUseCounter", -1));
    }

    @Test
    public void aKeptAnswerIsShownAndCannotBeEdited() {
        openFromMain();
        // The first opening stores the code. An answer kept before the second opening appears in a
        // disabled field, and the code is still shown.
        sp.edit().putString("answerKeyStr", "5678").commit();
        ToSign a = openFromMain();
        EditText editText = (EditText) a.findViewById(R.id.editText);
        assertEquals("5678", editText.getText().toString());
        assertFalse(editText.isEnabled());
        assertTrue(code(a).matches("串码：[1-9]{4}"));
    }
}
