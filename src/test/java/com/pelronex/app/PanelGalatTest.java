/*
 * Checks the fallback panel MainActivity shows instead of a WebView, with the mode set through
 * Lingkungan.pasang before the activity is built. teks and cari walk the view tree to find
 * TextViews whose text equals a string resource. The first test checks that the panel has its two
 * buttons and no WebView. The second clicks the update button with a store that can open the
 * intent and with none, then clicks retry and checks that the activity was recreated.
 */
package com.pelronex.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.Lingkungan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Panel galat WebView.
@RunWith(RobolectricTestRunner.class)
public class PanelGalatTest {
    /**
     * Depth-first walk that collects every TextView into hasil. Button extends TextView, so
     * buttons are collected too.
     */
    static List<TextView> teks(View v, List<TextView> hasil) {
        if (v instanceof TextView) hasil.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) teks(((ViewGroup) v).getChildAt(i), hasil);
        }
        return hasil;
    }

    static TextView cari(MainActivity a, int id) {
        String s = a.getString(id);
        for (TextView t : teks(a.getWindow().getDecorView(), new ArrayList<>())) {
            // contentEquals compares the resource string with any CharSequence. The first match
            // wins, and null means no view shows that text.
            if (s.contentEquals(t.getText())) return t;
        }
        return null;
    }

    @Test
    public void tanpaWebViewMenampilkanPanelDenganDuaTombol() throws Exception {
        // With both arguments null, the activity shows the panel with the perbarui_isi_mati text.
        Lingkungan.pasang(null, null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(cari(a, R.string.perbarui_judul));
        assertNotNull(cari(a, R.string.perbarui_isi_mati));
        assertTrue(cari(a, R.string.perbarui_tombol) instanceof Button);
        assertTrue(cari(a, R.string.perbarui_coba) instanceof Button);
        assertNull(Lingkungan.cariWebView(a.getWindow().getDecorView()));
    }

    @Test
    public void tombolPerbaruiMencobaTokoLaluToastDanCobaLagiMembuatUlang() throws Exception {
        Lingkungan.pasang(null, 100);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertNotNull(cari(a, R.string.perbarui_isi));
        // The second pasang argument shows up in the startup log as the mayor value.
        assertTrue(String.join("\n", Lingkungan.barisLog(a)).contains("\"mayor\":100"));
        // Toko ada: intent pertama (market://) dibuka.
        cari(a, R.string.perbarui_tombol).performClick();
        Intent toko = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.webview", toko.getDataString());
        // Tidak ada yang bisa membuka: toast.
        shadowOf(a.getApplication()).checkActivities(true);
        cari(a, R.string.perbarui_tombol).performClick();
        assertEquals(a.getString(R.string.perbarui_gagal), ShadowToast.getTextOfLatestToast());
        cari(a, R.string.perbarui_coba).performClick();
        // Idling runs the recreate the retry button requested, after which the controller returns
        // a new activity instance.
        shadowOf(a.getMainLooper()).idle();
        assertTrue(c.get() != a);
    }
}
