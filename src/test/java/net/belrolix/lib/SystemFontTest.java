/*
 * Checks the static glyph calls of SurfaceViewUIFont through the activity's font view: with its
 * surface destroyed they give zero ids, and with a surface again each character gets its own
 * nonzero id and width grows with character count.
 */
package net.belrolix.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.util.Arrays;

import jp.allanor.kleelib.FullscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class SystemFontTest {

	@Test
	public void systemFontGlyphs() {
		FullscreenActivity fsa = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
		// The font view is taken as the second child of the content view's first child, so this
		// test depends on that layout order.
		ViewGroup layers = (ViewGroup) ((ViewGroup) fsa.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceViewUIFont font = (SurfaceViewUIFont) layers.getChildAt(1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(font).getFakeSurfaceHolder();
		// Each registered callback hears surfaceDestroyed, so the next two calls run with no
		// surface and are expected to give 0 for every character.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceDestroyed(holder);
		}
		assertEquals(0, SurfaceViewUIFont.CSystemUIFont_Rendering(24, "A"));
		assertArrayEquals(new int[3], SurfaceViewUIFont.CSystemUIFont_RenderingString(24, "abc"));

		holder.emitSurfaceChanged(0, 320, 480);
		int[] ids = SurfaceViewUIFont.CSystemUIFont_RenderingString(24, "ab\u3042");
		assertEquals(3, Arrays.stream(ids).filter(id -> id != 0).distinct().count());

		// advance width and line spacing (legacy Robolectric graphics: one unit a char, no spacing)
		PointF one = SurfaceViewUIFont.CSystemUIFont_GetGlyphSize(24, "W");
		PointF two = SurfaceViewUIFont.CSystemUIFont_GetGlyphSize(24, "WW");
		assertTrue(one.x > 0);
		assertEquals(2 * one.x, two.x, 0.01f);
		assertEquals(one.y, two.y, 0);
	}
}
