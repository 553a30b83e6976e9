/*
 * Checks the card payment sample: the button in MainActivity starts AldaTiaMyCardActivity with six
 * string extras describing the order, and that activity, built from the same intent, ends at once
 * with result -2 and a message.
 */
package com.aldatia.niceplaymycard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellaren.of.kings.inner.GameTestCase;

import java.util.Arrays;

import org.hcg.IF.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The MyCard sample: its button starts the payment screen with the order, which answers unpaid. */
public class MyCardTest extends GameTestCase {
	@Test
	public void buttonStartsPaymentWithTheOrderAndItAnswersUnpaid() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mycard_button).performClick();
		Intent payment = shadowOf(main).getNextStartedActivity();
		assertEquals(AldaTiaMyCardActivity.class.getName(), payment.getComponent().getClassName());
		Bundle b = payment.getExtras();
		// Comparing lists reports all six values at once when any of them differs.
		assertEquals(Arrays.asList("type_serial_number", "4006802", "TestServer1", "sampleplayer", "TestItem1", "order12345"),
				Arrays.asList(b.getString("type"), b.getString("uid"), b.getString("tserver"), b.getString("trol"),
						b.getString("titem"), b.getString("order")));

		// Plain setup with no user action is enough for the screen to set its unpaid result.
		Activity card = Robolectric.buildActivity(AldaTiaMyCardActivity.class, payment).setup().get();
		assertEquals(-2, shadowOf(card).getResultCode());
		Intent result = shadowOf(card).getResultIntent();
		assertEquals(-2, result.getIntExtra("code", 0));
		assertEquals("MyCard payment not completed", result.getStringExtra("message"));
	}
}
