/*
 * Drives the text fields that the engine controls in FullscreenActivity through
 * Util.ReceivedEvent. The event name is "Keyboard::" plus a method, and the value is ID and other
 * key=value pairs joined by "&", then a space and the text. Each kb call idles the main looper so
 * that posted UI work runs before the checks. Engine records the native callbacks each field
 * makes, OnEditorConfirm(text,id) and OnEditorAction(text,action,id). It is cleared in setUp and
 * again before each call whose output is checked.
 */
package jp.allanor.kleelib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import net.belrolix.lib.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Engine;

@RunWith(RobolectricTestRunner.class)
public class EditFieldTest {
	/**
	 * Built fresh for each test. getEditText(id) finds a field by the engine's ID, or returns null
	 * once that field is released.
	 */
	private FullscreenActivity fsa;

	@Before
	public void setUp() {
		fsa = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		Engine.clear();
	}

	/** Sends an engine keyboard event and lets the main thread run what it posted. */
	private static void kb(String method, String value) {
		Util.ReceivedEvent("Keyboard::" + method, value);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void engineTextField() {
		// Creates field 1 at (10,20), 300 by 40, with the text "name". The size 9 is read in
		// points, so the expected pixel size comes from applyDimension with COMPLEX_UNIT_PT.
		kb("Create", "ID=1&x=10&y=20&w=300&h=40 name");
		kb("SetHint", "ID=1 Your name");
		kb("Focus", "ID=1&InputMode=Word");
		kb("SetTextSize", "ID=1&size=9");
		EditText et = fsa.getEditText(1);
		assertNotNull(et.getParent());
		assertEquals("Your name", et.getHint().toString());
		assertTrue(et.hasFocus());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 9, et.getResources().getDisplayMetrics()), et.getTextSize(), 0.01f);
		// After SetMsg "Ann", typing "a" confirms the whole text "Anna" for ID 1. The Done action
		// then reports the text, the action code and the ID.
		kb("SetMsg", "ID=1 Ann");
		Engine.clear();
		et.getText().append("a");
		assertEquals("[OnEditorConfirm(Anna,1)]", Engine.calls().toString());
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(Engine.calls().contains("OnEditorAction(Anna," + EditorInfo.IME_ACTION_DONE + ",1)"));
		// Unfocus detaches the view. Release sets its last text, here "bye", and drops the field
		// from the lookup.
		kb("Unfocus", "ID=1");
		assertNull(et.getParent());
		kb("Release", "ID=1 bye");
		assertEquals("bye", et.getText().toString());
		assertNull(fsa.getEditText(1));
	}

	@Test
	public void inputModes() {
		kb("Create", "ID=2&w=100&h=30");
		// Each InputMode name and the input type the focused field must get.
		Map<String, Integer> modes = new HashMap<String, Integer>();
		modes.put("Word", InputType.TYPE_CLASS_TEXT);
		modes.put("Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		modes.put("URL", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		modes.put("EMail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		modes.put("Number", InputType.TYPE_CLASS_NUMBER);
		modes.put("Kana", InputType.TYPE_NULL);
		for (Map.Entry<String, Integer> m : modes.entrySet()) {
			kb("Focus", "ID=2&InputMode=" + m.getKey());
			assertEquals(m.getKey(), (int) m.getValue(), fsa.getEditText(2).getInputType());
		}
		// Alphabet keeps letters and spaces; nothing dropped gives null (source kept as it is)
		kb("Focus", "ID=2&InputMode=Alphabet");
		EditText et = fsa.getEditText(2);
		assertEquals(InputType.TYPE_CLASS_TEXT, et.getInputType());
		// The digit and the hyphen are dropped, so "ab1 c-d" becomes "ab cd".
		et.setText("ab1 c-d");
		assertEquals("ab cd", et.getText().toString());
		assertNull(et.getFilters()[0].filter("x y", 0, 3, et.getText(), 0, 0));
	}

	@Test
	public void messageSplitAndTyping() {
		kb("Create", "ID=3&w=100&h=30");
		EditText et = fsa.getEditText(3);
		// Only the first space separates the parameters from the text, so the double space stays.
		// With no text at all, the field is emptied.
		kb("SetMsg", "ID=3 Hello  big world");
		assertEquals("Hello  big world", et.getText().toString());
		kb("SetMsg", "ID=3");
		assertEquals("", et.getText().toString());
		// The later duplicate wins (a=2), "b=c=d" keeps only "c", and "flag" with no "=" is
		// present with a null value.
		Map<String, String> p = Util.BuildStringToParameter("a=1&flag&a=2&b=c=d");
		assertEquals("2", p.get("a"));
		assertEquals("c", p.get("b"));
		assertTrue(p.containsKey("flag"));
		assertNull(p.get("flag"));
		// text still being composed, or deleted, is not confirmed
		kb("SetMsg", "ID=3 abc");
		Engine.clear();
		et.getText().setSpan(new Object(), 0, 3, Spanned.SPAN_COMPOSING | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		et.getText().append("d");
		et.getText().delete(0, 2);
		assertTrue(Engine.calls().isEmpty());
		// the input method commits the composed text unchanged: now it is confirmed
		InputConnection ic = et.onCreateInputConnection(new EditorInfo());
		// After the edits the text is "abcd" with its first two characters deleted, so "cd".
		// Committing "cd" over the region 0..2 leaves it unchanged and confirms it for ID 3.
		ic.setComposingRegion(0, 2);
		ic.commitText("cd", 1);
		assertEquals("[OnEditorConfirm(cd,3)]", Engine.calls().toString());
	}

	@Test
	public void mistakesAreIgnored() {
		kb("Create", "x=1&w=100&h=30");
		assertNotNull(fsa.getEditText(0)); // no ID targets ID 0
		// None of these lines may throw or create field 99: an unknown ID, a non-numeric ID,
		// releasing an unknown field, an event name without "::", and an unknown method.
		kb("SetMsg", "ID=99 nobody");
		kb("Focus", "ID=abc&InputMode=Word");
		kb("Release", "ID=98");
		Util.ReceivedEvent("Keyboard", "ID=0 x");
		kb("Unknown", "ID=0");
		assertNull(fsa.getEditText(99));
		assertNotNull(fsa.getEditText(0).getParent()); // "abc" reads as ID 0
	}
}
