/*
 * Tests behaviour across starts. Each start() builds a new MainActivity over the same saved
 * preferences, so whatever one start saves, such as the intro having been shown or the switch
 * state, carries into the next start in the same test.
 */
package com.melvibex.apkextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
  @Test
  public void firstStartShowsUserAppsBannerAndIntroOnce() throws Exception {
    MainActivity activity = start();
    SwitchCompat type = activity.findViewById(R.id.chk_App_type);
    assertFalse(type.isChecked());
    // The switch text ends with two spaces.
    assertEquals("User apps  ", type.getText().toString());
    // The banner is added as the first child of the adView container.
    assertTrue(((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    assertEquals(IntroActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

    // The second start finds the intro already shown, so nextStarted polls for about 1 s and
    // returns null.
    assertNull(nextStarted(start()));
  }

  @Test
  public void switchIsKeptForTheNextStart() throws Exception {
    ((SwitchCompat) start().findViewById(R.id.chk_App_type)).setChecked(true);
    waitForList();
    SwitchCompat type = start().findViewById(R.id.chk_App_type);
    assertTrue(type.isChecked());
    assertEquals("System apps  ", type.getText().toString());
  }

  @Test
  public void infoButtonOpensIntroThatItsButtonCloses() throws Exception {
    // Setting "secondStart" keeps the automatic intro from starting, so the intent read next comes
    // from the info button.
    Utils.Data_Manage.saveData("secondStart", true, app);
    MainActivity activity = start();
    activity.findViewById(R.id.info_app).performClick();
    Intent intent = nextStarted(activity);
    assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    assertEquals(app.getString(R.string.intro_text),
            ((TextView) intro.findViewById(R.id.intro_text)).getText().toString());
    intro.findViewById(R.id.intro_close).performClick();
    assertTrue(intro.isFinishing());
  }
}
